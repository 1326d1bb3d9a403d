// Stand-in for Adjust (event tracking): records the tracked event tokens and the install referrer, sends nothing.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    private static final List<String> trackedEvents = new ArrayList<>();
    private static AdjustConfig config;
    private static String referrer;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event.getEventToken());
    }

    /** Sessions are not tracked by this stand-in. */
    public static void onResume() {
    }

    public static void onPause() {
    }

    /** The tokens of the events tracked so far, oldest first. */
    public static synchronized List<String> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    static synchronized void setReferrer(String installReferrer) {
        referrer = installReferrer;
    }

    /** The install referrer received, or null. */
    public static synchronized String getReferrer() {
        return referrer;
    }
}
