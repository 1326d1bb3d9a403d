package com.raldeno.android.models;

/**
 * Request body creating an anonymous user for this device.
 */
public class SignupAnonymous {

    private String signupId;
    private String secret;

    public SignupAnonymous(String deviceId) {
        this.signupId = deviceId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
