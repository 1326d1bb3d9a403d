/*
 * Holds one user's account state in flat fields: identity and contact strings, a BirthDate, Gender
 * and Image, a nested UserProfileNotification, many feature flags, integer nut awards and two
 * update-bonus counters. There is no constructor and no setter checks its input, so each primitive
 * starts at false or 0 and each object at null until set. Nested objects are held by reference, so
 * a change made through getNotifications() is seen by every holder of the same profile.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.Gender;

public class UserProfile {
    private boolean isVerified;
    private String city;
    /**
     * Boxed Long, unlike the primitive id below, so it can be null when no value was given;
     * unboxing it into a long while null throws NullPointerException.
     */
    private Long reachedWinId;
    private boolean adNetworkEnabled;
    private int appDownloadNutsAward;
    /**
     * emailUser and facebookUser are separate booleans, so both or neither can be true at once;
     * nothing here makes them exclusive.
     */
    private boolean emailUser;
    private boolean facebookUser;
    private boolean trialpayEnabled;
    private boolean inviteEnabled;
    private int inviteeNutsAward;
    private int inviterNutsAward;
    private boolean isAnonymous;
    private boolean likeEnabled;
    private int likeFbNutsAward;
    private boolean rateEnabled;
    private int rateNutsAward;
    private String email;
    /**
     * Held by reference and null until set.
     */
    private BirthDate birthDate;
    /**
     * Returned exactly as stored; a profile read before setToken is called yields null.
     */
    private String token;
    private Image image;
    /**
     * Same type as the payload of UpdateNotificationOptions, so this object can be passed straight
     * into that request without conversion.
     */
    private UserProfileNotification notifications;
    private String firstName;
    /**
     * Enum reference that is null until set, so a switch on getGender() needs a null check first
     * or it throws NullPointerException.
     */
    private Gender gender;
    private boolean hasEnteredReferralCode;
    private boolean hasInvited;
    private boolean hasLikedFb;
    private boolean hasRated;
    private String lastName;
    private String nickname;
    private boolean optionEmailOn;
    private boolean optionPushOn;
    /**
     * Kept apart from isVerified; the two flags are set on their own and can differ.
     */
    private boolean reachedVerify;
    private String referralCode;
    /**
     * Primitive long, so an unset profile reports 0 here rather than null.
     */
    private long id;
    /**
     * Forms a pair with remainingUpdateNutsBonus, but the two are independent ints; nothing here
     * keeps the remaining value at or below the total, so callers must not assume that order.
     */
    private int totalUpdateNutsBonus;
    private int remainingUpdateNutsBonus;

    public int getTotalUpdateNutsBonus() {
        return totalUpdateNutsBonus;
    }

    public void setTotalUpdateNutsBonus(int totalUpdateNutsBonus) {
        this.totalUpdateNutsBonus = totalUpdateNutsBonus;
    }

    public int getRemainingUpdateNutsBonus() {
        return remainingUpdateNutsBonus;
    }

    public void setRemainingUpdateNutsBonus(int remainingUpdateNutsBonus) {
        this.remainingUpdateNutsBonus = remainingUpdateNutsBonus;
    }

    /**
     * The field is named isVerified, yet the accessor pair isVerified/setVerified describes a bean
     * property called verified, so tools that go by accessors and tools that go by fields see
     * different names; isAnonymous behaves the same way.
     */
    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Long getReachedWinId() {
        return reachedWinId;
    }

    public void setReachedWinId(Long reachedWinId) {
        this.reachedWinId = reachedWinId;
    }

    public boolean isAdNetworkEnabled() {
        return adNetworkEnabled;
    }

    public void setAdNetworkEnabled(boolean adNetworkEnabled) {
        this.adNetworkEnabled = adNetworkEnabled;
    }

    public int getAppDownloadNutsAward() {
        return appDownloadNutsAward;
    }

    public void setAppDownloadNutsAward(int appDownloadNutsAward) {
        this.appDownloadNutsAward = appDownloadNutsAward;
    }

    public boolean isEmailUser() {
        return emailUser;
    }

    public void setEmailUser(boolean emailUser) {
        this.emailUser = emailUser;
    }

    public boolean isFacebookUser() {
        return facebookUser;
    }

    public void setFacebookUser(boolean facebookUser) {
        this.facebookUser = facebookUser;
    }

    public boolean isInviteEnabled() {
        return inviteEnabled;
    }

    public void setInviteEnabled(boolean inviteEnabled) {
        this.inviteEnabled = inviteEnabled;
    }

    public int getInviteeNutsAward() {
        return inviteeNutsAward;
    }

    public void setInviteeNutsAward(int inviteeNutsAward) {
        this.inviteeNutsAward = inviteeNutsAward;
    }

    public int getInviterNutsAward() {
        return inviterNutsAward;
    }

    public void setInviterNutsAward(int inviterNutsAward) {
        this.inviterNutsAward = inviterNutsAward;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    public boolean isLikeEnabled() {
        return likeEnabled;
    }

    public void setLikeEnabled(boolean likeEnabled) {
        this.likeEnabled = likeEnabled;
    }

    public int getLikeFbNutsAward() {
        return likeFbNutsAward;
    }

    public void setLikeFbNutsAward(int likeFbNutsAward) {
        this.likeFbNutsAward = likeFbNutsAward;
    }

    public boolean isRateEnabled() {
        return rateEnabled;
    }

    public void setRateEnabled(boolean rateEnabled) {
        this.rateEnabled = rateEnabled;
    }

    public int getRateNutsAward() {
        return rateNutsAward;
    }

    public void setRateNutsAward(int rateNutsAward) {
        this.rateNutsAward = rateNutsAward;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BirthDate getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(BirthDate birthDate) {
        this.birthDate = birthDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public UserProfileNotification getNotifications() {
        return notifications;
    }

    public void setNotifications(UserProfileNotification notifications) {
        this.notifications = notifications;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * The getter puts is in front of the field name, so the bean property derived from
     * isHasEnteredReferralCode is hasEnteredReferralCode, matching the field; the other has*
     * accessors follow the same pattern.
     */
    public boolean isHasEnteredReferralCode() {
        return hasEnteredReferralCode;
    }

    public void setHasEnteredReferralCode(boolean hasEnteredReferralCode) {
        this.hasEnteredReferralCode = hasEnteredReferralCode;
    }

    public boolean isHasInvited() {
        return hasInvited;
    }

    public void setHasInvited(boolean hasInvited) {
        this.hasInvited = hasInvited;
    }

    public boolean isHasLikedFb() {
        return hasLikedFb;
    }

    public void setHasLikedFb(boolean hasLikedFb) {
        this.hasLikedFb = hasLikedFb;
    }

    public boolean isHasRated() {
        return hasRated;
    }

    public void setHasRated(boolean hasRated) {
        this.hasRated = hasRated;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isOptionEmailOn() {
        return optionEmailOn;
    }

    public void setOptionEmailOn(boolean optionEmailOn) {
        this.optionEmailOn = optionEmailOn;
    }

    public boolean isOptionPushOn() {
        return optionPushOn;
    }

    public void setOptionPushOn(boolean optionPushOn) {
        this.optionPushOn = optionPushOn;
    }

    public boolean isReachedVerify() {
        return reachedVerify;
    }

    public void setReachedVerify(boolean reachedVerify) {
        this.reachedVerify = reachedVerify;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public long getId() {
        return id;
    }

    /**
     * Overwrites the id without any check, so 0 or a negative value is accepted as is.
     */
    public void setId(long id) {
        this.id = id;
    }

    public boolean isTrialpayEnabled() {
        return trialpayEnabled;
    }

    public void setTrialpayEnabled(boolean trialpayEnabled) {
        this.trialpayEnabled = trialpayEnabled;
    }

}
