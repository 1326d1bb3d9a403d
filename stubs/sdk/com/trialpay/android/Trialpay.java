// Stand-in for the Trialpay SDK (offer wall): keeps the sid and makes events that only log.
package com.trialpay.android;

import android.app.Activity;

public class Trialpay {

    private static String sid = "";

    public static void initApp(Activity activity, String appKey) {
    }

    public static synchronized void setSid(String newSid) {
        sid = newSid;
    }

    /** The sid set last; empty when none is set. */
    public static synchronized String getSid() {
        return sid;
    }

    public static TrialpayEvent createEvent(String name) {
        return new TrialpayEvent(name);
    }
}
