package com.raldeno.android.models;

/**
 * Request body with only an e-mail address; sent without a token.
 */
public class EmailCheckRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
