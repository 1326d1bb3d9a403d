package com.raldeno.android.models;

/**
 * Request body with an e-mail address of the signed-in user.
 */
public class EmailRequest extends BasicBodyRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
