package com.raldeno.android.activities;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.MetaDataRaldeno;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.SocialInviteInfo;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.UserProfilePage;
import com.raldeno.android.models.Win;
import com.raldeno.android.models.WinnerRow;

import io.branch.referral.Branch;

/**
 * Holds the session state shared by all screens: the user and profile, the selected ticket, win
 * and winner row, location, country code, nut counts and one-time flags. On start it restores the
 * stored user, so a restarted app finds its user again.
 */
public class RaldenoApplication extends Application {

    private User user;
    private UserProfile userProfile;
    private UserProfilePage userProfilePage;
    private final MetaDataRaldeno metaDataRaldeno = new MetaDataRaldeno();
    private SocialInviteInfo socialInviteInfo;
    private MyLocation lastLocation;
    private MyLocation locationUserForCcCalculation;
    private String cc;
    private Ticket ticketSelected;
    private Win winSelected;
    private WinnerRow winnerRowSelected;
    private Integer nutsCount;
    private int newNutsCount;
    private boolean reachedVerifyDisplayed;
    private boolean showNutsOverlay;
    private boolean filterNearByShown;
    private String showVerifyForNewEmail;
    /**
     * Number of started activities; onStart of every BaseActivity raises it, onStop lowers it.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        KpiHelper.createInstance(this, this);
        Branch.getAutoInstance(this);
        Adjust.onCreate(new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION));
        // null when nothing is stored; the profile is then loaded from the server for this user
        user = UserHelper.getUser(this);
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public UserProfilePage getUserProfilePage() {
        return userProfilePage;
    }

    public void setUserProfilePage(UserProfilePage userProfilePage) {
        this.userProfilePage = userProfilePage;
    }

    /**
     * The same instance for the whole session; it is sent as a header with every request.
     */
    public MetaDataRaldeno getMetaDataRaldeno() {
        return metaDataRaldeno;
    }

    public SocialInviteInfo getSocialInviteInfo() {
        return socialInviteInfo;
    }

    public void setSocialInviteInfo(SocialInviteInfo socialInviteInfo) {
        this.socialInviteInfo = socialInviteInfo;
    }

    public MyLocation getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(MyLocation lastLocation) {
        this.lastLocation = lastLocation;
    }

    public MyLocation getLocationUserForCcCalculation() {
        return locationUserForCcCalculation;
    }

    public void setLocationUserForCcCalculation(MyLocation locationUserForCcCalculation) {
        this.locationUserForCcCalculation = locationUserForCcCalculation;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public Ticket getTicketSelected() {
        return ticketSelected;
    }

    public void setTicketSelected(Ticket ticketSelected) {
        this.ticketSelected = ticketSelected;
    }

    public Win getWinSelected() {
        return winSelected;
    }

    public void setWinSelected(Win winSelected) {
        this.winSelected = winSelected;
    }

    public WinnerRow getWinnerRowSelected() {
        return winnerRowSelected;
    }

    public void setWinnerRowSelected(WinnerRow winnerRowSelected) {
        this.winnerRowSelected = winnerRowSelected;
    }

    /**
     * Null until the header has loaded a count in this session.
     */
    public Integer getNutsCount() {
        return nutsCount;
    }

    public void setNutsCount(int nutsCount) {
        this.nutsCount = nutsCount;
    }

    public int getNewNutsCount() {
        return newNutsCount;
    }

    public void setNewNutsCount(int newNutsCount) {
        this.newNutsCount = newNutsCount;
    }

    public boolean isReachedVerifyDisplayed() {
        return reachedVerifyDisplayed;
    }

    public void setReachedVerifyDisplayed(boolean reachedVerifyDisplayed) {
        this.reachedVerifyDisplayed = reachedVerifyDisplayed;
    }

    public boolean isShowNutsOverlay() {
        return showNutsOverlay;
    }

    public void setShowNutsOverlay(boolean showNutsOverlay) {
        this.showNutsOverlay = showNutsOverlay;
    }

    public boolean isFilterNearByShown() {
        return filterNearByShown;
    }

    public void setFilterNearByShown(boolean filterNearByShown) {
        this.filterNearByShown = filterNearByShown;
    }

    /**
     * A new e-mail set by ProfileUpdate that still waits for verification; null when none.
     */
    public String getShowVerifyForNewEmail() {
        return showVerifyForNewEmail;
    }

    public void setShowVerifyForNewEmail(String showVerifyForNewEmail) {
        this.showVerifyForNewEmail = showVerifyForNewEmail;
    }

    public void activityResumed() {
        startedActivities++;
    }

    public void activityPaused() {
        startedActivities--;
    }
}
