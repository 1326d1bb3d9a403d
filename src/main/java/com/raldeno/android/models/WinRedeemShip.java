package com.raldeno.android.models;

/**
 * Shipping data the server keeps for a win, used to fill the shipping popup.
 */
public class WinRedeemShip {

    private String name;
    private String street;
    private int postalCode;
    private String city;
    private long countryId;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public String getStreet() {
        return street;
    }

    public int getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public long getCountryId() {
        return countryId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
