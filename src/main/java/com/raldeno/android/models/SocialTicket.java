/*
 * Base for tickets tied to social activity: it holds a nullable Long advertId, an int nuts award,
 * a SocialActivityType, an app download URL and a flag for opening that URL externally. Ticket
 * extends it, and its equals and hashCode read advertId from here. Changing advertId on a Ticket
 * already held in a HashSet or HashMap therefore changes its hash code and equality, so it can no
 * longer be found there.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.SocialActivityType;

public class SocialTicket {

    /**
     * Private, unlike the protected fields below, so subclasses read it through getAdvertId.
     */
    private Long advertId;


    protected int socialActivityNutsAward;
    protected SocialActivityType socialActivityType;
    protected String appDownloadUrl;
    private boolean appDownloadUrlOpenExternal;

    public boolean isAppDownloadUrlOpenExternal() {
        return appDownloadUrlOpenExternal;
    }

    public void setAppDownloadUrlOpenExternal(boolean appDownloadUrlOpenExternal) {
        this.appDownloadUrlOpenExternal = appDownloadUrlOpenExternal;
    }

    public Long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(Long advertId) {
        this.advertId = advertId;
    }

    public int getSocialActivityNutsAward() {
        return socialActivityNutsAward;
    }

    public void setSocialActivityNutsAward(int socialActivityNutsAward) {
        this.socialActivityNutsAward = socialActivityNutsAward;
    }

    public SocialActivityType getSocialActivityType() {
        return socialActivityType;
    }

    public void setSocialActivityType(SocialActivityType socialActivityType) {
        this.socialActivityType = socialActivityType;
    }


    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }
}
