package com.raldeno.android.activities;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.models.GraphUser;

import org.json.JSONObject;

/**
 * Base of the screens that sign in with Facebook through a hidden LoginButton. A subclass sets
 * facebookButtonClickRequest and clicks the button; the signed-in user's data then arrives in
 * fbUserInfoFetched.
 */
public class FacebookBaseActivity extends BaseActivity {

    /**
     * True while a login started by the app's own Facebook button runs; user info is only
     * delivered while it is set.
     */
    protected boolean facebookButtonClickRequest = false;

    protected void initLoginButton(LoginButton loginButton) {
        loginButton.setReadPermissions("public_profile", "user_birthday", "user_gender");
        loginButton.registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (facebookButtonClickRequest) {
                    fbUserInfoFetched(toGraphUser(result.getGraphObject()));
                }
            }

            @Override
            public void onCancel() {
                facebookButtonClickRequest = false;
            }

            @Override
            public void onError(FacebookException e) {
                LogHelper.printInfoMsg("Facebook login error " + e.getMessage());
                facebookButtonClickRequest = false;
            }
        });
    }

    /**
     * Missing keys stay null.
     */
    private GraphUser toGraphUser(JSONObject me) {
        GraphUser graphUser = new GraphUser();
        graphUser.setId(me.optString("id", null));
        graphUser.setFirstName(me.optString("first_name", null));
        graphUser.setLastName(me.optString("last_name", null));
        graphUser.setGender(me.optString("gender", null));
        graphUser.setBirthday(me.optString("birthday", null));
        return graphUser;
    }

    /**
     * Hook for subclasses, which call super first; the login request is then finished.
     */
    protected void fbUserInfoFetched(GraphUser user) {
        facebookButtonClickRequest = false;
    }
}
