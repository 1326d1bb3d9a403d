/*
 * Write-only signup body that adds the Facebook id, birth date, gender, names, signup id and
 * referral data to the inherited token. No code here reads the values back.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.Gender;

/**
 * Request body turning the current user into a Facebook user.
 */
public class SignUpWithFacebook extends BasicBodyRequest {

    private String facebookId;
    /**
     * The BirthDate and Gender objects are stored as passed, without copying, and stay null if
     * their setters are never called.
     */
    private BirthDate birthDate;
    private String signupId;
    private Gender gender;
    private String firstName;
    private String lastName;
    /**
     * Primitive longs default to 0 when their setters are not called, so a signup without a
     * referral carries 0 rather than a missing value.
     */
    private long referralUserId;
    private long referralCampaignId;

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setBirthDate(BirthDate birthDate) {
        this.birthDate = birthDate;
    }

    public void setSignupId(String signupId) {
        this.signupId = signupId;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setReferralUserId(long referralUserId) {
        this.referralUserId = referralUserId;
    }

    public void setReferralCampaignId(long referralCampaignId) {
        this.referralCampaignId = referralCampaignId;
    }
}
