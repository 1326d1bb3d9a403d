package com.raldeno.android.models;

/**
 * An image on the server with its real size in pixels.
 */
public class Image {

    private String url;
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
