/*
 * Drives push delivery, push registration, gift deep links and the install referrer under
 * Robolectric, against the server reached through ServerTest's serverGet. The push helper
 * broadcasts a GCM receive intent, idles the main looper so the receiver runs, checks that
 * GcmIntentService was the service started, then runs that service by hand and reads back
 * notification 0. App work that finishes later is awaited with waitFor conditions before the
 * server or UI is checked.
 */
package com.raldeno.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.adjust.sdk.Adjust;
import com.google.gson.JsonArray;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.activities.SplashScreen;
import com.raldeno.android.helpers.UserHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Push messages, push registration, gift deep links and the install referrer (jobs J2, J3, J7, J8). */
public class PushAndLinksTest extends ServerTest {

    /**
     * One application instance sends the broadcasts and is inspected through its shadow for
     * started services and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** GCM delivers a message: the receiver starts the service, which posts the notification. */
    private Notification push(String data) {
        // The action and category match what the app's GCM receiver listens for, and the JSON
        // message travels in the "data" extra.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.raldeno.android")
                .putExtra("data", data));
        // Broadcasts are delivered on the main looper, so it must be idled before any started
        // service is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start and does not run it, so the service is built
        // and its onHandleIntent is called with the same intent.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Every push is read from notification id 0, so the later pushes in a test must replace
        // the earlier one for their text to be seen.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    @Test
    public void pushNotificationOpensTheNotificationsPage() throws Exception {
        logIn("demo@example.com");
        // The encoded form is URL-encoded: '+' decodes to a space and %21 to '!', giving "You won
        // a goody!".
        Notification notification = push("{\"messageEncoded\":\"You+won+a+goody%21\"}");
        assertEquals("raldeno", shadowOf(notification).getContentTitle().toString());
        assertEquals("You won a goody!", shadowOf(notification).getContentText().toString());

        // The activity is started from the intent saved in the notification's PendingIntent, as a
        // tap on the notification would start it.
        MainScreen main = Robolectric.buildActivity(MainScreen.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Page index 5 of the main pager is taken to be the notifications page.
        waitFor("the notifications page", () -> pager.getCurrentItem() == 5);

        // a message sent without its encoded form shows the plain text
        assertEquals("Hello", shadowOf(push("{\"message\":\"Hello\"}")).getContentText().toString());
        // and so does one whose encoded form is broken
        assertEquals("50% off", shadowOf(push("{\"messageEncoded\":\"50%+off\",\"message\":\"50% off\"}")).getContentText().toString());
    }

    @Test
    public void firstStartRegistersTheDeviceForPushOnTheServer() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor("the anonymous user", () -> UserHelper.getUser(splash) != null);
        // Profile URL built from the anonymous user's id and token, reused for both server reads
        // below.
        String profile = "/users/" + UserHelper.getUser(splash).getUserId() + ".json?token=" + UserHelper.getUser(splash).getToken();
        waitFor("the push id on the server", () -> {
            try {
                return serverGet(profile).getAsJsonObject().has("gcmId");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // An empty default means a missing stored id fails the "gcm-" prefix check.
        String stored = splash.getSharedPreferences("BaseActivity", Context.MODE_PRIVATE).getString("registration_id_new", "");
        assertEquals(stored, serverGet(profile).getAsJsonObject().get("gcmId").getAsString());
        assertTrue(stored.startsWith("gcm-"));
    }

    @Test
    public void giftLinkOpenedByAnotherUserMovesTheWinToThem() throws Exception {
        // User 1 (demo) asks the server for the gift token of win 1; then friend logs in and opens
        // the link.
        String token = serverGet("/wins/1/giftToken.json?userId=1&token=demo-token").getAsString();
        logIn("friend@example.com");
        // Deep link carrying winId, giftToken and type GIFT_LINK, delivered to SplashScreen as an
        // ACTION_VIEW intent.
        Uri link = Uri.parse("raldeno://open?winId=1&giftToken=" + token + "&type=GIFT_LINK");
        Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        // The friend's win list, filtered to win 1, uses the same target dimensions as demo's
        // query below.
        String friendsWin = "/wins.json?token=friend-token&userId=2&targetDim1=470&targetDim2=320&winId=1";
        waitFor("the claimed win", () -> {
            try {
                return serverGet(friendsWin).getAsJsonArray().size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        JsonArray demosWins = serverGet("/wins.json?token=demo-token&userId=1&targetDim1=470&targetDim2=320&winId=1").getAsJsonArray();
        // An empty list for demo shows that the win was moved to the friend, not copied.
        assertEquals(0, demosWins.size());
    }

    @Test
    public void installReferrerReachesAdjust() {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        // The referrer receiver only runs once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=friend", Adjust.getReferrer());
    }
}
