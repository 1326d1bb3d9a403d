/*
 * Read-only tutorial page with four getters and no setters. The color string is kept as text and
 * is not parsed or checked in this class.
 */
package com.raldeno.android.models;

/**
 * One tutorial page; color is a "#RRGGBB" string.
 */
public class Tutorial {

    private String headline;
    private String description;
    private String color;
    private Image image;

    public String getHeadline() {
        return headline;
    }

    public String getDescription() {
        return description;
    }

    public String getColor() {
        return color;
    }

    public Image getImage() {
        return image;
    }
}
