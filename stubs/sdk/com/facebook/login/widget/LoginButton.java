// Stand-in for the Facebook SDK's LoginButton: a click logs in through the LoginManager stand-in.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            LoginManager.getInstance().logIn(callback);
            return true;
        }
        return handled;
    }

    /** Permissions are not asked for by this stand-in. */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }
}
