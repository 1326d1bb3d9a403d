/*
 * Base class for login-flow screens. It holds the listeners a host sets, an email-check call to
 * the user service and a GCM id refresh through the hosting activity. Subclasses send navigation
 * requests through onLoginActionType. They also override the two email-check hooks, which do
 * nothing here.
 */
package com.raldeno.android.fragments;

import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.models.EmailCheckRequest;
import com.raldeno.android.models.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginBaseFragment extends BaseFragment {

    /**
     * Package-private so subclasses in this package call it directly; they check it for null and
     * then skip the request.
     */
    OnLoginActionType onLoginActionType;
    RefreshUserProfileCallback refreshUserProfileCallback;
    VerifyEmailCallback verifyEmailCallback;

    public interface OnLoginActionType {
        void actionRequest(LoginActionRequestType requestType);

        void actionRequestWithEmail(LoginActionRequestType requestType, String email);
    }

    public interface RefreshUserProfileCallback {
        void refreshUserProfile(User user);
    }

    public interface VerifyEmailCallback {
        void onEmailChange(String email);
    }

    public OnLoginActionType getOnLoginActionType() {
        return onLoginActionType;
    }

    public void setOnLoginActionType(OnLoginActionType onLoginActionType) {
        this.onLoginActionType = onLoginActionType;
    }

    public void setRefreshUserProfileCallback(RefreshUserProfileCallback refreshUserProfileCallback) {
        this.refreshUserProfileCallback = refreshUserProfileCallback;
    }

    public VerifyEmailCallback getVerifyEmailCallback() {
        return verifyEmailCallback;
    }

    public void setVerifyEmailCallback(VerifyEmailCallback verifyEmailCallback) {
        this.verifyEmailCallback = verifyEmailCallback;
    }

    /**
     * email is final so the callback can pass it on after the call returns.
     */
    protected void checkEmailApi(final String email) {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        EmailCheckRequest emailCheckRequest = new EmailCheckRequest();
        emailCheckRequest.setEmail(email);

        // The call returns at once; the outcome arrives later in either success or failure.
        userService.checkEmail(emailCheckRequest, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The listener gets the checked email before the success hook runs.
                if (verifyEmailCallback != null) {
                    verifyEmailCallback.onEmailChange(email);
                }
                afterCheckEmailApiSuccess();
            }

            @Override
            public void failure(RetrofitError error) {
                afterCheckEmailApiError(error);
            }
        });
    }

    /**
     * Both hooks are empty here; subclasses override them to react to the check.
     */
    protected void afterCheckEmailApiSuccess() {

    }

    protected void afterCheckEmailApiError(RetrofitError retrofitError) {
    }

    protected void updateGcmId() {
        // The host must be a BaseActivity or the cast fails. After detach getActivity() is null
        // and nothing is updated.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity != null) baseActivity.checkGcmId();
    }
}
