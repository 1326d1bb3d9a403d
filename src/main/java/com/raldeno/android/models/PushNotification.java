package com.raldeno.android.models;

/**
 * Data of a push message; messageEncoded is the URL-encoded UTF-8 text.
 */
public class PushNotification {

    private String message;
    private String messageEncoded;

    public String getMessage() {
        return message;
    }

    public String getMessageEncoded() {
        return messageEncoded;
    }
}
