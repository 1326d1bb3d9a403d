package com.raldeno.android.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raldeno.android.R;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.models.PushNotification;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    /**
     * NOTIFICATION_ID is not read in this class; sendNotification posts under id 0.
     */
    public static int NOTIFICATION_ID = 1;
    private static final String PUSH_CHANNEL = "raldeno_push";
    private NotificationManager mNotificationManager;
    String message;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're
             * not interested in, or that you don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Send errors are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // Deleted-message notices are ignored.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Regular GCM message: show it as a notification.
                System.out.println("GCM TEST " + extras.toString());

                Gson gson;
                // Only messages with a "data" extra produce a notification. Others are dropped,
                // but the wake lock below is still released.
                if (extras.containsKey("data")) {
                    message = extras.getString("data");
                    gson = new GsonBuilder().create();
                    PushNotification push = gson.fromJson(message, PushNotification.class);
                    // Gson returns null for null or empty JSON. An empty PushNotification is used
                    // instead, so sendNotification always gets an object.
                    if (push == null) {
                        push = new PushNotification();
                    }
                    sendNotification(push);
                    LogHelper.printInfoMsg("Push Received: " + extras.toString());
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Builds a notification that opens MainScreen in push start mode, with "raldeno" as the title.
     */
    private void sendNotification(PushNotification push) {

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, MainScreen.class);
        intent.putExtra(MainScreen.KEY_PUSH_START_MODE, true);
        // The push flag travels as the extra "key_push_start_mode" and the action
        // "raldenoPushAction".
        intent.setAction("raldenoPushAction");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each push; from Android 12 on it must also say whether it is mutable.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String msgDecodedString = "";
        try {
            // The encoded message is URL-decoded as UTF-8. The plain getMessage() text is used
            // when there is no encoded one, it holds a malformed escape, or that charset is
            // reported unsupported.
            msgDecodedString = push.getMessageEncoded() == null ? push.getMessage()
                    : URLDecoder.decode(push.getMessageEncoded(), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            msgDecodedString = push.getMessage();
        }

        NotificationCompat.Builder mBuilder;
        // From Lollipop on, small icons are drawn as a single-colour silhouette, so a separate
        // small icon and an accent colour are used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("raldeno")
                            .setContentText(msgDecodedString).setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else {
            // From Android 8 on, a notification is shown only in a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL, "raldeno",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            mBuilder =
                    new NotificationCompat.Builder(this, PUSH_CHANNEL)
                            .setSmallIcon(R.drawable.icon_push_small)
                            .setColor(getResources().getColor(R.color.green))
                            .setContentTitle("raldeno")
                            .setContentText(msgDecodedString).setAutoCancel(true)
                            .setContentIntent(contentIntent)
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }

        NotificationManager mNotMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new push replace the previous notification instead of
        // stacking.
        mNotMgr.notify(0, mBuilder.build());
    }
}
