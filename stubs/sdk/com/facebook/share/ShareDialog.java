// Stand-in for the Facebook SDK's ShareDialog: posting a link succeeds for the identity set on the
// LoginManager stand-in (post id made from the url) and is cancelled when none is set.
package com.facebook.share;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class ShareDialog {

    private FacebookCallback<String> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<String> callback) {
        this.callback = callback;
    }

    public void show(String contentUrl) {
        if (callback == null) {
            return;
        }
        JSONObject me = LoginManager.getIdentity();
        if (me != null) {
            callback.onSuccess(me.optString("id") + "_" + Integer.toHexString(String.valueOf(contentUrl).hashCode()));
        } else {
            callback.onCancel();
        }
    }
}
