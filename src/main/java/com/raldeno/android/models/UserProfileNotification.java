/*
 * Bundles eleven independent on/off flags, split by name into push and email channels, each with a
 * getter and setter and no logic linking them. No constructor sets defaults, so a fresh instance
 * has every flag false until a setter runs. The same object is shared by reference when it is
 * stored in UserProfile or UpdateNotificationOptions.
 */
package com.raldeno.android.models;

public class UserProfileNotification {
    private boolean cashbackPushOn;
    private boolean friendSignedUpPushOn;
    private boolean giftAcceptedPushOn;
    private boolean inviterWonPushOn;
    /**
     * The email and push variants of the same event are separate fields (see
     * newCampaignAvailablePushOn), so turning one off leaves the other as it was.
     */
    private boolean newCampaignAvailableEmailOn;
    private boolean newCampaignAvailablePushOn;
    private boolean ticketUnlockedPushOn;
    private boolean webshopCodeEmailOn;
    /**
     * Same split as above: the reminder email flag and the reminder push flag are toggled
     * independently.
     */
    private boolean winExpiresReminderEmailOn;
    private boolean winExpiresReminderPushOn;
    private boolean notificationNutsAwardedFyberPushOn;

    public boolean isFriendSignedUpPushOn() {
        return friendSignedUpPushOn;
    }

    /**
     * Setters only assign; nothing else in the object reacts to a change.
     */
    public void setFriendSignedUpPushOn(boolean friendSignedUpPushOn) {
        this.friendSignedUpPushOn = friendSignedUpPushOn;
    }

    public boolean isGiftAcceptedPushOn() {
        return giftAcceptedPushOn;
    }

    public void setGiftAcceptedPushOn(boolean giftAcceptedPushOn) {
        this.giftAcceptedPushOn = giftAcceptedPushOn;
    }

    public boolean isInviterWonPushOn() {
        return inviterWonPushOn;
    }

    public void setInviterWonPushOn(boolean inviterWonPushOn) {
        this.inviterWonPushOn = inviterWonPushOn;
    }

    public boolean isNewCampaignAvailableEmailOn() {
        return newCampaignAvailableEmailOn;
    }

    public void setNewCampaignAvailableEmailOn(boolean newCampaignAvailableEmailOn) {
        this.newCampaignAvailableEmailOn = newCampaignAvailableEmailOn;
    }

    public boolean isNewCampaignAvailablePushOn() {
        return newCampaignAvailablePushOn;
    }

    public void setNewCampaignAvailablePushOn(boolean newCampaignAvailablePushOn) {
        this.newCampaignAvailablePushOn = newCampaignAvailablePushOn;
    }

    public boolean isTicketUnlockedPushOn() {
        return ticketUnlockedPushOn;
    }

    public void setTicketUnlockedPushOn(boolean ticketUnlockedPushOn) {
        this.ticketUnlockedPushOn = ticketUnlockedPushOn;
    }

    public boolean isWebshopCodeEmailOn() {
        return webshopCodeEmailOn;
    }

    public void setWebshopCodeEmailOn(boolean webshopCodeEmailOn) {
        this.webshopCodeEmailOn = webshopCodeEmailOn;
    }

    public boolean isWinExpiresReminderEmailOn() {
        return winExpiresReminderEmailOn;
    }

    public void setWinExpiresReminderEmailOn(boolean winExpiresReminderEmailOn) {
        this.winExpiresReminderEmailOn = winExpiresReminderEmailOn;
    }

    public boolean isWinExpiresReminderPushOn() {
        return winExpiresReminderPushOn;
    }

    public void setWinExpiresReminderPushOn(boolean winExpiresReminderPushOn) {
        this.winExpiresReminderPushOn = winExpiresReminderPushOn;
    }

    public boolean isCashbackPushOn() {
        return cashbackPushOn;
    }

    public void setCashbackPushOn(boolean cashbackPushOn) {
        this.cashbackPushOn = cashbackPushOn;
    }

    /**
     * This field's name carries an extra notification prefix that its siblings lack, and the
     * accessor names copy it, so a rename has to touch the field and both methods together to keep
     * the derived property name in step.
     */
    public boolean isNotificationNutsAwardedFyberPushOn() {
        return notificationNutsAwardedFyberPushOn;
    }

    public void setNotificationNutsAwardedFyberPushOn(boolean notificationNutsAwardedFyberPushOn) {
        this.notificationNutsAwardedFyberPushOn = notificationNutsAwardedFyberPushOn;
    }
}
