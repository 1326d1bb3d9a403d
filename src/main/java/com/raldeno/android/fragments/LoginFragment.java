/*
 * Email and password login screen. onCreateView binds the views, clears focus and hides the
 * keyboard, sets fonts and wires the two taps. The login button sends the trimmed credentials
 * together with the current anonymous user's id and token. On success UserHelper logs the user in,
 * the GCM id is refreshed and the host is asked to close. Failures are mapped by HTTP status to
 * info requests for the host or to the activity's error display. Without a current user the app is
 * restarted.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.LoginAnonymousRequest;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.views.LongButtonView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginFragment extends LoginBaseFragment {

    public static final String LOGIN_FRAGMENT_TAG = "login_fragment_tag";

    EditText email;
    EditText password;
    LongButtonView login;
    TextView passwordRecovery;
    RelativeLayout passwordRecoveryHolder;
    private RelativeLayout fragmentHolder;


    /**
     * Needs no arguments, so none are set.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        passwordRecovery = (TextView) view.findViewById(R.id.login_tw_passwordRecovery);
        passwordRecoveryHolder = (RelativeLayout) view.findViewById(R.id.login_rl_passRecoveryHolder);
        fragmentHolder = (RelativeLayout) view.findViewById(R.id.fragmentHolder);
        email = (EditText) view.findViewById(R.id.login_et_email);
        password = (EditText) view.findViewById(R.id.login_et_password);
        login = (LongButtonView) view.findViewById(R.id.login_lb_login);
        fixFocus(view);
        loadFonts();
        loadUI();
        return view;
    }

    /**
     * Clearing both fields and moving focus to the recovery holder keeps the keyboard from opening
     * when the screen appears.
     */
    private void fixFocus(View view) {
        email.clearFocus();
        password.clearFocus();
        password.clearFocus();
        KeyboardUtil.hideKeyboard(view, getActivity());
        KeyboardUtil.requestFocus(passwordRecoveryHolder);
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNMedium(password);
        typefaceHelper.setHNMedium(email);
        typefaceHelper.setHNBold(passwordRecovery);
        typefaceHelper.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadUI() {
        login.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                loginApi();
            }
        });

        passwordRecoveryHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoginActionType != null) {
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    // The keyboard is hidden before the host switches to password recovery.
                    onLoginActionType.actionRequest(LoginActionRequestType.PASSWORD_RECOVERY);
                }
            }
        });
    }

    private void loginApi() {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        // Both values are trimmed, so leading and trailing spaces are never sent.
        final String pass = password.getText().toString().trim();
        final String mail = email.getText().toString().trim();

        LoginAnonymousRequest loginAnonymousRequest = new LoginAnonymousRequest();

        loginAnonymousRequest.setEmail(mail);
        loginAnonymousRequest.setPassword(pass);

        // Login carries the current anonymous session: its user id and token go with the
        // credentials.
        if (user != null) {
            loginAnonymousRequest.setAnonymousUserId(user.getUserId());
            loginAnonymousRequest.setToken(user.getToken());

            userService.loginUser(loginAnonymousRequest, new Callback<UserProfile>() {
                @Override
                public void success(UserProfile userProfile, Response response) {
                    // The application object fills two parameters of the helper.
                    UserHelper.loginUser(userProfile, raldenoApplication, raldenoApplication);
                    // Runs after the profile is stored, so the GCM refresh sees the logged-in
                    // user.
                    updateGcmId();
                    if (onLoginActionType != null) {
                        onLoginActionType.actionRequest(LoginActionRequestType.CLOSE);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error != null && error.getResponse() != null) {
                        // 400 and 489 both ask for the wrong-combination info and 404 for the
                        // not-exists info. Every other status goes to the activity, for example
                        // 500 gives showApiError(500).
                        int errorStatus = error.getResponse().getStatus();

                        if (errorStatus == 400) {
                            if (onLoginActionType != null)
                                onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_LOGIN_COMBINATION);
                        } else if (errorStatus == 404) {
                            if (onLoginActionType != null)
                                onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_LOGIN_NOT_EXISTS);
                        } else if (errorStatus == 489) {
                            if (onLoginActionType != null)
                                onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_LOGIN_COMBINATION);
                        } else {
                            // A detached fragment shows no message.
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            if (baseActivity != null) baseActivity.showApiError(errorStatus);
                        }
                    } else {
                        // Show generic Error
                        try {
                            ((BaseActivity) getActivity()).showApiError(0);
                        } catch (NullPointerException npe) {
                            npe.fillInStackTrace();
                        }
                    }
                }
            });
        } else {
            // Restart app
            restartApplication();
        }
    }
}
