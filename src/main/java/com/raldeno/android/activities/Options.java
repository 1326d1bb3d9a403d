/*
 * Drives the settings screen. onCreate binds the views, fills in the app version and user id,
 * wires each button to a handler, applies fonts and then shows the content. Most handlers open
 * another activity or an email or store intent. Logout and account deletion both end the Facebook
 * session, wipe the stored user and request a new anonymous account. The base class then calls
 * anonymousUserCreated, which logs that user in and restarts at MainScreen. loadUI reads the
 * inherited user field, so it must already hold the current user.
 */
package com.raldeno.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.fragments.PopupFragment;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.PopupExtraInfo;
import com.raldeno.android.models.User;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.OptionsButton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Options extends BaseActivity {

    /**
     * sendEmail uses this address as the mailto target for the feedback button, and the next
     * constant for the support button.
     */
    private static final String feedbackEmail = "feedback@app.example";
    private static final String supportEmail = "support@app.example";
    /**
     * loadButtons assigns these, and it must run before loadUI attaches listeners to them.
     */
    OptionsButton feedback, rate, support, delete, anb, faq, tutorial, logout, notifications;
    HeaderFragment header;
    TextView appVersion, userId;
    /**
     * Kept so sendEmail can add it to the email body; it stays null if the package lookup fails.
     */
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        // loadUI must come before loadFonts, because loadFonts styles the appVersion and userId
        // fields that loadUI assigns. showLayout runs last, so the holder appears only once its
        // content is filled.
        loadUI();
        loadFonts();
        showLayout();
    }

    private void loadFonts() {
        TextView appVersionValue = (TextView) findViewById(R.id.options_tw_appVersionValue);
        TextView userIdValue = (TextView) findViewById(R.id.options_tw_userIdTitle);
        TypefaceHelper typefaceHelper = new TypefaceHelper(this);
        typefaceHelper.setHNRegular(appVersion);
        typefaceHelper.setHNRegular(userId);
        typefaceHelper.setHNRegular(userIdValue);
        typefaceHelper.setHNRegular(appVersionValue);
        typefaceHelper.close();
    }

    private void loadUI() {
        appVersion = (TextView) findViewById(R.id.options_tw_appVersionValue);
        userId = (TextView) findViewById(R.id.options_tw_userIdValue);
        loadButtons();
        // If the package lookup fails, the error is only logged. The version label keeps its
        // layout text, and versionName stays null, so the email body reads "appVersion = null".
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            appVersion.setText(versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Appending an empty string turns the numeric id into text for setText.
        userId.setText(user.getUserId() + "");

        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.options_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        header.changeColorHeader(FooterSelected.BLACK);
        header.setHeaderTitle(getStringById(R.string.optionsTitle));

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(feedbackEmail);
            }
        });

        support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(supportEmail);
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeletePopup();
            }
        });

        anb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnbActvity();
            }
        });

        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFaq();
            }
        });

        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTutorialScreen();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutUser();
            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNotificationSettings();
            }
        });
    }

    private void goToNotificationSettings() {
        Intent intent = new Intent(this, NotificationSettings.class);
        openActivitySlideInFromRight(intent, false);
    }

    /**
     * Queued KPI events are sent before anything else. The Facebook session is then ended and the
     * stored user wiped, and a new anonymous account is requested; anonymousUserCreated finishes
     * the flow.
     */
    private void logoutUser() {
        KpiHelper.getmInstance().sendEvents();
        LoginManager.getInstance().logOut();
        UserHelper.clear(this, raldenoApplication);
        createAnonimousUser();
    }

    /**
     * Reached after createAnonimousUser succeeds, on both the logout and the delete path. It
     * stores the new user as logged in, then restarts the app flow.
     */
    @Override
    protected void anonymousUserCreated(User user) {
        super.anonymousUserCreated(user);
        UserHelper.loginUser(user, this, raldenoApplication);
        restartRaldenoApp();
    }

    private void openTutorialScreen() {
        Intent intent = new Intent(this, TutorialActivity.class);
        blurBehind(intent);
    }

    private void showFaq() {
        Intent intent = new Intent(this, Rules.class);
        intent.putExtra(Rules.KEY_MODE, Rules.FAQ);
        openActivitySlideInFromRight(intent, false);
    }

    private void showDeletePopup() {
        // The listener is assigned before showPopup, so the popup's buttons reach these handlers.
        // Cancel only hides the popup, and confirm calls the delete API.
        mActionButtonClickListener = new PopupFragment.OnActionButtonClick() {
            @Override
            public void onPopupCancel(PopupExtraInfo popupExtraInfo) {
                hidePopup();
            }

            @Override
            public void onPopupConfirm(PopupExtraInfo popupExtraInfo) {
                deleteAccountApi();
            }
        };
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.DELETE));
    }

    /**
     * On success this does the same teardown as logoutUser, except that KPI events are not sent
     * first. On failure an error is shown only when an HTTP response exists, so a request with no
     * response gives the user no feedback.
     */
    private void deleteAccountApi() {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        userService.deleteAccount(user.getUserId(), user.getToken(), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                LoginManager.getInstance().logOut();
                UserHelper.clear(Options.this, raldenoApplication);
                createAnonimousUser();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    showApiError(retrofitError.getResponse().getStatus());
                }
            }
        });
    }

    /**
     * The caller gets result code 17, MainScreen is started, and this activity finishes.
     */
    private void restartRaldenoApp() {
        Intent intent = new Intent(this, MainScreen.class);
        setResult(17);
        startActivity(intent);
        finish();
    }

    private void loadButtons() {
        notifications = (OptionsButton) findViewById(R.id.options_ob_notifications);
        feedback = (OptionsButton) findViewById(R.id.options_ob_feedback);
        support = (OptionsButton) findViewById(R.id.options_ob_support);
        rate = (OptionsButton) findViewById(R.id.options_ob_rate);
        tutorial = (OptionsButton) findViewById(R.id.options_ob_tutorial);
        anb = (OptionsButton) findViewById(R.id.options_ob_anb);
        faq = (OptionsButton) findViewById(R.id.options_ob_faq);
        logout = (OptionsButton) findViewById(R.id.options_ob_logout);
        delete = (OptionsButton) findViewById(R.id.options_ob_delete);
    }

    /**
     * The market URI opens the store app. If no activity handles it, the ActivityNotFoundException
     * is caught and the same package page opens as a web URL instead; that second call has no
     * catch of its own.
     */
    protected void rateApp() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to email apps. The subject is empty and
     * the body is pre-filled, for example "userId = 42/ appVersion = null" when the version lookup
     * failed.
     */
    private void sendEmail(String email) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The field is refilled from getApplication when it is null; the cast requires the
        // application class to be RaldenoApplication.
        if (raldenoApplication == null)
            raldenoApplication = (RaldenoApplication) getApplication();
        // Blank lines leave room for the user's message above the diagnostic info
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\n\n userId = " + user.getUserId() + "/ appVersion = " + versionName);
        // A chooser with a null title shows the app picker every time, with no default app.
        startActivity(Intent.createChooser(emailIntent, null));
    }

    /**
     * The holder is made visible only after loadUI and loadFonts have run.
     */
    private void showLayout() {
        RelativeLayout mainScreenHolder = (RelativeLayout) findViewById(R.id.options_rl_holder);
        mainScreenHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Back goes through the slide-out close transition in place of the default finish.
     */
    @Override
    public void onBackPressed() {
        closeActivitySlideOutRight();
    }
}
