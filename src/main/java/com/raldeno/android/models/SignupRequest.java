/*
 * Write-only signup body that adds e-mail, nickname, password, signup id and referral data to the
 * inherited token. Nothing here checks any of the values.
 */
package com.raldeno.android.models;

/**
 * Request body turning the current anonymous user into an e-mail user.
 */
public class SignupRequest extends BasicBodyRequest {

    private String email;
    private String nickname;
    private String password;
    private String signupId;
    /**
     * Left at 0 when setReferralUserId or setReferralCampaignId is never called, since a primitive
     * long cannot be null.
     */
    private long referralUserId;
    private long referralCampaignId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSignupId(String signupId) {
        this.signupId = signupId;
    }

    public void setReferralUserId(long referralUserId) {
        this.referralUserId = referralUserId;
    }

    public void setReferralCampaignId(long referralCampaignId) {
        this.referralCampaignId = referralCampaignId;
    }
}
