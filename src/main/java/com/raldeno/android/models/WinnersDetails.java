/*
 * Extends CompanyDescription with a company image, product description, image array and more-info
 * link, all without setters. getImages returns the stored array itself, so callers can change its
 * contents.
 */
package com.raldeno.android.models;

/**
 * Product and company details of a winners row.
 */
public class WinnersDetails extends CompanyDescription {

    private Image companyImage;
    private String description;
    private Image[] images;
    private String moreInfoUrl;

    public Image getCompanyImage() {
        return companyImage;
    }

    public String getDescription() {
        return description;
    }

    public Image[] getImages() {
        return images;
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }
}
