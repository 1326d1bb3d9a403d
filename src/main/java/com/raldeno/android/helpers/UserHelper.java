/*
 * Keeps the signed-in user's data and a set of per-user UI flags in shared preferences through
 * HelperSharedPreferences, and mirrors the user and profile into the RaldenoApplication object.
 * Models are turned into JSON with Gson on save and parsed back on read. Logging in with a
 * UserProfile first runs clear, then bumps the session count, then writes the id/token User and
 * the full profile, so each login starts from wiped per-user state. clear leaves the
 * tutorial-seen, nuts-overlay-seen, app version, last cc and terms-updated keys in place, so these
 * outlive a logout.
 */
package com.raldeno.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.models.SocialInviteInfo;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.UserProfilePage;

public class UserHelper {

	/**
	 * These strings are the preference key names under which data is stored on the device;
	 * changing a value leaves data already saved under the old name unread.
	 */
	public static String KEY_USER_JSON = "key_helper_user_json";
	public static String KEY_SOCIAL_INVITE_INFO = "key_social_invite_info";
	public static String KEY_USER_PROFILE_JSON = "key_helper_user_profile.json";
    public static String KEY_USER_PAGE_JSON = "key_helper_user_page_json";
    public static String KEY_TUTORIAL_SEEN = "key_tutorial_seen";
    public static String KEY_FILTER_OVERLAY = "key_filter_overlay";
    public static String KEY_FILTER_OVERLAY_SEEN = "key_filter_overlay_seen";
    public static String KEY_FIRST_SCRATCH = "key_first_scratch";
    public static String KEY_NUTS_OVERLAY = "key_nuts_overlay";
    public static String KEY_NUTS_OVERLAY_SEEN = "key_nuts_overlay_seen";
    public static String KEY_FAVORITE_OVERLAY = "key_favorite_overlay";
    public static String KEY_APP_VERSION = "key_app_updated";
    public static String KEY_LAST_CC = "key_last_cc";
    public static String KEY_PROFILE_PIC = "profile_picture";
    public static String KEY_TERMS_UPDATED = "terms_updated";
    public static String KEY_SECOND_SESSION = "key_second_session";
    public static String KEY_SHOW_NUTS_OVERLAY_AFTER_SCRATCH= "key_show_nuts_overlay_after_scratch";
    public static String KEY_NUTS_COUNT = "key_nuts_count";

	/**
	 * Writes only the id/token User and the application field, without clearing anything first;
	 * the UserProfile overload is the one that wipes earlier state.
	 */
	public static void loginUser(User user, Context context, RaldenoApplication application) {
		Gson gson = new Gson();
		String json = gson.toJson(user);
		HelperSharedPreferences.putSharedPreferencesString(context, KEY_USER_JSON, json);
		application.setUser(user);
	}

