/*
 * Immutable pair of pixel dimensions set once in the constructor; DisplayHelper.getDisplaySize
 * fills it from the default display.
 */
package com.raldeno.android.models;

/**
 * Size of the display in pixels.
 */
public class DisplaySize {

    private int width;
    private int height;

    public DisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
