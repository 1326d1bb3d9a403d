/*
 * Waits for the user to verify an email address and lets them resend the verification mail.
 * onCreate reads the email and the locked flag from the arguments, onCreateView fills the field
 * and the message, and each onResume starts polling the user profile through loadUserProfile.
 * Every profile response, success or failure, runs checkUserProfileVerifyFlag unless the fragment
 * is paused. That check either requests CLOSE or posts the same runnable again after REFRESH_RATE.
 * Scheduling and onPause share the handler and runnable, and the paused flag ends the chain when a
 * response arrives after pausing.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.EmailRequest;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.views.LongButtonView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerifyFragment extends LoginBaseFragment {

    public static final String VERIFY_FRAGMENT = "verify_fragment_tag";
    public static final String KEY_EMAIL = "mail_key_verify";

    public static final String KEY_LOCKED = "key_screen_locked";

    TextView title;
    TextView text;
    EditText email;

    LongButtonView resend;

    RelativeLayout fragmentHolder;

    private String emailVerify;

    /**
     * Delay between profile polls in milliseconds for Handler.postDelayed: 5000 means one request
     * every five seconds while the check fails.
     */
    public static final int REFRESH_RATE = 5000;

    /**
     * Set in onPause and cleared in onResume; profile responses that arrive while paused don't
     * schedule another poll.
     */
    boolean isFragmentPaused = false;

    /**
     * In locked mode the screen closes on the verified flag; otherwise it closes when the profile
     * email matches emailVerify.
     */
    boolean screenLocked = false;


    /**
     * These are final fields, so removeCallbacks in onPause removes the same runnable instance
     * that was posted.
     */
    final Handler handler = new Handler();
    final Runnable runnableRefreshProfile = new Runnable() {
        public void run() {
            loadUserProfile();
        }
    };


    public static VerifyFragment newInstance(String email, boolean screenLocked){
        VerifyFragment verifyFragment = new VerifyFragment();

        Bundle bundle = new Bundle();

        bundle.putString(KEY_EMAIL, email);
        bundle.putBoolean(KEY_LOCKED, screenLocked);

        verifyFragment.setArguments(bundle);

        return verifyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_verify, container, false);


        title = (TextView) v.findViewById(R.id.verify_tw_sendAgain);
        text = (TextView) v.findViewById(R.id.verify_tw_infoMsg);

        email = (EditText) v.findViewById(R.id.verify_et_email);
        resend = (LongButtonView) v.findViewById(R.id.verify_lb_send);

        fragmentHolder = (RelativeLayout) v.findViewById(R.id.fragmentHolder);

        // Clears focus from the email field and hides the keyboard so the screen opens without it;
        // loadUI does this again after filling the field.
        fixFocus();

        loadFonts();

        loadUI();


        return v;
    }

    private void fixFocus() {
        email.clearFocus();
        KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
    }

    private void loadFonts() {

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNBold(title);
        typefaceHelper.setHNRegular(text);
        typefaceHelper.setHNRegular(email);

        typefaceHelper.close();



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null){
            emailVerify = getArguments().getString(KEY_EMAIL);
            screenLocked = getArguments().getBoolean(KEY_LOCKED);
        }

    }

    private void loadUI() {

        email.setText(emailVerify);

        // Builds HTML with the email in bold between two string resources, and Html.fromHtml
        // renders the bold tag in the TextView.
        String verifyEmailText = getActivity().getString(R.string.verifyEmailTextPref) + " <b>" + emailVerify + " </b>" + getActivity().getString(R.string.verifyEmailTextSuff);

        text.setText(Html.fromHtml(verifyEmailText));

        resend.setOnClickListener( new LongButtonView.OnClickListener(){

            @Override
            public void onClick() {
                // Sends the trimmed text of the field, so the mail can go to a different address
                // than the one passed in.
                resendEmailVerification(email.getText().toString().trim());
            }
        });

        fixFocus();

    }


    private void resendEmailVerification(final String email) {

        KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());

        EmailRequest emailRequest = new EmailRequest();

        // Reads the current user from the application at click time; the token and user id come
        // from it.
        user = raldenoApplication.getCurrentUser();

        emailRequest.setToken(user.getToken());
        emailRequest.setEmail(email);

        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        userService.resendVerification(user.getUserId(), emailRequest, new Callback<Object>() {

            @Override
            public void success(Object o, Response response) {

                // Passes the address actually sent to the callback and then rewrites the message
                // with it; emailVerify is not changed here, so the unlocked close check still
                // compares with the address from newInstance.
                if(verifyEmailCallback != null) {
                    verifyEmailCallback.onEmailChange(email);
                }
                // A detached fragment has no message to update.
                if (getActivity() == null) return;
                String verifyEmailText = getActivity().getString(R.string.verifyEmailTextPref) + " <b>" + email + " </b>" + getActivity().getString(R.string.verifyEmailTextSuff);

                text.setText(Html.fromHtml(verifyEmailText));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A detached fragment shows no message.
                if (getActivity() == null) return;

                if(retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();

                    // 404 and 489 both map to REQUEST_VERIFY_EMAIL_TAKEN; any other status, or an
                    // error without a response, maps to REQUEST_INFO_WRONG_DATA.
                    if(statusCode == 404 || statusCode == 489){
                        onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_VERIFY_EMAIL_TAKEN);
                        KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    }else{
                        onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_DATA);
                    }
                }else{
                    onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_DATA);
                }
            }
        });
    }


    protected void loadUserProfile(){

        // Fetched from the activity when it is not set yet.
        if (raldenoApplication == null) {
            raldenoApplication = (RaldenoApplication) getActivity().getApplication();
        }

        user = raldenoApplication.getCurrentUser();

        // Without a current user no request is made, and polling stops until the next onResume.
        if (user != null) {

            UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

            userService.getUserProfile(
                    user.getUserId(),
                    user.getToken(),
                    new Callback<UserProfile>() {
                        @Override
                        public void success(UserProfile userProfile, Response response) {
                            // The fetched profile logs the user in again and is stored, so
                            // checkUserProfileVerifyFlag reads the fresh copy.
                            UserHelper.loginUser(userProfile, raldenoApplication, raldenoApplication);
                            raldenoApplication.setUserProfile(userProfile);

                            if(!isFragmentPaused) {
                                checkUserProfileVerifyFlag();
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {

                            // On failure the stored profile is checked instead, so polling keeps
                            // going through network errors.
                            if(!isFragmentPaused) {
                                checkUserProfileVerifyFlag();
                            }
                        }
                    }
            );

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pending polls are removed only in locked mode; in the other mode a queued poll can still
        // run, and its response schedules nothing more because isFragmentPaused is set.
        if(handler != null && screenLocked)
            handler.removeCallbacks(runnableRefreshProfile);
        isFragmentPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentPaused = false;
        // Each resume starts a new poll chain.
        loadUserProfile();
    }

    private void checkUserProfileVerifyFlag() {
        UserProfile userProfile = raldenoApplication.getUserProfile();

        /*
         * screenLocked: close once the profile is flagged as verified;
         * otherwise: close once the profile shows the email being verified.
         * Until then the profile is polled again after a delay.
         */

        if(screenLocked) {
            // With no action listener attached, a verified profile still schedules another poll
            // instead of closing.
            if (userProfile.isVerified() && onLoginActionType != null) {
                onLoginActionType.actionRequest(LoginActionRequestType.CLOSE);
            } else {
                handler.postDelayed(runnableRefreshProfile, REFRESH_RATE);
            }
        }else{
            // Compares with emailVerify, the address read from the arguments in onCreate.
            if (emailVerify.equals(userProfile.getEmail())) {
                onLoginActionType.actionRequest(LoginActionRequestType.CLOSE);
            }else{
                handler.postDelayed(runnableRefreshProfile, REFRESH_RATE);
            }
        }
    }
}
