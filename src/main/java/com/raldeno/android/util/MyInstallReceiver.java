/*
 * Passes each broadcast it receives to a new AdjustReferrerReceiver, with the context and intent
 * unchanged.
 */
package com.raldeno.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;

public class MyInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        new AdjustReferrerReceiver().onReceive(context, intent);
    }
}
