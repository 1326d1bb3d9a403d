/*
 * Shared base for the app's activities: onCreate caches the application object, current user,
 * display size, language, time zone and last location, and the other methods read these when they
 * call backend services built by ServiceBuilder. Backend calls are asynchronous Retrofit callbacks
 * that either store results on the application object or call empty hook methods
 * (userProfileReady, onUserProfileUpdated, anonymousUserCreated and others) for subclasses to
 * override. Popups are fragments added over android.R.id.content once BlurBehind has captured the
 * screen, and popupFragment and popupVisible track the current one. Other flows keep a GCM id in
 * shared preferences, start a Branch session in each onStart to claim gifts from deep links, build
 * Branch share links, and pair Adjust session tracking with onResume and onPause. The cached
 * fields are filled in onCreate, so the other methods depend on it having run first.
 */
package com.raldeno.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.faradaj.blurbehind.BlurBehind;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.TutorialService;
import com.raldeno.android.api.UserService;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.LinkType;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.fragments.AnimatedPopupFragment;
import com.raldeno.android.fragments.PopupFragment;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.IntentHelper;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.AnimatedPopupDescription;
import com.raldeno.android.models.ClaimBodyRequest;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.PopupDescription;
import com.raldeno.android.models.PopupExtraInfo;
import com.raldeno.android.models.SignupAnonymous;
import com.raldeno.android.models.SocialAction;
import com.raldeno.android.models.SocialInviteInfo;
import com.raldeno.android.models.Tutorial;
import com.raldeno.android.models.UpdateGcmIdRequest;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.WebsiteInAppDescription;
import com.raldeno.android.util.PhoneUtil;
import com.raldeno.android.util.PopupDescriptionFactory;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base Activity class managing popups and common operations that apply to all derived activities
 * and central popups management. Base activity is managing all kind of logic opening Popups and
 * loading user profile, setting user profile.
 */

