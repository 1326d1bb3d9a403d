// Stand-in for Fyber's AdFormat (offer wall SDK).
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
