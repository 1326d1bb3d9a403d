package com.raldeno.android.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM messages and hands them to {@code GcmIntentService}, holding a wake lock until the
 * service calls {@code completeWakefulIntent()}, and tells the open screens that a message came.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service gets the received intent itself, so it can read the message type and extras.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
        // An open main screen refreshes its notification badge, an open notifications page reloads.
        context.sendBroadcast(new Intent("refresh_notifications_count").setPackage(context.getPackageName()));
    }
}
