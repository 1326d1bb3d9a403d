/*
 * Request body extending BasicBodyRequest with two strings, a language and a registration id, each
 * stored and returned unchanged and null until set.
 */
package com.raldeno.android.models;

public class UpdateGcmIdRequest extends BasicBodyRequest {
    private String lang;
    private String registrationId;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
