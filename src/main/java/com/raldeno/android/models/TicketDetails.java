/*
 * Adds campaign data to what CompanyDescription carries: several flags, an integer cost and share
 * reward, a campaign id, description text, image and prize arrays, and share image and link. Every
 * method is a plain getter or setter with no checks, so a value read back is exactly the last one
 * set, or the Java default (false, 0 or null) if none was set.
 */
package com.raldeno.android.models;

public class TicketDetails extends CompanyDescription {
    private boolean isFriendInvitationRequired;
    private boolean isShared;
    private int nutsRequired;
    /**
     * The array reference is kept as given, so the setter and the getter share it with the caller,
     * and element changes made outside show up here.
     */
    private Image[] campaignImages;
    private long campaignId;
    private String campaignDescription;
    /**
     * Like campaignImages, this array is held by reference and stays null until set, so callers
     * must check it before iterating.
     */
    private Prize[] prizes;
    private int shareNutsAward;
    private boolean isScratchable;
    /**
     * Stays null until setShareImage runs; no default image is filled in.
     */
    private Image shareImage;
    private String shareUrl;

    public String getCampaignDescription() {
        return campaignDescription;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    /**
     * companyEmail is not declared in this class; both accessors reach a field inherited from the
     * CompanyDescription side, so that field must stay visible to subclasses for this to compile.
     */
    public String getCompanyEmail() {
        return companyEmail;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public boolean isFriendInvitationRequired() {
        return isFriendInvitationRequired;
    }

    public void setFriendInvitationRequired(boolean isFriendInvitationRequired) {
        this.isFriendInvitationRequired = isFriendInvitationRequired;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean isShared) {
        this.isShared = isShared;
    }

    public int getNutsRequired() {
        return nutsRequired;
    }

    public void setNutsRequired(int nutsRequired) {
        this.nutsRequired = nutsRequired;
    }

    public Image[] getCampaignImages() {
        return campaignImages;
    }

    public void setCampaignImages(Image[] campaignImages) {
        this.campaignImages = campaignImages;
    }

    public long getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(long campaignId) {
        this.campaignId = campaignId;
    }

    public Prize[] getPrizes() {
        return prizes;
    }

    public void setPrizes(Prize[] prizes) {
        this.prizes = prizes;
    }

    public int getShareNutsAward() {
        return shareNutsAward;
    }

    public void setShareNutsAward(int shareNutsAward) {
        this.shareNutsAward = shareNutsAward;
    }

    public boolean isScratchable() {
        return isScratchable;
    }

    public void setScratchable(boolean isScratchable) {
        this.isScratchable = isScratchable;
    }

    public Image getShareImage() {
        return shareImage;
    }

    public void setShareImage(Image shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

}
