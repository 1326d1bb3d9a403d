/*
 * Holds a title and url string, a FooterSelected value and two flags, each with a plain getter and
 * setter; when unset, the strings and the enum are null and both flags are false.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.FooterSelected;

public class WebsiteInAppDescription {
    /**
     * These fields have no access modifier, so other classes in this package can read or write
     * them directly and bypass the setters.
     */
    String title;
    String url;
    boolean footerVisible;
    FooterSelected footerSelected;
    boolean loseBuyPopup;

    public boolean isLoseBuyPopup() {
        return loseBuyPopup;
    }

    public void setLoseBuyPopup(boolean loseBuyPopup) {
        this.loseBuyPopup = loseBuyPopup;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FooterSelected getFooterSelected() {
        return footerSelected;
    }

    public void setFooterSelected(FooterSelected footerSelected) {
        this.footerSelected = footerSelected;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isFooterVisible() {
        return footerVisible;
    }

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }
}
