package com.raldeno.android.models;

/**
 * Login with e-mail and password from the current anonymous user.
 */
public class LoginAnonymousRequest extends BasicBodyRequest {

    private String email;
    private String password;
    private long anonymousUserId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAnonymousUserId(long anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }
}
