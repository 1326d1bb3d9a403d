/*
 * Sign-up form that checks email, nickname and password locally, asks the backend whether the
 * email is free through checkEmailApi from LoginBaseFragment, and then creates the account. Each
 * accepted register tap tracks an Adjust event and runs checkRegistrationData, unless a
 * registration is already running. A valid form sets registrationInProgress and showAnbOverlay and
 * calls checkEmailApi. Its hooks afterCheckEmailApiError and afterCheckEmailApiSuccess either
 * report a taken email or continue to registerApi. registerApi builds a SignupRequest from the
 * trimmed fields, the current user's token, a device id and any Branch referral parameters. On
 * success it logs the user in and routes the host to SHOW_ANB_ACCEPT or SHOW_VERIFY through
 * onLoginActionType.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.SignUpErrorBodyResponse;
import com.raldeno.android.models.SignupRequest;
import com.raldeno.android.models.User;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.util.PhoneUtil;
import com.raldeno.android.views.LongButtonView;

import io.branch.referral.Branch;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterFragment extends LoginBaseFragment{

    public static final String REGISTER_FRAGMENT_TAG = "register_fragment_tag";

    //UI
    TextView anbRules;
    RelativeLayout anbRulesHolder;
    EditText email;
    EditText password;
    EditText username;
    ImageView checkBox;
    LongButtonView register;
    RelativeLayout fragmentHolder;

    /**
     * Set when sign-up goes ahead without the rules accepted. A successful sign-up then routes to
     * SHOW_ANB_ACCEPT instead of SHOW_VERIFY. An attempt with the rules accepted clears it.
     */
    private boolean showAnbOverlay = false;

    //Data
    boolean rulesAccepted;
    /**
     * Blocks repeat taps while requests run. It is set before checkEmailApi and cleared on
     * email-check error, on sign-up success while attached, on any sign-up failure, and when
     * there is no user token.
     */
    boolean registrationInProgress;

    public RegisterFragment() {
    }

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_register,container, false);

        anbRules = (TextView) view.findViewById(R.id.register_tw_rulesText);
        anbRulesHolder = (RelativeLayout) view.findViewById(R.id.register_rl_anbHolder);
        checkBox = (ImageView) view.findViewById(R.id.register_iw_checkBox);
        email = (EditText) view.findViewById(R.id.register_et_email);
        password = (EditText) view.findViewById(R.id.register_et_password);
        username = (EditText) view.findViewById(R.id.register_et_username);
        register = (LongButtonView) view.findViewById(R.id.register_lb_register);
        fragmentHolder = (RelativeLayout) view.findViewById(R.id.fragmentHolder);

        fixFocus();
        loadFonts();
        loadUI();

        return view;
    }

    /**
     * Hides the keyboard and clears focus from all three inputs, so no field starts active.
     */
    private void fixFocus() {
        KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
        username.clearFocus();
        email.clearFocus();
        password.clearFocus();
    }

    private void loadFonts() {

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNMedium(password);
        typefaceHelper.setHNMedium(email);
        typefaceHelper.setHNMedium(username);
        typefaceHelper.setHNRegular(anbRules);

        typefaceHelper.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A fresh instance always starts with the rules unaccepted; the checkbox image changes
        // only through refreshCheckBoxState on taps.
        super.onCreate(savedInstanceState);

        rulesAccepted = false;
    }

    private void loadUI() {

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag, then redraws the checkbox to match.
                rulesAccepted = !rulesAccepted;
                LogHelper.printInfoMsg("checkBox clicked " +  rulesAccepted);
                refreshCheckBoxState();
            }
        });

        // Tapping the rules text asks the host to show the rules, hiding the keyboard first.
        anbRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onLoginActionType!= null){
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    onLoginActionType.actionRequest(LoginActionRequestType.SHOW_ANB);
                }
            }
        });

        register.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {

                // The Adjust sign-up event is tracked on every accepted tap, even when validation
                // then rejects the form.
                if (!registrationInProgress) {
                    AdjustEvent adjustEvent = new AdjustEvent(AdjustTokens.USER_SIGNUP);
                    Adjust.trackEvent(adjustEvent);
                    checkRegistrationData();
                }
            }
        });
    }

    private void checkRegistrationData(){

        String emailAddress = email.getText().toString();
        String user = username.getText().toString();
        boolean emailCorrect = false;
        boolean userCorrect = false;

        if(emailAddress.length() > 5){
            if(emailAddress.contains("@")){
                if(emailAddress.contains(".")){
                    emailCorrect = true;
                }
            }
        }

        if(user.length() > 2){
            userCorrect = true;
        }

        if(emailCorrect && userCorrect){

            String pass = password.getText().toString();

            if(pass.length()<6){
                if(onLoginActionType != null){
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_PASS_TO_SHORT);
                }
            } else {

                // Both branches start the email check. They differ only in showAnbOverlay, which
                // later picks the screen shown after a successful sign-up.
                if (!rulesAccepted){
                    registrationInProgress = true;
                    showAnbOverlay = true;
                    checkEmailApi(emailAddress);
                } else {
                    registrationInProgress = true;
                    showAnbOverlay = false;
                    checkEmailApi(emailAddress);
                }
            }

        } else {
            if(onLoginActionType != null){
                KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_DATA);
            }
        }
    }

    @Override
    protected void afterCheckEmailApiError(RetrofitError error) {
        // The flag is freed on every error. Only a 400 response is reported here, as a taken
        // email; other statuses and missing responses show nothing from this override.
        super.afterCheckEmailApiError(error);

        registrationInProgress = false;
        if (error != null && error.getResponse() != null) {

            if(error.getResponse().getStatus() == 400){

                if(onLoginActionType != null && getActivity() != null) {
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_EMAIL_TAKEN);
                }
            }
        }
    }

    @Override
    protected void afterCheckEmailApiSuccess() {
        // registrationInProgress stays set while the account is created.
        super.afterCheckEmailApiSuccess();

        registerApi();
    }

    private void registerApi(){

        // Without a user token no request is sent. The button is freed again, and the app
        // restarts only when online.
        if (raldenoApplication.getCurrentUser() != null) {
            UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

            SignupRequest request = new SignupRequest();

            request.setEmail(email.getText().toString().trim());
            request.setNickname(username.getText().toString().trim());
            request.setPassword(password.getText().toString().trim());
            // The request carries the token and the user id of the current application user, so
            // registerApi depends on getCurrentUser returning non-null.
            request.setToken(raldenoApplication.getCurrentUser().getToken());
            request.setSignupId(PhoneUtil.getDeviceId(raldenoApplication));

            Branch branch = Branch.getInstance();
            // The referral keys come from Branch's first referring parameters. Because
            // referralUserId and referralCampaignId are read after userId and campaignId, they
            // overwrite the earlier values when both are present. Each user-id key tracks its own
            // FRIEND_SIGNUP event, so a link carrying both tracks two. A value that getLong cannot
            // read as a number throws JSONException, which is caught and leaves the previous value
            // in place.
            final JSONObject installParamsStart = branch.getFirstReferringParams();

            if (installParamsStart.has("userId")) {

                AdjustEvent adjustEvent = new AdjustEvent(AdjustTokens.FRIEND_SIGNUP);
                Adjust.trackEvent(adjustEvent);

                try {
                    request.setReferralUserId(installParamsStart.getLong("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (installParamsStart.has("campaignId")) {

                try {
                    request.setReferralCampaignId(installParamsStart.getLong("campaignId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (installParamsStart.has("referralUserId")) {

                AdjustEvent adjustEvent = new AdjustEvent(AdjustTokens.FRIEND_SIGNUP);
                Adjust.trackEvent(adjustEvent);
                try {
                    request.setReferralUserId(installParamsStart.getLong("referralUserId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (installParamsStart.has("referralCampaignId")) {

                try {
                    request.setReferralCampaignId(installParamsStart.getLong("referralCampaignId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            userService.createUser(raldenoApplication.getCurrentUser().getUserId(), request, new Callback<User>() {
                @Override
                public void success(User user, Response response) {

                    // Login, the profile refresh and the GCM id update run even when the fragment
                    // has been detached.
                    UserHelper.loginUser(user, raldenoApplication, raldenoApplication);
                    refreshUserProfile(user);
                    updateGcmId();
                    // A detached fragment has no next screen to show.
                    if (getActivity() == null) return;

                    if(showAnbOverlay){

                        KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                        onLoginActionType.actionRequest(LoginActionRequestType.SHOW_ANB_ACCEPT);
                    } else {
                        if(onLoginActionType != null) {

                            KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                            onLoginActionType.actionRequest(LoginActionRequestType.SHOW_VERIFY);
                        }
                    }

                    registrationInProgress = false;
                }

                @Override
                public void failure(RetrofitError error) {

                    if (error != null && error.getResponse() != null) {

                        registrationInProgress = false;

                        int statusCode = error.getResponse().getStatus();

                        // 400 and 401 show as wrong data. 489 shows the existing account using the
                        // email from the error body. Any other status goes to showApiError, and a
                        // missing response goes to showApiError(0). The host must be a
                        // BaseActivity; a detached fragment shows no message.
                        if (statusCode != 400 && statusCode != 401) {

                            if (statusCode == 489) {

                                if (onLoginActionType != null && getActivity() != null) {
                                    // The 489 error body is read as SignUpErrorBodyResponse, and
                                    // its email is passed to the host along with
                                    // ACCOUNT_REGISTERED.
                                    SignUpErrorBodyResponse body = (SignUpErrorBodyResponse) error.getBodyAs(SignUpErrorBodyResponse.class);

                                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                                    onLoginActionType.actionRequestWithEmail(LoginActionRequestType.ACCOUNT_REGISTERED, body.getEmail());
                                }
                            } else {
                                BaseActivity activity = (BaseActivity) getActivity();
                                if (activity != null) activity.showApiError(statusCode);
                            }

                        } else {

                            if(onLoginActionType != null && getActivity() != null) {

                                KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                                onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_DATA);
                            }

                        }
                    } else {
                        registrationInProgress = false;
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) activity.showApiError(0);
                    }
                }
            });
        } else {
            registrationInProgress = false;
            if(Connectivity.isConnected(getActivity())){
                restartApplication();
            }
        }
    }

    private void refreshUserProfile(User user) {
        // Passes the new user to the inherited profile callback when one is set; otherwise nothing
        // happens.
        if (refreshUserProfileCallback != null) {
            refreshUserProfileCallback.refreshUserProfile(user);
        }
    }


    /**
     * Redraws the checkbox with the checked or unchecked icon, according to rulesAccepted.
     */
    private void refreshCheckBoxState(){
        if(!rulesAccepted){
            checkBox.setImageResource(R.drawable.icon_checkbox);
        } else {
            checkBox.setImageResource(R.drawable.icon_checkbox_checked);
        }
    }
}
