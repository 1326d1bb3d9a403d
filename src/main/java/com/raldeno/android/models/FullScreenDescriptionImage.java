package com.raldeno.android.models;

/**
 * What the full-screen redeem image shows: the image, its text and the time left to redeem.
 */
public class FullScreenDescriptionImage {

    private Image image;
    private String text;
    private long millisToRedeem;

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getMillisToRedeem() {
        return millisToRedeem;
    }

    public void setMillisToRedeem(long millisToRedeem) {
        this.millisToRedeem = millisToRedeem;
    }
}
