package com.raldeno.android.helpers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Intents that open links outside the app.
 */
public class IntentHelper {

    private static final String RALDENO_FACEBOOK_PAGE = "raldeno";

    public static Intent getDownloadLinkIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Opens the Raldeno page in the Facebook app when one is installed, else in the browser.
     */
    public static Intent getRaldenoFacebookPageIntent(PackageManager packageManager) {
        Intent follow = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + RALDENO_FACEBOOK_PAGE));
        List<ResolveInfo> acts = packageManager.queryIntentActivities(follow, PackageManager.MATCH_DEFAULT_ONLY);
        if (acts.size() == 0) {
            follow.setData(Uri.parse("https://www.facebook.com/" + RALDENO_FACEBOOK_PAGE));
        }
        return follow;
    }
}
