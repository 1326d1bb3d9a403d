// Stand-in for Fyber's RequestError; the stand-in never reports one.
package com.fyber.requesters;

public class RequestError {
}
