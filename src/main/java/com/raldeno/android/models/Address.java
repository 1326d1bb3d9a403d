package com.raldeno.android.models;

/**
 * Postal address of a company, shown in the imprint of the terms. Door and street number may be null.
 */
public class Address {

    private String street;
    private String streetNo;
    private String door;
    private String city;
    private String postalCode;
    private String country;

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getDoor() {
        return door;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }
}
