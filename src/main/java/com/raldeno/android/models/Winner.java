package com.raldeno.android.models;

/**
 * A user who won a product; id is the user id.
 */
public class Winner {

    private long id;
    private String name;
    private Image image;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }
}