    public static void tutorialSeen(Context context) {
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_TUTORIAL_SEEN, true);
    }

    public static boolean isTutorialSeen(Context context) {
        return HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_TUTORIAL_SEEN, false);
    }

    public static void setAppVersion(Context context){
        // Records the version reported now, so a later didUserUpdatedApp call returns false until
        // the installed version changes again.
        HelperSharedPreferences.putSharedPreferencesString(context, KEY_APP_VERSION, getCurrentAppVersion(context));
    }

    private static String getCurrentAppVersion(Context context){
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // This fallback string is returned instead of throwing, so setAppVersion would store
            // it and didUserUpdatedApp would compare against it like a real version.
            version = "error_getting_version_name_and_code";
        }
        return version;
    }


    public static String getAppVersion(Context context){
        // Returns null when setAppVersion has never run, which is the case didUserUpdatedApp
        // treats as not updated.
        return HelperSharedPreferences.getSharedPreferencesString(context, KEY_APP_VERSION, null);
    }
    /**
     * Compares the current app version with the stored one to see if it changed.
     * @param context
     * @return true if a stored version exists and differs from the current one
     */
    @SuppressWarnings("UnusedAssignment") public static boolean didUserUpdatedApp(Context context){
        boolean isDifferent = false;
        String currentVersion = getCurrentAppVersion(context);
        String appVersion = getAppVersion(context);
        // A null stored version counts as no update, so a first run reports false; for example
        // stored "1.2" and current "1.3" gives true, while equal strings give false.
        if (appVersion != null && !appVersion.equals(currentVersion)) {
            isDifferent = true;
        } else {
            isDifferent = false;
        }

        LogHelper.printInfoMsg("didUserUpdatedApp = " + isDifferent +
                " // old = " + appVersion + " / new = " + currentVersion);

        return isDifferent;
    }

	public static void loginUser(UserProfile userProfile, Context context, RaldenoApplication application) {
        // clear must run before the increment because it removes the session key; in this order
        // the count reads the default 0 and is written back as 1 on each login.
        clear(context, application);
        incrementSecondSessionCount(context);
		//storing user obj (id/token pair) to make authorized calls
		User user = new User();
		user.setUserId(userProfile.getId());
		user.setToken(userProfile.getToken());
		// Stores the id/token pair under KEY_USER_JSON and sets the application user before the
		// full profile is written below.
		loginUser(user, context, application); //application.user obj at logging
		
		//storing whole user obj
		Gson gson = new Gson();
		String json = gson.toJson(userProfile);
		HelperSharedPreferences.putSharedPreferencesString(context, KEY_USER_PROFILE_JSON, json);
		application.setUserProfile(userProfile);
	}
	
	public static UserProfile getUserProfile(Context context) {
		UserProfile userProfile = null;
    	Gson gson = new Gson();
    	// After clear this key holds "" rather than being absent, and Gson returns null for empty
    	// input, so callers get null after a logout.
    	String json = HelperSharedPreferences.getSharedPreferencesString(context, KEY_USER_PROFILE_JSON, "");
    	if(json != null) {
	    	userProfile = gson.fromJson(json, UserProfile.class);
    	}
    	return userProfile;
	}
	
	public static User getUser(Context context) {
    	User user = null;
    	Gson gson = new Gson();
    	// Same as getUserProfile: the "" written by clear parses to a null User.
    	String json = HelperSharedPreferences.getSharedPreferencesString(context, KEY_USER_JSON, "");
    	if(json != null) {
    		user = gson.fromJson(json, User.class);
    	}
    	return user;
    }

    public static void saveUserProfilePage(UserProfilePage userProfilePage, Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(userProfilePage);
        // Unlike the profile, the page is only saved to preferences and not set on the
        // application, though clear does null the application's page.
        HelperSharedPreferences.putSharedPreferencesString(context, KEY_USER_PAGE_JSON, json); //save in pref clear at logout
    }

    public static UserProfilePage getUserProfilePage(Context context) {
        UserProfilePage userProfilePage = null;
        Gson gson = new Gson();
        // Returns null after clear, because the stored "" parses to null.
        String json = HelperSharedPreferences.getSharedPreferencesString(context, KEY_USER_PAGE_JSON, "");
        if (json != null) {
            userProfilePage = gson.fromJson(json, UserProfilePage.class);
        }
        return userProfilePage;
    }

	public static void saveSocialInviteInfo(SocialInviteInfo socialInviteInfo, Context context) {
		Gson gson = new Gson();
		String json = gson.toJson(socialInviteInfo);
		HelperSharedPreferences.putSharedPreferencesString(context, KEY_SOCIAL_INVITE_INFO, json);
	}

	public static SocialInviteInfo getSocialInviteInfo(Context context) {
    	SocialInviteInfo socialInviteInfo = null;
    	Gson gson = new Gson();
    	// Returns null after clear, because the stored "" parses to null.
    	String json = HelperSharedPreferences.getSharedPreferencesString(context, KEY_SOCIAL_INVITE_INFO, "");
    	if(json != null) {
    		socialInviteInfo = gson.fromJson(json, SocialInviteInfo.class);
    	}
    	return socialInviteInfo;
    }

    public static void saveUserProfilePictureUri(String imageUri, Context context) { //save in pref clear at logout
        HelperSharedPreferences.putSharedPreferencesString(context, KEY_PROFILE_PIC, imageUri);
    }

    public static String getUserProfilePictureUri(Context context) {
        // Returns "" when no URI has been saved or after clear removed the key, not null.
        return HelperSharedPreferences.getSharedPreferencesString(context, KEY_PROFILE_PIC, "");
    }

    public static void storeNutsCount(int count, Context context) {
        HelperSharedPreferences.putSharedPreferencesInt(context, KEY_NUTS_COUNT, count);
    }

    public static int getNutsCount(Context context) {
        // Reads 0 when nothing was stored or after clear removed the key.
        return HelperSharedPreferences.getSharedPreferencesInt( context , KEY_NUTS_COUNT, 0);
    }

	public static void clear(Context context, RaldenoApplication application) {
		// The four JSON keys are overwritten with "" rather than removed, so the getters above see
		// "" instead of their defaults; the later flag keys are removed, so their getters fall
		// back to defaults.
		HelperSharedPreferences.putSharedPreferencesString(context, KEY_USER_JSON, "");
		HelperSharedPreferences.putSharedPreferencesString(context, KEY_SOCIAL_INVITE_INFO, "");
		HelperSharedPreferences.putSharedPreferencesString(context, KEY_USER_PROFILE_JSON, "");
        HelperSharedPreferences.putSharedPreferencesString(context,KEY_USER_PAGE_JSON,"");//save in pref clear at logout
        HelperSharedPreferences.clearSharedPreferencesKey(context, KEY_FILTER_OVERLAY);//save in pref clear at logout
        HelperSharedPreferences.clearSharedPreferencesKey(context,KEY_FIRST_SCRATCH); //save in pref clear at logout
        HelperSharedPreferences.clearSharedPreferencesKey(context,KEY_NUTS_OVERLAY); //save in pref clear at logout
        HelperSharedPreferences.clearSharedPreferencesKey(context,KEY_FAVORITE_OVERLAY); //save in pref clear at logout
        HelperSharedPreferences.clearSharedPreferencesKey(context, KEY_FILTER_OVERLAY_SEEN);
        HelperSharedPreferences.clearSharedPreferencesKey(context,KEY_PROFILE_PIC); //save in pref clear at logout
        HelperSharedPreferences.clearSharedPreferencesKey(context, KEY_SECOND_SESSION);
        HelperSharedPreferences.clearSharedPreferencesKey(context, KEY_SHOW_NUTS_OVERLAY_AFTER_SCRATCH);
        HelperSharedPreferences.clearSharedPreferencesKey(context, KEY_NUTS_COUNT);//save in pref clear at logout
		// Resets the in-memory copies as well, so the application holds no user, profile or page
		// and its reached-verify flag is false.
		application.setUser(null);
		application.setUserProfile(null);
        application.setUserProfilePage(null);
        application.setReachedVerifyDisplayed(false);
	}

    public static void storeLastCc(Context context, String cc){
        HelperSharedPreferences.putSharedPreferencesString(context, KEY_LAST_CC, cc);
    }

    public static String getLastCc(Context context){
        // Returns null when no value has been stored; clear does not touch this key.
        return HelperSharedPreferences.getSharedPreferencesString(context, KEY_LAST_CC, null);
    }

    /**
     * Pairs with setNutsOverlayFlagValue; both use the Activity accessors, so this key must be
     * read and written through that same pair.
     */
    public static boolean showNutsOverlay(Activity activity) {
        return HelperSharedPreferences.getSharedPreferenceBoolean(activity, KEY_NUTS_OVERLAY);
    }

    public static void setNutsOverlayFlagValue(Activity activity, boolean status) {
        HelperSharedPreferences.putSharedPreferenceBoolean(activity, KEY_NUTS_OVERLAY, status);
    }

    public static boolean nutsOverlaySeen(Context context) {
        boolean b = true;
        try {
            // When the key is absent this reads false, so the overlay counts as not yet seen.
            b = HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_NUTS_OVERLAY_SEEN, false);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return b;
    }


    public static void setNutsOverlaySeenFlag(Context context, boolean status) {
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_NUTS_OVERLAY_SEEN, status);
    }

    /***
     * DONT DELETE
     * Always returns false, so the filter/discover overlay is never shown
     * and callers need no further checks.
     */
    public static boolean showFilterOverlay(Context context) {
        return false;
    }

    public static void setFilterOverlayFlag(Context context ,boolean status) {
        // Stores the flag, but showFilterOverlay does not read it; clear removes the key again.
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_FILTER_OVERLAY ,status) ;
    }

    public static boolean showFilterOverlaySeen(Context context) {
        // Defaults to false, and clear removes the key, so after logout this reads false again.
        return HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_FILTER_OVERLAY_SEEN, false);
    }

    public static void setFilterOverlayFlagSeen(Context context, boolean status) {
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_FILTER_OVERLAY_SEEN ,status) ;
    }

    public static boolean showNutsOverlayAfterScratch(Context context){
        // Defaults to false when unset or after clear removed the key.
        return HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_SHOW_NUTS_OVERLAY_AFTER_SCRATCH, false);
    }

    public static void setShowNutsOverlayAfterScratch(Context context, boolean val){
        // A null context makes the call do nothing, leaving the stored value unchanged.
        if (context != null) {
            HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_SHOW_NUTS_OVERLAY_AFTER_SCRATCH, val);
        }
    }

    public static int getUserSessionCount(Context context){
        // Reads 0 when the key is absent, for example right after clear.
        return HelperSharedPreferences.getSharedPreferencesInt(context, KEY_SECOND_SESSION, 0);
    }

    public static void incrementSecondSessionCount(Context context){
        // Reads the stored count and writes it back plus one, so 0 becomes 1 and 1 becomes 2.
        int count = getUserSessionCount(context);
        int newVal = count + 1;
        HelperSharedPreferences.putSharedPreferencesInt(context, KEY_SECOND_SESSION, newVal);
    }
    public static boolean isFirstScratch(Context context) {
        // Defaults to true, so a fresh install or a logged-out user counts as not having scratched
        // yet.
        return HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_FIRST_SCRATCH, true  );
    }

    public static void firstScratched(Context context) {
        // Writing false is the only change; clear removes the key so the next session reads the
        // true default again.
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_FIRST_SCRATCH,false) ;
    }

    public static boolean showFavoriteOverlay(Context context){
        // Defaults to true, so the favorite overlay is shown until setFavoriteOverlayFlag stores
        // false; clear restores that default.
        return HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_FAVORITE_OVERLAY,  true);
    }

    public static void setFavoriteOverlayFlag(Context context ,boolean status){
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_FAVORITE_OVERLAY,status) ;

    }

    public static void setTermsUpdatedFlag(Context context, boolean status){
        // clear does not remove this key, so the value outlives a logout.
        HelperSharedPreferences.putSharedPreferencesBoolean(context, KEY_TERMS_UPDATED, status);
    }

    public static boolean isTermsUpdated(Context context){
        // Defaults to false when the flag has never been written.
        return HelperSharedPreferences.getSharedPreferencesBoolean(context, KEY_TERMS_UPDATED, false);
    }
}
