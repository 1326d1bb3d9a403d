package com.raldeno.android.models;

/**
 * Body of the "account already registered" answer to a signup.
 */
public class SignUpErrorBodyResponse {

    private String email;

    public String getEmail() {
        return email;
    }
}
