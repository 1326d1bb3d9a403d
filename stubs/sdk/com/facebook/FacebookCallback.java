// Stand-in for the Facebook SDK's FacebookCallback (sign-in service not rebuilt).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException e);
}
