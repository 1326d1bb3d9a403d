package com.raldeno.android.models;

/**
 * Id and token of the signed-in user, used on every authorised call.
 */
public class User {

    private long userId;
    private String token;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
