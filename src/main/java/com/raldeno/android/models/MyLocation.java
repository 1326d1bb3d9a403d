package com.raldeno.android.models;

/**
 * Last known location of the device. Both values stay null until a fix arrives, so calls leave
 * them out of the query.
 */
public class MyLocation {

    private Double latitude;
    private Double longitude;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
