/*
 * Decides how the app starts. It first makes sure the phone-state permission is granted, also
 * asking for storage when that is missing, and finishes if the user cancels the permission popup.
 * Once the permission is granted, it resets the filter history, records the app version and
 * session count, and checks stored login data. A known user has its profile checked, a user saved
 * by an older version is rebuilt from its id and token, and anyone else gets a new anonymous
 * account, retried up to twice. Each path then reaches the main screen, opened SPLASH_DURATION
 * after the profile callbacks or a failed creation while offline.
 */
package com.raldeno.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.raldeno.android.R;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.PermissionHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.User;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.views.FilterView;

import retrofit.RetrofitError;

public class SplashScreen extends BaseActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String KEY_SERVER_PREFS = "SERVER";
    private static final String OLD_SERVER_ADDRESS = "http://api.scratchapp.example/api";
    public String KEY_USER_MODEL_HISTORY = "key_login_user_profile";
    public String KEY_USER_ID_PREFS = "userId";
    public String KEY_TOKEN_PREFS = "Token";
    private static int SPLASH_DURATION = 1000;
    private int retryCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_splash);

        HelperSharedPreferences.clearSharedPreferencesKey(this, HelperSharedPreferences.KEY_LOCATION_PERMISSION);

        String permission = Manifest.permission.READ_PHONE_STATE;
        String extraPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        int permissionStatus = PermissionHelper.checkRuntimePermission(this, permission);
        // If the permission is granted, login continues straight away; if a rationale is needed,
        // the app's own explaining popup is shown instead of the system dialog.
        if (permissionStatus == PermissionHelper.PERMISSION_GRANTED) {
            initLoginFlags();
        } else if (permissionStatus == PermissionHelper.PERMISSION_REQUEST_RATIONALE) {
            // The popup names the permission by the text after its last dot, giving
            // READ_PHONE_STATE.
            String fullPermissionName = getString(R.string.runtimePermissionDialogText) + " "
                    + permission.substring(permission.lastIndexOf(".")
                    + 1);
            showRaldenoPermissionPopup(getString(R.string.permissionDetailsPopupTitle), fullPermissionName);
        } else {
            // Otherwise phone state is requested alone (code 100) when storage is already granted,
            // or together with storage (code 104).
            permissionStatus = PermissionHelper.checkRuntimePermission(this, extraPermission);
            if (permissionStatus == PermissionHelper.PERMISSION_GRANTED) {
                PermissionHelper.requestPermission(100, permission, this);
            } else {
                PermissionHelper.requestPermission(104,
                        new String[]{permission, extraPermission}, this);
            }
        }
    }

    private void initLoginFlags() {
        checkLoginFlags();
        setDefaultFilterValue();
        setAppVersionIfNotSet();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Both requests continue only if their first entry, phone state, was granted; the
            // storage result of 104 is not read.
            case 100:
            case 104:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLoginFlags();
                } else {
                    String permission = Manifest.permission.READ_PHONE_STATE;
                    String fullPermissionName = getString(R.string.runtimePermissionDialogText) + " " + permission.substring(permission.lastIndexOf(".")
                            + 1);
                    showRaldenoPermissionPopup(getString(R.string.permissionDetailsPopupTitle), fullPermissionName);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void permissionPopupCanceled() {
        super.permissionPopupCanceled();
        // Both cancelling the permission popup and opening the app settings finish this activity;
        // login only proceeds through a granted result.
        closeRaldenoApplication();
    }

    @Override
    protected void openedRaldenoDetailsSettings() {
        super.openedRaldenoDetailsSettings();
        closeRaldenoApplication();
    }

    private void closeRaldenoApplication() {
        finish();
    }

    private void setAppVersionIfNotSet() {
        if (UserHelper.getAppVersion(this) == null) {
            UserHelper.setAppVersion(this);
        }

        // The session count is only advanced while it is below 10.
        if (UserHelper.getUserSessionCount(this) < 10) {
            UserHelper.incrementSecondSessionCount(this);
        }

    }

    private void checkLoginFlags() {

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        String metaData = prefs.getString(KEY_SERVER_PREFS, "");
        // -1 means no user id was saved under the older keys.
        long userId = prefs.getLong(KEY_USER_ID_PREFS, -1);

        // Only prefs naming one of the two known servers keep their login. Any other value
        // rewrites the server entry, clears the stored user and starts over with an anonymous
        // account.
        if (metaData.contains("https://api.scratchapp.example/api")
                || metaData.contains(OLD_SERVER_ADDRESS)) {

            // A user saved through UserHelper takes precedence over the older id and token keys.
            if (UserHelper.getUser(this) != null) {

                checkUserAccountType();

            } else if (userId != -1) {
                // user stored by an older app version
                String token = prefs.getString(KEY_TOKEN_PREFS, "");

                handleOldVersionUser(userId, token);

            } else {
                // anonymous user
                HelperSharedPreferences.putSharedPreferencesString(
                        this,
                        KEY_SERVER_PREFS,
                        "https://api.scratchapp.example/api/1.3.4");
                createAnonimousUser();
            }

        } else {

            // clear user preferences
            HelperSharedPreferences.putSharedPreferencesString(
                    this,
                    KEY_SERVER_PREFS,
                    "https://api.scratchapp.example/api/1.3.4");

            UserHelper.clear(this, raldenoApplication);

            // createAnonimous user
            createAnonimousUser();
        }
    }

    private void checkUserAccountType() {
        LogHelper.printInfoMsg(" check user Account type ");
        checkUserProfile();
    }

    private void handleOldVersionUser(long userId, String token) {

        LogHelper.printInfoMsg(" handel old version ");

        // Rebuilds a User from the old id and token, saves it and installs it on the application,
        // then checks its profile like any known user.
        User user = new User();

        user.setToken(token);
        user.setUserId(userId);

        storeUserToPrefs(user);

        raldenoApplication.setUser(user);

        checkUserProfile();

    }

    private void setDefaultFilterValue() {

        // -1 is written for all three filter histories on every start that reaches login.
        HelperSharedPreferences.putSharedPreferencesInt(this,
                FilterView.KEY_RALDENO_FILTER_HISTORY, -1);
        HelperSharedPreferences.putSharedPreferencesInt(this,
                FilterView.KEY_FAVORITES_FILTER_HISTORY, -1);
        HelperSharedPreferences.putSharedPreferencesInt(this,
                FilterView.KEY_WINS_FILTER_HISTORY, -1);
    }

    @Override
    protected void onUserProfileUpdated() {
        super.onUserProfileUpdated();

        // Both profile callbacks lead to the main screen.
        goToMainScreen();
    }

    @Override
    protected void userProfileReady() {
        super.userProfileReady();

        goToMainScreen();
    }

    private void storeUserToPrefs(User userResponse) {

        LogHelper.printInfoMsg("store user to prefs " + userResponse.getUserId());

        UserHelper.loginUser(userResponse, this, raldenoApplication);
    }

    @Override
    protected void anonymusUserCreatedWithError(RetrofitError error) {
        super.anonymusUserCreatedWithError(error);

        // Unlike the scratch fetch, every status is retried here. After retries run out, a
        // response passes its status to showApiError.
        if (error != null && error.getResponse() != null) {
            if (!retry()) {

                int retrofitStatus = error.getResponse().getStatus();
                showApiError(retrofitStatus);
            }
        } else {
            if (!retry()) {
                // With no response and no connectivity, the app still continues to the main
                // screen; only a failure while connected shows error 0.
                if (!Connectivity.isConnected(this)) {
                    // go to main screen
                    goToMainScreen();
                } else {
                    showApiError(0);
                }
            }
        }
    }

    @Override
    protected void anonymousUserCreated(User userResponse) {
        super.anonymousUserCreated(userResponse);

        // store the new user to preferences
        storeUserToPrefs(userResponse);

        // The new user is stored, its profile checked and the user kept in this.user before
        // checkGcmId runs.
        checkUserProfile();

        this.user = userResponse;

        checkGcmId();
    }

    /**
     * @return true if a new attempt was scheduled. False if we have exceeded the maximum retries
     */
    private boolean retry() {

        LogHelper.printInfoMsg("Retry creating anonymous -> " + retryCount);

        // A retryCount of 1 or 2 schedules a new attempt after 400 or 800 ms; the third failure
        // returns false.
        retryCount++;

        if (retryCount < 3) {

            Handler han = new Handler();
            han.postDelayed(new Runnable() {

                @Override
                public void run() {

                    createAnonimousUser();
                }
            }, retryCount * 400);

            return true;
        }

        return false;
    }


    private void goToMainScreen() {

        final Intent mainScreenIntent = new Intent(SplashScreen.this,
                MainScreen.class);

        Handler han = new Handler();
        // The main screen opens SPLASH_DURATION (1000 ms) after this call, not at once.
        han.postDelayed(new Runnable() {

            @Override
            public void run() {

                openActivitySlideInFromRight(mainScreenIntent, true);
            }
        }, SPLASH_DURATION);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent, so later getIntent calls see the newest one.
        setIntent(intent);
    }

}
