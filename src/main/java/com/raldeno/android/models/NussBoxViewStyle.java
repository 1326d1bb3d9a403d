/*
 * Groups five int values for a box view: a text color and four ids named for the box text, the
 * headline text, the top background and the big icon. Every field is a primitive int, so any value
 * that was never set reads as 0.
 */
package com.raldeno.android.models;

public class NussBoxViewStyle {

    private int textColor;
    /**
     * The id fields are plain ints, and nothing in this class checks that they refer to existing
     * resources.
     */
    private int boxTextId;
    private int boxHeadlineTextId;
    private int topBackgroundId;
    private int bigIconId;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBoxTextId() {
        return boxTextId;
    }

    public void setBoxTextId(int boxTextId) {
        this.boxTextId = boxTextId;
    }

    public int getBoxHeadlineTextId() {
        return boxHeadlineTextId;
    }

    public void setBoxHeadlineTextId(int boxHeadlineTextId) {
        this.boxHeadlineTextId = boxHeadlineTextId;
    }

    public int getTopBackgroundId() {
        return topBackgroundId;
    }

    public void setTopBackgroundId(int topBackgroundId) {
        this.topBackgroundId = topBackgroundId;
    }

    public int getBigIconId() {
        return bigIconId;
    }

    public void setBigIconId(int bigIconId) {
        this.bigIconId = bigIconId;
    }
}
