/*
 * Covers two first starts. In the first, all permissions are granted; the test confirms on the
 * server that the user the splash stored is anonymous. It then compares the main screen's ticket
 * list with the server's own list: the same count after the two leading entries, the first
 * headline in the first ticket row, LIKE cards showing their social block and nut bonus, and every
 * social activity type present. In the second, phone-state permission is denied; the splash must
 * show its permission popup and store no user.
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.enums.SocialActivityType;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.User;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first start: SplashScreen creates an anonymous user on the server and opens the ticket channel. */
public class FirstStartTest extends ServerTest {

    @Test
    public void splashCreatesAnonymousUserAndMainScreenListsTheServersTickets() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor("MainScreen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());

        User user = UserHelper.getUser(splash);
        // The server is asked directly with the stored id and token, so the check does not rest on
        // what the app cached.
        JsonObject profile = serverGet("/users/" + user.getUserId() + ".json?token=" + user.getToken()).getAsJsonObject();
        assertTrue(profile.get("isAnonymous").getAsBoolean());

        MainScreen main = next(splash, MainScreen.class);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.raldenoChannel_lw_ticketsList)).getRefreshableView();
        waitFor("tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The server's own answer for this user is the reference the adapter is checked against.
        JsonArray tickets = serverGet("/tickets.json?token=" + user.getToken() + "&userId=" + user.getUserId()
                + "&targetDim1=800&targetDim2=480&cc=AT&ticketFilter=DEFAULT").getAsJsonArray();
        // Adapter positions 0 and 1 are not tickets, so server ticket i sits at position i + 2;
        // for example, 5 server tickets mean an adapter count of 7.
        assertEquals(tickets.size(), list.getAdapter().getCount() - 2);
        String headline = tickets.get(0).getAsJsonObject().get("campaignHeadline").getAsString();
        assertTrue(shows(list.getAdapter().getView(2, null, list), headline));
        Set<String> socialTypes = new HashSet<>();
        for (int i = 0; i < tickets.size(); i++) {
            JsonObject ticket = tickets.get(i).getAsJsonObject();
            // A ticket without the field counts as having no social type and adds nothing to the
            // set.
            String type = ticket.has("socialActivityType") ? ticket.get("socialActivityType").getAsString() : null;
            if (type != null) {
                socialTypes.add(type);
            }
            if ("LIKE".equals(type)) {
                View row = list.getAdapter().getView(i + 2, null, list);
                assertEquals(View.VISIBLE, row.findViewById(R.id.ticketView_rl_socialInfo).getVisibility());
                assertTrue(shows(row, main.getString(R.string.extraNuts, ticket.get("socialActivityNutsAward").getAsInt())));
            }
        }
        // every kind of social card is in the list
        assertEquals(SocialActivityType.values().length, socialTypes.size());
    }

    @Test
    public void deniedPhoneStateShowsThePermissionPopupAndCreatesNoUser() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash asks for the permission when it is created; the test checks the request code
        // and then delivers the denial itself through onRequestPermissionsResult with that same
        // code.
        assertEquals(100, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.getString(R.string.permissionDetailsPopupTitle)));
        // Two seconds of main-looper time let any delayed work run, so the null user below means
        // none was created, not that none was created yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(UserHelper.getUser(splash));
    }
}
