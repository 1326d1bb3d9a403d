// Stand-in for Branch (deep links and referral): getShortUrl builds a raldeno:// link from its parameters,
// initSession reads such a link from the intent's data back into them. The first link ever read is kept on the device.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Branch {

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private final SharedPreferences prefs;
    private String latestParams = "{}";

    private Branch(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("branch_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch(context);
        }
        return instance;
    }

    /** Null until getAutoInstance has created the instance. */
    public static synchronized Branch getInstance() {
        return instance;
    }

    public void getShortUrl(JSONObject params, BranchLinkCreateListener listener) {
        // The link is built locally and handed to the listener before this returns, unlike Branch,
        // which asks its server for a short link and answers asynchronously.
        Uri.Builder link = new Uri.Builder().scheme("raldeno").authority("open");
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            link.appendQueryParameter(key, String.valueOf(params.opt(key)));
        }
        listener.onLinkCreate(link.build().toString(), null);
    }

    public boolean initSession(BranchReferralInitListener listener, Uri data, Activity activity) {
        JSONObject params = new JSONObject();
        // Params come only from the raldeno link's query here, with no server call, and the
        // listener runs before return; a digit string such as "42" becomes the Long 42.
        if (data != null && "raldeno".equals(data.getScheme()) && data.isHierarchical()) {
            try {
                for (String key : data.getQueryParameterNames()) {
                    String value = data.getQueryParameter(key);
                    params.put(key, value.matches("-?\\d{1,18}") ? (Object) Long.valueOf(value) : value);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (params.length() > 0) {
                synchronized (this) {
                    latestParams = params.toString();
                    if (!prefs.contains("first_params")) {
                        prefs.edit().putString("first_params", latestParams).apply();
                    }
                }
            }
        }
        listener.onInitFinished(params, null);
        return true;
    }

    public synchronized JSONObject getFirstReferringParams() {
        return parse(prefs.getString("first_params", "{}"));
    }

    public synchronized JSONObject getLatestReferringParams() {
        return parse(latestParams);
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
