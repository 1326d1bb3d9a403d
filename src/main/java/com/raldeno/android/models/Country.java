package com.raldeno.android.models;

/**
 * Country offered in the shipping popup.
 */
public class Country {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
