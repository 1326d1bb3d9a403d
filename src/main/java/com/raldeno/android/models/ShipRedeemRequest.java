/*
 * Write-only body of a shipping redeem. It adds position, recipient, postal address and contact
 * data to the inherited token, and no code here reads them back.
 */
package com.raldeno.android.models;

/**
 * Shipping address sent to redeem a win by shipping.
 */
public class ShipRedeemRequest extends BasicBodyRequest {

    /**
     * Boxed, so a missing location fix can be passed as null, unlike the primitive fields below.
     */
    private Double latitude;
    private Double longitude;
    private String name;
    private String street;
    /**
     * Stored as an int, so leading zeros are lost: a postal code entered as 01067 is kept as 1067.
     */
    private int postalCode;
    private String city;
    /**
     * Both a country name and a country id are carried, and nothing here keeps the two consistent.
     */
    private String country;
    private long countryId;
    private String email;
    private String phone;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setPostalCode(int postalCode) {
        this.postalCode = postalCode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
