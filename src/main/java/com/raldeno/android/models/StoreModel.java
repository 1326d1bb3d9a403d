package com.raldeno.android.models;

/**
 * A store where a win can be redeemed, shown on the map.
 */
public class StoreModel {

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
