// Stand-in for the Facebook SDK's LoginManager: a login hands back the identity set by a test or run
// (setIdentity), and reports cancel when none is set.
package com.facebook.login;

import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject identity;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Sets the identity ("me" data) the next logins hand back; null = none. */
    public static synchronized void setIdentity(JSONObject me) {
        identity = me;
    }

    /** A copy of the identity set, or null when none. */
    public static synchronized JSONObject getIdentity() {
        try {
            return identity == null ? null : new JSONObject(identity.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        JSONObject me = getIdentity();
        if (me != null) {
            callback.onSuccess(new LoginResult(me));
        } else {
            callback.onCancel();
        }
    }

    /** No session is kept by this stand-in, so there is nothing to end. */
    public void logOut() {
    }
}
