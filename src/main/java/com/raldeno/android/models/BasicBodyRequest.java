package com.raldeno.android.models;

/**
 * Request body carrying the user's token; the other request bodies extend it.
 */
public class BasicBodyRequest {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