public class BaseActivity extends FragmentActivity
{
    /**
     * Holds the last event passed to Adjust; each call of adjustEventTrack replaces it.
     */
    private AdjustEvent adjustEvent;
    /**
     * Set to true by blurBehind just before it starts the blurred activity.
     */
    boolean refreshRequest;
    /**
     * The fragment created by the latest initPopupFragment call; hidePopup removes it and
     * replacePopupBody changes its content.
     */
    PopupFragment popupFragment;
    /**
     * Created on the first popup only when still null, so a listener a subclass assigns before
     * showPopup is kept for every popup that follows.
     */
    PopupFragment.OnActionButtonClick mActionButtonClickListener;
    /**
     * True from the start of initPopupFragment until hidePopup runs or the popup transaction
     * throws.
     */
    boolean popupVisible = false;
    FragmentManager mFragmentManager;
    RaldenoApplication raldenoApplication;
    /**
     * Snapshot of the application's current user taken in onCreate, refreshed by loadUserProfile
     * and updateGcmId; null when nobody is signed in.
     */
    User user;
    /**
     * These three flags are set by onActivityResult from the returned result code; nothing in this
     * class clears them.
     */
    boolean showWinnersFragment = false;
    boolean showLoginFragment = false;
    boolean showNutsPlusFragment = false;
    /**
     * Screen size sent with the tutorial request so the server can match images to it.
     */
    DisplaySize displaySize;
    /**
     * Upper-cased language code of the default locale, for example "en" becomes "EN"; sent with
     * tutorial and GCM id requests.
     */
    String lang;
    String tz;
    /**
     * Never null after onCreate: a fresh MyLocation is replaced by the application's stored
     * location when one exists.
     */
    protected MyLocation mLastLocation;
    /**
     * Token searched for in callback links; openCallbackLink replaces every occurrence with the
     * device advertising id.
     */
    public static final String ADVERT_KEY = "xxADV_IDxx";
    /**
     * Scheme prefix for the settings intent URI, which becomes "package:" followed by the app's
     * package name.
     */
    public static final String INTENT_DATA_CONTENT = "package:";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Language and time zone are read once per activity creation, so a locale change is only
        // seen by activities created afterwards.
        lang = Locale.getDefault().getLanguage().toUpperCase();
        super.onCreate(savedInstanceState);
        mLastLocation = new MyLocation();
        raldenoApplication=(RaldenoApplication) getApplication();
        user = raldenoApplication.getCurrentUser();
        mFragmentManager = getSupportFragmentManager();
        displaySize = DisplayHelper.getDisplaySize(this);
        // The default location is kept unless the application already has one, which keeps
        // mLastLocation non-null.
        if (raldenoApplication.getLastLocation()!=null) {
            mLastLocation = raldenoApplication.getLastLocation();
        }
        tz = TimeZone.getDefault().getID();
    }

    /**
     * Reads the user from the application rather than the cached field, so a login made after
     * onCreate is reflected; returns "" when the application or its user is null, otherwise the
     * numeric id as text, for example 42 becomes "42".
     */
    protected String getCurrentUserId() {
        String idValue = "";
        if (raldenoApplication!=null && raldenoApplication.getCurrentUser()!=null) {
            LogHelper.printInfoMsg("Returning user ID -> " + raldenoApplication.getCurrentUser().getUserId());
            idValue = String.valueOf(raldenoApplication.getCurrentUser().getUserId());
        }
        return idValue;
    }

    /**
     * Exactly one of two paths follows: a profile fetch that ends in onUserProfileUpdated or
     * userProfileLoadFailed, or an immediate userProfileReady call. The fetch sends no request and
     * calls neither hook when there is no current user.
     */
    protected void checkUserProfile() {
        if (raldenoApplication.getUserProfile()==null) {
            LogHelper.printInfoMsg("load user profile");
            loadUserProfile();
        } else {
            userProfileReady();
        }
        // Invite info is loaded independently of the profile, and only while the application has
        // none cached.
        if (raldenoApplication.getSocialInviteInfo()==null) {
            LogHelper.printInfoMsg("load social info");
            checkSocialInfoProfile();
        }
    }

    public void checkPopups() {
        // empty, derived activities implement their own specific popups here
    }

    /**
     * Builds a two-button dialog: the positive button opens this app's system details settings and
     * then calls openedRaldenoDetailsSettings, and the negative button calls
     * permissionPopupCanceled.
     */
    protected void showRaldenoPermissionPopup (String title, String alertMessage) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialog.setTitle(title);
        // Setting Dialog Message
        alertDialog.setMessage(alertMessage);
        // Setting Positive Button
        alertDialog.setPositiveButton(getResources().getString(R.string.runtimePermissionDialogButtonOptionsText), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        // open Android Settings for Details
                        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The settings screen needs a "package:" URI with this app's package name
                        // to know which app's details to show.
                        settingsIntent.setData(Uri.parse(INTENT_DATA_CONTENT + getApplicationContext().getPackageName()));
                        // The dialog is dismissed before the settings screen starts, and the hook
                        // runs after startActivity has been issued.
                        dialog.cancel();
                        startActivity(settingsIntent);
                        openedRaldenoDetailsSettings();
                    }
                });
        // Setting Negative "Cancel" Button
        alertDialog.setNegativeButton(R.string.runtimePermissionDialogButtonCancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel the dialog
                        permissionPopupCanceled();
                        dialog.cancel();
                    }
                });
        // Showing Alert Message
        alertDialog.show();
    }


    protected void permissionPopupCanceled(){
        // empty, left to be implemented in derived activities
    }

    protected void openedRaldenoDetailsSettings() {
        // empty left to be implemented in derived activities
    }

    /**
     * Builds the link-not-available error description through the factory, passing null as its
     * third argument.
     */
    protected void linkNotAvailable() {
        // Displays the Link Not Available popup when opening a link is not possible.
        showPopup(PopupDescriptionFactory.getErrorPopupDescription(this, PopupErrorType.ERROR_TYPE_LINK_NOT_AVAIL, null));
    }

    /**
     * Only starts a load when the application has no invite info yet.
     */
    private void checkSocialInfoProfile() {
        if (raldenoApplication.getSocialInviteInfo()==null) {
            loadSocialInviteInfo();
        }
    }

    /**
     * Uses the cached user, so no request is made when nobody is signed in. On success the info is
     * stored on the application; a failure leaves it null, so the next checkUserProfile call tries
     * again.
     */
    private void loadSocialInviteInfo() {
        if (user!=null) {
            UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
            userService.getSocialInvite(user.getUserId(), user.getToken(), new retrofit.Callback<SocialInviteInfo>() {
                @Override
                public void success (SocialInviteInfo payload, Response response) {
                    // set in the application a reference to it!!
                    raldenoApplication.setSocialInviteInfo(payload);
                }

                @Override
                public void failure(RetrofitError err) {
                }
            });
        }
    }


    /**
     * Signs up an anonymous user keyed by the device id. The new user is not stored here; the
     * result goes only to anonymousUserCreated or anonymusUserCreatedWithError, which are empty in
     * this class.
     */
    protected void createAnonimousUser() {
        LogHelper.printInfoMsg("splash createAnonymousUser");
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        SignupAnonymous signupAnonymous = new SignupAnonymous(getPhoneDeviceId());
        signupAnonymous.setSecret("YOUR_ANONYMOUS_SIGNUP_SECRET");
                userService.createAnonymousUser(signupAnonymous, new retrofit.Callback<User>() {
                    @Override
                    public void success(User payload, Response response) {
                        anonymousUserCreated(payload);
                    }

                    @Override
                    public void failure(RetrofitError err) {
                        anonymusUserCreatedWithError(err);
                    }
                });
    }

    protected void anonymusUserCreatedWithError(RetrofitError err) {
        // to be implemented in derived activities
    }

    protected void anonymousUserCreated(User payload) {
        // base implementation to be overridden in derived activities
    }


    /**
     * Records on the application that the verify popup was shown before launching it, then opens
     * BlurredActivity in verify mode over a blurred copy of this screen.
     */
    protected void showReachedVerifyPopup() {
        raldenoApplication.setReachedVerifyDisplayed(true);
        Intent blurActivity = new Intent(BaseActivity.this, BlurredActivity.class);
        blurActivity.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode());
        blurBehind(blurActivity);
    }

    /**
     * Starts the activity for a result and optionally finishes this one. overridePendingTransition
     * is called after startActivity and finish so the slide animation applies to that transition.
     */
    protected void openActivityWithResultSlideInFromRight(Intent intent, boolean finish, int resultFlag) {
        startActivityForResult(intent, resultFlag);
        if (finish) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * open activity with right-left animation and ability to pass boolean parameter finish.
     * The activity is started without requesting a result.
     *
     * @param intent - application activity intent
     * @param finish - sign if current activity should be finished.
     *               Useful if we want to replace curent with new in activity stack.
     */
    protected void openActivitySlideInFromRight(Intent intent, boolean finish) {
        startActivity(intent);
        if (finish) {
            finish();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The request code is ignored and only the result code matters. Code 17 is handed on
     * unchanged: this activity sets 17 as its own result and finishes, so a chain where A started
     * B and B started C unwinds as far as each activity passes 17 along. The other known codes
     * only set the matching show flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == 17) {
            setResult(17);
            finish();
        } else if (resultCode == MainScreen.REQUEST_CODE_FINISHED) {
            showWinnersFragment = true;
        } else if (resultCode == MainScreen.REQUEST_CODE_NUTS_PLUS) {
            showNutsPlusFragment = true;
        } else if (resultCode == MainScreen.REQUEST_CODE_NUTS_PLUS_ANONYMOUS) {
            showLoginFragment = true;
        }
    }

    /**
     * returns todays date in rublyes pattern.
     *
     * @return date in foramt  yyyy/MM/dd
     */
    protected String getTodaysDate() {
        // Uses the default locale and time zone; month and day are zero-padded to two digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        return df.format(new Date());
    }

    /**
     * Builds a new event for each call from the given token and sends it to Adjust at once.
     */
    protected void adjustEventTrack(String adjustToken) {
        adjustEvent = new AdjustEvent(adjustToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Uses the reverse of the slide-in pair, so the screen leaves to the right.
     */
    protected void closeActivitySlideOutRight() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Requests tutorials for this screen size and language. On success the app version is recorded
     * through UserHelper and the list is serialized to JSON for TutorialActivity; a failure shows
     * nothing and opens no screen.
     */
    protected void checkTutorialImages(String updateFrom) {
        TutorialService tutorialService = ServiceBuilder.getTutorialsService(raldenoApplication.getMetaDataRaldeno());
        tutorialService.getTutorials(updateFrom, displaySize.getHeight(),
                displaySize.getWidth(), lang, new retrofit.Callback<List<Tutorial>>() {
                    @Override
                    public void success(List<Tutorial> payload, Response response) {
                        Gson gson = new Gson();
                        UserHelper.setAppVersion(BaseActivity.this);
                        openTutorialScreen(gson.toJson(payload));
                    }

                    @Override
                    public void failure(RetrofitError err) {
                    }
                });
    }

    /**
     * The tutorials travel as a JSON string extra under KEY_UPDATE_TUTORIALS and open over a
     * blurred background.
     */
    private void openTutorialScreen(String tutorialDescription) {
        Intent tutorialActivity = new Intent(this, TutorialActivity.class);
        tutorialActivity.putExtra(TutorialActivity.KEY_UPDATE_TUTORIALS, tutorialDescription);
        blurBehind(tutorialActivity);
    }


    protected void openFacebookPage(String fbUrl) {
        String url = "fb://page/" + fbUrl;
        Intent follow = new Intent(Intent.ACTION_VIEW);
        follow.setData(Uri.parse(url));
        List<ResolveInfo> acts = getPackageManager().queryIntentActivities(follow, PackageManager.MATCH_DEFAULT_ONLY);
        if (acts.size() == 0) {
            String openFacebook = "https://www.facebook.com/" + fbUrl;
            follow.setData(Uri.parse(openFacebook));
        }
        startActivity(follow);
    }

    protected String getPhoneDeviceId() {
        return PhoneUtil.getDeviceId(this);
    }



    /**
     * The download is reported to the backend first, without waiting for its reply, and then the
     * link opens either outside the app or in the in-app browser.
     */
    protected void socialDownload(String url, Long advertId, boolean appDownloadUrlOpenExternal) {
        socialDownloadApi(advertId);
        if (appDownloadUrlOpenExternal) {
            openDownloadLink(url);
        } else {
            openDownloadLinkInAppBrowser(url);
        }
    }

    /**
     * The in-app browser shows the footer with the RALDENO item selected and the "web" title; the
     * description is passed as JSON.
     */
    private void openDownloadLinkInAppBrowser(String url) {
        WebsiteInAppDescription websiteInAppDescription = new WebsiteInAppDescription();
        websiteInAppDescription.setFooterSelected(FooterSelected.RALDENO);
        websiteInAppDescription.setFooterVisible(true);
        websiteInAppDescription.setTitle(getString(R.string.web));
        websiteInAppDescription.setUrl(url);

        Intent downloadLinkInAppBrowserIntent = new Intent(this, WebsiteInApp.class);
        downloadLinkInAppBrowserIntent.putExtra(WebsiteInApp.KEY_WEBSITE,
                new Gson().toJson(websiteInAppDescription));
        openActivitySlideInFromRight(downloadLinkInAppBrowserIntent, false);
    }

    /**
     * Depends on a non-null cached user, since its token and id are read directly; the server's
     * reply, success or failure, is not used.
     */
    private void socialDownloadApi(Long advertId) {
        LogHelper.printInfoMsg("INFO Social ticket social download API, advID: " + advertId);
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        SocialAction socialAction = new SocialAction();
        socialAction.setToken(user.getToken());
        socialAction.setAdvertId(advertId);

        userService.socialDownload(user.getUserId(), socialAction, new retrofit.Callback<Object>() {
            @Override
            public void success(Object payload, Response response) {
                // nothing to do here
            }

            @Override
            public void failure(RetrofitError err) {
                // do nothing here, we don't have to show any popup
            }
        });
    }

    /**
     * IntentHelper builds the intent; the activity starts with no animation override.
     */
    protected void openDownloadLink(String url) {
        startActivity(IntentHelper.getDownloadLinkIntent(url));
    }

     /**
      * Getting the advertising id is done on a new thread. Every ADVERT_KEY in the link is
      * replaced, so "...?aid=xxADV_IDxx" becomes "...?aid=" followed by the id, and socialDownload
      * then also runs on that worker thread.
      */
     protected void openCallbackLink(final String link, final Long advertId, final boolean openInExtrnal) {
        Thread callbackLinkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = PhoneUtil.getAdvertisingId(BaseActivity.this);
                String additionalInfo = link.replace(BaseActivity.ADVERT_KEY, advertisingId);
                // advertising id lookup runs off the main thread, then the link is opened
                socialDownload(additionalInfo, advertId, openInExtrnal);
            }
        });
        callbackLinkThread.start();
    }


    /**
     * BlurBehind captures the current screen and then runs the action that starts the target
     * activity. Every activity opened this way uses request code 109, so its result comes back
     * through onActivityResult.
     */
    protected void blurBehind(final Intent intent) {
        Runnable runnableAction = new Runnable() {
            @Override
            public void run() {
                // No animation and overridePendingTransition(0, 0) keep the system transition from
                // covering the blurred background.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // mark current user profile to be reloaded after returning
                refreshRequest = true;
                startActivityForResult(intent, 109);
                overridePendingTransition(0,0);
            }
        };
        BlurBehind.getInstance(true).execute(this, runnableAction, false);
    }

    /**
     * Refreshes the cached user from the application first. With no user, no request is sent and
     * no hook runs. On success the user is logged in through UserHelper and the profile is stored
     * on the application before onUserProfileUpdated, so the hook sees the new profile.
     */
    protected void loadUserProfile() {
        user = raldenoApplication.getCurrentUser();
        if (user!= null) {
            UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
            userService.getUserProfile(user.getUserId(), user.getToken(), new retrofit.Callback<UserProfile>() {
                @Override
                public void success(UserProfile payload, Response response) {
                    // set in the application a reference to it!!
                    UserHelper.loginUser(payload,BaseActivity.this, raldenoApplication);
                    raldenoApplication.setUserProfile(payload);
                    onUserProfileUpdated();
                }

                @Override
                public void failure(RetrofitError err) {
                    // failure is handled by overriding userProfileLoadFailed
                    userProfileLoadFailed();
                }
            });
        }
    }

    /*
    Registers for a GCM id if none is stored yet, otherwise sends the stored
    id to the backend
     */
    public void checkGcmId() {
        // Check the device for a Google Play Services APK. If
        // check succeeds, proceed with GCM registration.
        if (checkPlayServices()) {
            // An empty string means no id has been stored yet, which starts a fresh registration;
            // otherwise the stored id is only sent to the backend again.
            final String regID = getRegistrationId(this);
            if (regID.equals("")) {
                registerInBackground();
            } else {
                updateGcmId(regID);
            }
        }
    }

    /**
     * Starts a new task on each call.
     */
    private void registerInBackground() {
        new gcmReg().execute();
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The preferences file is named after BaseActivity itself, not the running subclass, so
        // every derived activity reads and writes the same stored id.
        return getSharedPreferences(BaseActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * the error is not user recoverable, the activity is finished.
     */
    private boolean checkPlayServices() {
        // A recoverable error returns false without prompting; a non-recoverable one also finishes
        // this activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        // apply writes to disk in the background; the in-memory value can be read right away.
        final SharedPreferences prefs = getGcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.apply();
    }

    /**
     * Returns "" when no id has been stored under PROPERTY_REG_ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.equals("")) {
            return "";
        }
        return registrationId;
    }

    /**
     * Re-reads the current user and uses its token and id, so a signed-in user is required. It is
     * called from checkGcmId on the main thread and from gcmReg's background thread. The reply is
     * ignored either way.
     */
    protected void updateGcmId(String gcmId) {
        user = raldenoApplication.getCurrentUser();
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        UpdateGcmIdRequest updateGcmIdRequest = new UpdateGcmIdRequest();
        updateGcmIdRequest.setLang(lang);
        updateGcmIdRequest.setToken(user.getToken());
        updateGcmIdRequest.setRegistrationId(gcmId);

        userService.updateGcmId(user.getUserId(), updateGcmIdRequest, new retrofit.Callback<Object>() {
            @Override
            public void success(Object payload, Response response) {
                // don't do nothing here, let the application continue it's current task
            }

            @Override
            public void failure(RetrofitError err) {
                // there is no popup to alert the user, application will continue operation, so it is nonblocking call!!!
            }
        });
    }


    /**
     * Adjust session tracking is paired with the activity lifecycle: resumed here, paused in
     * onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    /**
     * The description is serialized to JSON under KEY_WEBSITE for WebsiteInApp to read.
     */
    protected void openWebsiteInApp(WebsiteInAppDescription websiteInAppDescription) {
        Intent websiteInApp = new Intent(this, WebsiteInApp.class);
        websiteInApp.putExtra(WebsiteInApp.KEY_WEBSITE, new Gson().toJson(websiteInAppDescription));
        openActivitySlideInFromRight(websiteInApp, false);
    }

    /**
     * Pops the back stack, then adds the animated popup under the tag "animated_popup" and on the
     * back stack so Back removes it. Any exception, such as committing after the state was saved,
     * is logged and the popup is not shown.
     */
    public void showAnimatedPopup(AnimatedPopupDescription animatedPopupDescription) {
        try {
            mFragmentManager = getSupportFragmentManager();
            clearStack();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            AnimatedPopupFragment popupFragment = AnimatedPopupFragment.newInstance(animatedPopupDescription);
            transaction.add(android.R.id.content, popupFragment, "animated_popup");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.printInfoMsg("Illegale state exc occured");
        }
    }

    /**
     * Counts the entries once and calls popBackStack that many times, for example three times for
     * three entries.
     */
    private void clearStack() {
        //Here we are clearing back stack fragment entries
        int backStackEntry = mFragmentManager.getBackStackEntryCount();

        if (backStackEntry > 0) {
            for (int i = 0; i < backStackEntry; i++) {
                mFragmentManager.popBackStack();
            }
        }
    }

    /**
     * Show animated reward popup
     *
     * @param animatedPopupType type of animated popup that should be shown
     */
    protected void showRewardPopup(final AnimatedPopupType animatedPopupType, final Integer reward)  {
        AnimatedPopupDescription animatedPopupDescription = new AnimatedPopupDescription(animatedPopupType);
        animatedPopupDescription.setReward(reward);
        showAnimatedPopup(animatedPopupDescription);
    }

    /**
     * Display popup showing user backend error that occurred.
     *
     * @param errCode code of the error that server has reported for failed network operation
     */
    public void showApiError(final int errCode) {
        // The factory turns the server error code into a popup description, which is then shown
        // through showPopup.
        showPopup(PopupDescriptionFactory.getApiErrorPopupDescription(this, errCode));
    }

    /**
     * Show <code>PopupFragment</code> configured with <code>PopupDescription</code> attached to it.
     *
     * @param popupDescription description of error for displaying appropriate information to popup view
     *                         to the user for solving specific error cases.
     */
    public void showPopup(final PopupDescription popupDescription) {
        // The screen is blurred first; the fragment is added only when BlurBehind runs the action.
        Runnable runnableAction = new Runnable() {
            @Override
            public void run() {
                initPopupFragment(popupDescription);
            }
        };
        BlurBehind.getInstance(true).execute(this, runnableAction, true);
    }

    /**
     * popupVisible is set before the transaction and reset if it throws. Previous entries are
     * popped, and the new fragment is added over the content view and placed on the back stack.
     */
    private void initPopupFragment(final PopupDescription popupDescription) {
        try {
            LogHelper.printInfoMsg("show popup " + popupDescription.getPopupType());
            popupVisible = true;
            clearStack();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            popupFragment = PopupFragment.newInstance(popupDescription);
            if (mActionButtonClickListener==null) {
                mActionButtonClickListener = new PopupFragment.OnActionButtonClick() {
                    @Override
                    public void onPopupCancel(PopupExtraInfo extras) {
                        hidePopup();
                    }

                    @Override
                    public void onPopupConfirm(PopupExtraInfo extras) {
                        hidePopup();
                    }
                };
            }
            // Each new fragment gets the same listener, so by default both confirm and cancel just
            // hide the popup.
            popupFragment.setActionButtonClick(mActionButtonClickListener);
            transaction.add(android.R.id.content, popupFragment, "Popup");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.fillInStackTrace();
            popupVisible = false;
        }
    }

    /**
     * Does nothing until a popup has been shown, because popupFragment is only set by
     * initPopupFragment.
     */
    protected void replacePopupBody (PopupDescription popupDescription) {
        if (popupFragment!=null) {
            popupFragment.replacePopup(popupDescription);
        }
    }

    /**
     * Removes the tracked fragment directly rather than popping the back stack.
     * commitAllowingStateLoss lets this run even after the activity's state has been saved.
     */
    protected void hidePopup () {
        popupVisible = false;
        LogHelper.printInfoMsg("hide popup ");
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.remove(popupFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the Rules screen in its ANB mode.
     */
    public void showAnbActvity() {
        Intent intent = new Intent(this, Rules.class);
        intent.putExtra(Rules.KEY_MODE, Rules.ANB);
        openActivitySlideInFromRight(intent, false);
    }

    protected String getStringById(int resourceId) {
        return getResources().getString(resourceId);
    }

    protected void onUserProfileUpdated() {
        // just to be overriden from derived activities
    }

    protected void userProfileLoadFailed() {
        // just to be overriden from derived activities
    }

    protected void userProfileReady() {
        // just to be overriden from derived activities
    }

    /**
     * Tells the application an activity is visible, which is paired with activityPaused in onStop,
     * and counts an app open. It then starts a Branch session using the launching intent's data so
     * deep-link parameters can be read.
     */
    @Override
    public void onStart() {
        super.onStart();

        ((RaldenoApplication) getApplication()).activityResumed();
        KpiHelper.getmInstance().appOpened();
        try {
            branch = Branch.getInstance();
            if (branch!=null) {
                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        // params are the deep linked params associated with the link that the user clicked before showing up
                        if (error == null) {
                            // With no user yet (a first start through the link) there is no one to claim for.
                            if (user != null && referringParams.has("winId") && referringParams.has("giftToken")) {
                                // The claim body combines the signed-in user's token and id with
                                // the gift token from the link.
                                ClaimBodyRequest claimBody = new ClaimBodyRequest();
                                claimBody.setToken(user.getToken());
                                claimBody.setUserId(user.getUserId());
                                try {
                                    claimBody.setGiftToken(referringParams.getString("giftToken"));
                                    // winId is read as a long; a missing or malformed value throws
                                    // JSONException, which is printed and no claim is sent.
                                    claimWinApi(referringParams.getLong("winId"), claimBody);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            LogHelper.printInfoMsg("INFO BranchInitSession error: " + error.getMessage());
                        }
                    }
                }, this.getIntent().getData(), this);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }


    /**
     * Sends plain text with a subject through a system chooser with an empty title; "exit_on_sent"
     * is passed as an extra extra.
     */
    public void shareText(String msg, String subject) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra("exit_on_sent", true);
        startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * The favorite-goodie extra is added only when goodie is true, so its absence means false.
     */
    public void openWinSelectedWithIdNotification(long id, boolean goodie) {
        Intent winSelected = new Intent(this, WinSelected.class);
        winSelected.putExtra(WinSelected.KEY_WIN_ID_NOTIFICATION, id);
        if (goodie) {
            winSelected.putExtra(WinSelected.KEY_FAVORITE_GOODIE, true);
        }
        openActivitySlideInFromRight(winSelected, false);
    }

    /**
     * The campaign id travels under RaldenoSelected's ticket-id key.
     */
    public void openTicketSelectedWithId(long campaignId) {
        Intent ticketSelected = new Intent(this, RaldenoSelected.class);
        ticketSelected.putExtra(RaldenoSelected.KEY_TICKET_ID, campaignId);
        openActivitySlideInFromRight(ticketSelected, false);
    }

    /**
     * Sends the claim and ignores the reply, so the user sees no popup whether it succeeds or
     * fails.
     */
    private void claimWinApi(long winId, ClaimBodyRequest claimBody) {
        WinsService winsService = ServiceBuilder.getWinsService(raldenoApplication.getMetaDataRaldeno());
        winsService.claimGift(winId, claimBody, new retrofit.Callback<Object>() {
            @Override
            public void success(Object payload, Response response) {
            }

            @Override
            public void failure(RetrofitError err) {
            }
        });
    }

    /**
     * Runs GCM registration on a background thread. The new id is sent to the backend and then
     * saved locally; an IOException skips both, so the next checkGcmId finds no stored id and
     * registers again.
     */
    private class gcmReg extends AsyncTask<Object, Void, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            String regid = "";
            try {
                // The GCM instance is created the first time it is needed and reused for later
                // registrations from this activity.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(BaseActivity.this);
                }
                regid = gcm.register("YOUR_GCM_SENDER_ID");
                LogHelper.printInfoMsg("gcm " + regid);
                updateGcmId(regid);
                storeRegistrationId(BaseActivity.this, regid);

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The application is told this activity stopped before the framework's own onStop runs.
     */
    @Override
    public void onStop() {
        ((RaldenoApplication) getApplication()).activityPaused();
        super.onStop();
    }

    /**
     * Branch instance used for creating and reading deep links
     */
    private Branch branch;


    /**
     * Registration ID.
     */
    public static final String PROPERTY_REG_ID = "registration_id_new";
    /**
     * Created the first time a gcmReg task runs.
     */
    private GoogleCloudMessaging gcm;

    /**
     * Tracks the Adjust invite click and then asks Branch for a short URL carrying the referral
     * data. The share text is then built from that URL and shared through shareText. The branch
     * field is assigned in onStart, so that must have run first.
     */
    public void createBranchLinkWithIds(
            final Long referralUserId, final Long referralCampaignId,
            final String campaignName, final LinkType linkType ) {
            adjustEventTrack(AdjustTokens.CLICK_ON_INVITE_TOKEN);
            JSONObject dataToInclude = new JSONObject();
            try {
                // An invite link carries only the user id, and an unlock link adds the campaign
                // id. Any other link type produces an empty payload.
                if (LinkType.INVITE_LINK.equals(linkType)){
                    dataToInclude.put("userId" , referralUserId);
                    dataToInclude.put("type", LinkType.INVITE_LINK);
                } else if (LinkType.UNLOCK_LINK.equals(linkType)) {
                    dataToInclude.put("campaignId" , referralCampaignId);
                    dataToInclude.put("userId" , referralUserId);
                    dataToInclude.put("type", LinkType.UNLOCK_LINK);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            branch.getShortUrl(dataToInclude, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                String textToShare;
                String subjectToshare;
                // The wording depends on whether a campaign id was given, not on linkType. With no
                // campaign, the URL is formatted into the invite text; with campaign "X", the
                // campaign name is formatted into the ticket text and the URL is appended after a
                // space.
                if (referralCampaignId==null) {
                    textToShare = String.format(BaseActivity.this.getString(R.string.inviteViaNutsPlusText ), url);
                    subjectToshare = BaseActivity.this.getString(R.string.inviteViaNutsPlusSubject);
                } else {
                    textToShare = String.format(BaseActivity.this.getString(R.string.inviteViaTicketText), campaignName) + " " + url;
                    subjectToshare = BaseActivity.this.getString(R.string.inviteViaTicketSubject);
                }
                LogHelper.printInfoMsg("create branch text "+textToShare);
                shareText(textToShare, subjectToshare);
            }
        });
    }
}
