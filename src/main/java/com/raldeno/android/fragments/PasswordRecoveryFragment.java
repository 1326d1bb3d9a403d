/*
 * Takes an email address and asks the backend to send a password reset. onCreateView binds the
 * views, clears focus and hides the keyboard, sets fonts and wires the send button to
 * verifyPassResetEmail. That method runs a light format check and then either calls passReset or
 * reports REQUEST_INFO_WRONG_RECOVERY_DATA through onLoginActionType, which comes from
 * LoginBaseFragment. passReset posts the address and reports PASSWORD_SENT with the address on
 * success, or RECOVERY_EMAIL_NOT_USED on any failure.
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
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.EmailCheckRequest;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.views.LongButtonView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PasswordRecoveryFragment extends LoginBaseFragment {


    public static final String PASSWORD_RECOVERY_FRAGMENT_TAG = "pass_recovery_fragment_tag";

    TextView passwordRecoveryInfo;
    TextView passwordRecoveryTitle;
    EditText email;
    RelativeLayout fragmentHolder;
    LongButtonView send;

    public PasswordRecoveryFragment() {
    }

    public static PasswordRecoveryFragment newInstance() {
        return new PasswordRecoveryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pass_recovery, container, false);

        passwordRecoveryInfo = (TextView) view.findViewById(R.id.passRecovery_tw_infoText);
        passwordRecoveryTitle = (TextView) view.findViewById(R.id.passRecovery_tw_infoTitle);
        email = (EditText) view.findViewById(R.id.passRecovery_et_email);
        fragmentHolder = (RelativeLayout) view.findViewById(R.id.fragmentHolder);
        send = (LongButtonView) view.findViewById(R.id.passRecovery_lb_send);

        fixFocus();
        loadFonts();
        loadUI();

        return view;
    }

    /**
     * Takes focus off the email field and hides the keyboard, so the form opens without the
     * keyboard raised.
     */
    private void fixFocus() {
        email.clearFocus();
        KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
    }

    /**
     * Each view gets its Helvetica-style weight from a short-lived TypefaceHelper, which is closed
     * once the fonts are set.
     */
    private void loadFonts() {

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNRegular(passwordRecoveryInfo);
        typefaceHelper.setHNMedium(email);
        typefaceHelper.setHNBold(passwordRecoveryTitle);
        typefaceHelper.close();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadUI(){

        send.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                verifyPassResetEmail();
            }
        });
    }

    private void verifyPassResetEmail(){

        String emailAddress = email.getText().toString().trim();

        // All three failing branches do the same thing: hide the keyboard and report wrong
        // recovery data.
        if(emailAddress.length() > 5){
            if(emailAddress.contains("@")){
                if(emailAddress.contains(".")){
                   passReset(emailAddress);
                } else {
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_RECOVERY_DATA);
                }
            } else {
                KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_RECOVERY_DATA);
            }
        } else {
            KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
            onLoginActionType.actionRequest(LoginActionRequestType.REQUEST_INFO_WRONG_RECOVERY_DATA);
        }
    }

    private void passReset(String email){

        // The service is built from the application's metadata, held in raldenoApplication from
        // the base fragment.
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        EmailCheckRequest emailCheckRequest = new EmailCheckRequest();
        emailCheckRequest.setEmail(email);

        // Retrofit calls back asynchronously once the reset request completes.
        userService.passwordReset(emailCheckRequest, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // When no login action listener is set, the result is dropped without any
                // feedback.
                if(onLoginActionType!= null){
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    onLoginActionType.actionRequestWithEmail(LoginActionRequestType.PASSWORD_SENT, email);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Every failure, including a network error with no response, is reported as an
                // unused recovery email.
                if(onLoginActionType!= null){
                    KeyboardUtil.hideKeyboard(fragmentHolder, getActivity());
                    onLoginActionType.actionRequest(LoginActionRequestType.RECOVERY_EMAIL_NOT_USED);
                }
            }
        });

    }
}
