package com.raldeno.android.models;

/**
 * Request body of the redeem calls; email and pin only where the redeem type needs them.
 */
public class WinRedeemBody extends BasicBodyRequest {

    private Double latitude;
    private Double longitude;
    private String email;
    private String pin;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
