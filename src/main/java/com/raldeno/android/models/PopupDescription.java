/*
 * Describes a popup: its type, title and body texts, two button labels, an image, six int ids for
 * icons and backgrounds, a millisecond count and a WinRedeemShip value. Instances come from
 * Builder. A caller creates a Builder with the PopupType, chains the optional setters (each
 * returns the same Builder), then calls build, which passes the Builder to the private constructor
 * to copy every field across. The public setters still allow changes after build, so a built
 * instance is not fixed. Fields left unset stay null for objects and 0 for the ints and the long.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.PopupType;

public class PopupDescription {

    /**
     * Fields are package-private, so other classes in this package can read and write them
     * directly, bypassing the setters.
     */
    String title;
    PopupType popupType;

    String bodyTitle;
    Image image;

    String leftButtonText;
    String rightButtonText;

    String bodyText;
    String bodyBoldText;

    /**
     * These six int ids read 0 when the Builder never sets them, and nothing here tells 0 apart
     * from a real id.
     */
    int titleBackgroundResId;
    int iconTitleResId;
    int iconLeftBtnResId;
    int iconRightBtnResId;

    int leftBtnBackgroundResId;
    int rightBtnBackgroundResId;

    /**
     * Copied unchanged from Builder.millisToRedeem; this class does no time arithmetic on it.
     */
    long millisToRedeem;
    WinRedeemShip winRedeemShip;

    public String getBodyTitle() {
        return bodyTitle;
    }

    public void setBodyTitle(String bodyTitle) {
        this.bodyTitle = bodyTitle;
    }

    public WinRedeemShip getWinRedeemShip() {
        return winRedeemShip;
    }

    public void setWinRedeemShip(WinRedeemShip winRedeemShip) {
        this.winRedeemShip = winRedeemShip;
    }

    public long getMillisToRedeem() {
        return millisToRedeem;
    }

    public void setMillisToRedeem(long millisToRedeem) {
        this.millisToRedeem = millisToRedeem;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeftButtonText() {
        return leftButtonText;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
    }

    public String getRightButtonText() {
        return rightButtonText;
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }

    public String getBodyBoldText() {
        return bodyBoldText;
    }

    public void setBodyBoldText(String bodyBoldText) {
        this.bodyBoldText = bodyBoldText;
    }


    public int getIconRightBtnResId() {
        return iconRightBtnResId;
    }

    public void setIconRightBtnResId(int iconRightBtnResId) {
        this.iconRightBtnResId = iconRightBtnResId;
    }

    public int getLeftBtnBackgroundResId() {
        return leftBtnBackgroundResId;
    }

    public void setLeftBtnBackgroundResId(int leftBtnBackgroundResId) {
        this.leftBtnBackgroundResId = leftBtnBackgroundResId;
    }

    public int getRightBtnBackgroundResId() {
        return rightBtnBackgroundResId;
    }

    public void setRightBtnBackgroundResId(int rightBtnBackgroundResId) {
        this.rightBtnBackgroundResId = rightBtnBackgroundResId;
    }

    public PopupType getPopupType() {
        return popupType;
    }

    public void setPopupType(PopupType popupType) {
        this.popupType = popupType;
    }

    public int getIconTitleResId() {
        return iconTitleResId;
    }

    public void setIconTitleResId(int iconTitleResId) {
        this.iconTitleResId = iconTitleResId;
    }

    public int getIconLeftBtnResId() {
        return iconLeftBtnResId;
    }

    public void setIconLeftBtnResId(int iconLeftBtnResId) {
        this.iconLeftBtnResId = iconLeftBtnResId;
    }

    public int getTitleBackgroundResId() {
        return titleBackgroundResId;
    }

    public void setTitleBackgroundResId(int titleBackgroundResId) {
        this.titleBackgroundResId = titleBackgroundResId;
    }

    /**
     * Private, and it is the only constructor, so every instance goes through Builder.build. Each
     * builder field is copied once, so later changes to the Builder do not touch this instance.
     * Object fields such as image are shared references, though, not copies.
     */
    private PopupDescription(Builder builder) {
        this.popupType = builder.popupType;
        this.leftButtonText = builder.leftButtonText;
        this.rightButtonText = builder.rightButtonText;
        this.bodyText = builder.bodyText;
        this.bodyBoldText = builder.bodyBoldText;
        this.bodyTitle = builder.bodyTitle;
        this.title = builder.title;
        this.titleBackgroundResId = builder.titleBackgroundResId;
        this.iconTitleResId = builder.iconTitleResId;
        this.iconLeftBtnResId = builder.iconLeftBtnResId;
        this.iconRightBtnResId = builder.iconRightBtnResId;
        this.leftBtnBackgroundResId = builder.leftBtnBackgroundResId;
        this.rightBtnBackgroundResId = builder.rightBtnBackgroundResId;
        this.image = builder.image;
        this.millisToRedeem = builder.millisToRedeem;
        this.winRedeemShip = builder.winRedeemShip;
    }

    /**
     * Static nested class, so it can be created without a PopupDescription instance and can still
     * reach the private constructor. Only popupType is required and final; every other value is
     * optional.
     */
    public static class Builder {
        /**
         * Final and set only by the constructor, so every popup built from this Builder carries
         * the type passed to new Builder(...). Nothing checks that type for null.
         */
        private final PopupType popupType;
        private String title;
        private long millisToRedeem;
        private WinRedeemShip winRedeemShip;
        private String leftButtonText;
        private String rightButtonText;
        /**
         * Package-private, unlike its neighbours, so this package can also reach it directly.
         */
        String bodyTitle;
        private String bodyText;
        private String bodyBoldText;
        private Image image;

        private int iconTitleResId;
        private int iconLeftBtnResId;
        private int iconRightBtnResId;

        private int leftBtnBackgroundResId;
        private int rightBtnBackgroundResId;
        private int titleBackgroundResId;

        /**
         * Creates a builder for the given type. Each setter below overwrites its field, so calling
         * one twice keeps the last value.
         */
        public Builder(PopupType popupType) {
            this.popupType = popupType;
        }

        /**
         * Returns this builder so calls can chain, for example new
         * Builder(type).title(t).bodyText(b).build().
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Stored as given; zero or negative values are not rejected.
         */
        public Builder millisToRedeem(long millisToRedeem) {
            this.millisToRedeem = millisToRedeem;
            return this;
        }

        public Builder winRedeemShip(WinRedeemShip winRedeemShip) {
            this.winRedeemShip = winRedeemShip;
            return this;
        }

        public Builder leftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }


        public Builder rightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public Builder bodyTitle(String bodyTitle) {
            this.bodyTitle = bodyTitle;
            return this;
        }

        public Builder bodyText(String bodyText) {
            this.bodyText = bodyText;
            return this;
        }

        public Builder bodyBoldText(String bodyBoldText) {
            this.bodyBoldText = bodyBoldText;
            return this;
        }

        public Builder image(Image image) {
            this.image = image;
            return this;
        }

        public Builder iconTitleResId(int iconTitleResId) {
            this.iconTitleResId = iconTitleResId;
            return this;
        }

        public Builder iconLeftBtnResId(int iconLeftBtnResId) {
            this.iconLeftBtnResId = iconLeftBtnResId;
            return this;
        }

        public Builder iconRightBtnResId(int iconRightBtnResId) {
            this.iconRightBtnResId = iconRightBtnResId;
            return this;
        }

        public Builder leftBtnBackgroundResId(int leftBtnBackgroundResId) {
            this.leftBtnBackgroundResId = leftBtnBackgroundResId;
            return this;
        }

        public Builder rightBtnBackgroundResId(int rightBtnBackgroundResId) {
            this.rightBtnBackgroundResId = rightBtnBackgroundResId;
            return this;
        }


        public Builder titleBackgroundResId(int titleBackgroundResId) {
            this.titleBackgroundResId = titleBackgroundResId;
            return this;
        }

        /**
         * Each call makes a new PopupDescription from the builder's current values, so one Builder
         * can produce several independent popups. A popup built before a later setter call keeps
         * the older values.
         */
        public PopupDescription build() {
            return new PopupDescription(this);
        }
    }


}
