/*
 * Mutable rectangle given by its top-left and bottom-right corners in image pixels. Nothing checks
 * that the bottom-right corner lies below and to the right of the top-left one. A rectangle from
 * (10,20) to (110,70) spans 100 by 50 pixels.
 */
package com.raldeno.android.models;

/**
 * A rectangle of the scratch image that can be scratched, in image pixels.
 */
public class ScratchAreaCoordinates {

    private int topLeftX;
    private int topLeftY;
    private int bottomRightX;
    private int bottomRightY;

    public int getTopLeftX() {
        return topLeftX;
    }

    public void setTopLeftX(int topLeftX) {
        this.topLeftX = topLeftX;
    }

    public int getTopLeftY() {
        return topLeftY;
    }

    public void setTopLeftY(int topLeftY) {
        this.topLeftY = topLeftY;
    }

    public int getBottomRightX() {
        return bottomRightX;
    }

    public void setBottomRightX(int bottomRightX) {
        this.bottomRightX = bottomRightX;
    }

    public int getBottomRightY() {
        return bottomRightY;
    }

    public void setBottomRightY(int bottomRightY) {
        this.bottomRightY = bottomRightY;
    }
}
