// Stand-in for the Fyber SDK (offer walls): start only logs the settings; nothing is unlocked or paid.
package com.fyber;

import android.app.Activity;
import android.util.Log;

public class Fyber {

    private final String appId;
    private String userId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public void start() {
        Log.i("Fyber", "started app " + appId + " for user " + userId);
    }
}
