/*
 * Runs the ticket screens end to end against the test server. It covers opening a campaign from
 * the channel list or by id, the popups for tickets that cannot be scratched, scratching to a win
 * or a loss, and Facebook sharing with its nut award. Native graphics mode and the
 * ShadowScratchSurfaceView shadow give ScratchView a surface and a bitmap to draw into, so
 * scratching can be driven by touch events and read back as pixels. Tests that need a fixed draw
 * call seedDraw first. The @After method clears that seed property and the Facebook identity, so
 * neither carries into the next test.
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.models.ScratchDetails;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.util.UIThread;
import com.raldeno.android.views.ScratchView;
import com.raldeno.server.RaldenoServer;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/** Ticket details, scratching and sharing, started from the ticket channel or a link (jobs J4, J6-J8). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TicketScratchTest extends ServerTest {

    /** A SurfaceView with a surface to draw on, as on a device (Robolectric's has none), for the ScratchView. */
    @Implements(SurfaceView.class)
    public static class ShadowScratchSurfaceView extends ShadowSurfaceView {
        /** What the view drew last. */
        final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        /**
         * Every lockCanvas call returns a new canvas over the same screen bitmap, whatever dirty
         * rectangle is asked for, so each frame lands in screen for tests to read.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            // A surface that always reports valid, so code that checks isValid before drawing goes
            // ahead.
            private final Surface surface = new Surface() {
                @Override
                public boolean isValid() {
                    return true;
                }
            };

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(screen);
            }

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * While the shadow is configured, every SurfaceView gets this holder. Each view has its
         * own shadow instance, so each has its own holder and bitmap.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * The Robolectric application, cast to the app's own class, used to build intents and to set
     * the selected ticket directly.
     */
    private final RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();

    @After
    public void resetStandIns() {
        // Clears the seed property set by seedDraw, so a later server start does not reuse a fixed
        // draw.
        System.clearProperty("raldeno.seed.random");
        LoginManager.setIdentity(null);
    }

    private void loginAnonymous() throws IOException {
        // Creates an anonymous user on the server. Its full record is fetched with the returned
        // token and stored as the app's user. userId is joined into the URL as a JSON element,
        // which prints a number as plain digits.
        JsonObject user = serverPost("/users/anonymous.json", "{}").getAsJsonObject();
        storeUser(serverGet("/users/" + user.get("userId") + ".json?token=" + user.get("token").getAsString()), true);
    }

    /** Restarts the server stand-in with a repeatable scratch draw. */
    private void seedDraw(long seed) throws IOException {
        // The old server is stopped first. The seed is set before the new start so the new server
        // can read it.
        server.stop();
        System.setProperty("raldeno.seed.random", String.valueOf(seed));
        // Port 0 starts the server on a free port, so the endpoint property is updated to the new
        // base URL. Without that, the app would keep calling the stopped server.
        server = RaldenoServer.start(0);
        System.setProperty("raldeno.endpoint", server.baseUrl());
    }

    /** Opens MainScreen and taps the ticket with that headline. */
    private RaldenoSelected openFromChannel(String headline) {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.raldenoChannel_lw_ticketsList)).getRefreshableView();
        // The search starts at adapter position 2, so the wait needs more than two entries before
        // any ticket row can be found.
        waitFor("tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, headline)) {
                // The row index is passed as both the position and the id.
                list.performItemClick(row, i, i);
                return details(next(main, RaldenoSelected.class));
            }
        }
        throw new AssertionError("no ticket " + headline);
    }

    /** Opens the campaign as a notification or link does, by its id. */
    private RaldenoSelected openCampaign(long campaignId) {
        // Only the ticket id extra is set. Callers wrap the result in details() before they read
        // the screen, except where the load is expected to fail.
        Intent intent = new Intent(app, RaldenoSelected.class).putExtra(RaldenoSelected.KEY_TICKET_ID, campaignId);
        return Robolectric.buildActivity(RaldenoSelected.class, intent).setup().get();
    }

    /** Waits for the details and the header's nut count. */
    private static RaldenoSelected details(RaldenoSelected selected) {
        View body = selected.findViewById(R.id.raldenoSelected_sw_body);
        // The body turns visible with the ticket, but the header nut count fills in on its own.
        // Waiting for both gives later checks a loaded header.
        waitFor("details", () -> body.getVisibility() == View.VISIBLE && !text(selected, R.id.header_tw_nutCount).isEmpty());
        return selected;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForText(Activity activity, String text) {
        // Waits until the text appears anywhere in the decor view, popups included.
        waitFor(text, () -> shows(activity.getWindow().getDecorView(), text));
    }

    /** Wipes a finger across the whole ticket, row by row. */
    private static void scratch(View ticket) {
        // All events share one timestamp. Rows start at y 10 and step 30. Each row is a down at x
        // 0, moves every 10 pixels up to the full width, and an up at the right edge. For a 320 by
        // 470 view that makes 16 rows of 33 moves.
        long t = SystemClock.uptimeMillis();
        for (int y = 10; y < ticket.getHeight(); y += 30) {
            ticket.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            for (int x = 0; x <= ticket.getWidth(); x += 10) {
                ticket.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            ticket.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, ticket.getWidth(), y, 0));
        }
    }

    /** A scratch view on its own, sized as ScratchActivity sizes it here, for the server's scratch answer. */
    private static ScratchView scratchView(JsonObject answer, ScratchView.NewScratchedAreaListener listener) {
        // A bare Activity hosts the view, and the view is never added to a layout. activate gets
        // 320 by 470, the sizes the tests also send to the server as targetDim2 and targetDim1.
        // The listener may be null.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScratchView view = new ScratchView(activity, null);
        view.activate(activity, 320, 470);
        view.setScratchDetails(new Gson().fromJson(answer, ScratchDetails.class));
        view.setScratchedAreaListener(listener);
        return view;
    }

    private static boolean drawing() {
        // True while any live thread is a UIThread. The tests use this to see whether ScratchView
        // is still drawing.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread instanceof UIThread);
    }

    private ScratchActivity scratchTicket(RaldenoSelected selected) {
        // Starting a scratch must finish the details screen. Every scratch test checks this here.
        selected.findViewById(R.id.raldenoSelected_rl_mainButton).performClick();
        ScratchActivity scratching = next(selected, ScratchActivity.class);
        assertTrue(selected.isFinishing());
        return scratching;
    }

    @Test
    public void ticketDetailsShowTheCampaignAndOpenTheCompanyWebsite() throws Exception {
        logInNutsCollected("demo@example.com");
        RaldenoSelected selected = openFromChannel("Shop voucher");
        View screen = selected.getWindow().getDecorView();
        assertTrue(shows(screen, "Voucher 10 EUR"));
        assertTrue(shows(screen, "E-book"));
        assertTrue(shows(screen, "Nutshop keeps your data only to hand out the prizes."));
        assertTrue(shows(screen, "Nutshop GmbH\nHauptstrasse 1"));
        assertEquals("Scratch", text(selected, R.id.raldenoSelected_tw_buttonText));
        // This campaign costs 10 nuts, shown next to the Scratch button.
        assertEquals("10", text(selected, R.id.raldenoSelected_tw_nutsCount));

        selected.findViewById(R.id.companyInfo_cb_website).performClick();
        WebsiteInApp website = next(selected, WebsiteInApp.class);
        WebView page = (WebView) website.findViewById(R.id.websiteInApp_wv_web);
        // The company website opens inside the app's own WebView rather than an external browser.
        assertEquals("https://nutshop.example", shadowOf(page).getLastLoadedUrl());
        assertTrue(shows(website.getWindow().getDecorView(), "Raldeno"));
    }

    @Test
    public void ticketsWithoutEnoughNutsOfferNutsOrSignUp() throws Exception {
        logInNutsCollected("demo@example.com");
        // Campaign 3 costs more nuts than the demo user holds, so the main button offers nuts
        // instead of a scratch.
        RaldenoSelected big = details(openCampaign(3));
        assertEquals("Not enough nuts", text(big, R.id.raldenoSelected_tw_buttonText));
        big.findViewById(R.id.raldenoSelected_rl_mainButton).performClick();
        waitForText(big, "You need 375 more nuts"); // 500 needed, 120 + 5 daily held
        big.findViewById(R.id.popupView_rl_rightButton).performClick();
        assertEquals(19, shadowOf(big).getResultCode()); // MainScreen opens Nuss Plus
        assertTrue(big.isFinishing());

        loginAnonymous();
        RaldenoSelected anonymous = details(openCampaign(3));
        // the header first shows the count the app held for the last user
        waitFor("anonymous nuts", () -> text(anonymous, R.id.header_tw_nutCount).equals("25"));
        anonymous.findViewById(R.id.raldenoSelected_rl_mainButton).performClick();
        // 475 is 500 needed minus the 25 the anonymous user holds. For an anonymous user the popup
        // offers sign-up.
        waitForText(anonymous, "You need 475 more nuts for this ticket. Sign up");
        anonymous.findViewById(R.id.popupView_rl_rightButton).performClick();
        assertEquals(20, shadowOf(anonymous).getResultCode()); // MainScreen opens the login
    }

    @Test
    public void lockedTicketsShowTheirPopups() throws Exception {
        // the daily ticket, scratched today, waits until tomorrow
        logInNutsCollected("demo@example.com");
        // Scratching the daily ticket through the server alone uses up today's ticket, so the app
        // then shows it as locked until tomorrow.
        serverGet("/tickets/scratch.json?token=demo-token&userId=1&campaignId=1");
        RaldenoSelected daily = details(openCampaign(1));
        assertEquals("Tomorrow", text(daily, R.id.raldenoSelected_tw_buttonText));
        daily.findViewById(R.id.raldenoSelected_rl_mainButton).performClick();
        waitForText(daily, "This ticket can be scratched again soon.");

        // a user who invited nobody shares an unlock link for the invite ticket
        logInNutsCollected("friend@example.com");
        RaldenoSelected invite = details(openCampaign(5));
        invite.findViewById(R.id.raldenoSelected_rl_mainButton).performClick();
        waitForText(invite, "Invite a friend to unlock this ticket.");
        invite.findViewById(R.id.popupView_rl_rightButton).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text names the ticket and holds an app link with the campaign, the sharing
        // user and the link type.
        assertTrue(text, text.startsWith("Help me unlock the ticket Friends only on Raldeno: raldeno://open?"));
        assertTrue(text, text.contains("campaignId=5") && text.contains("userId=2") && text.contains("type=UNLOCK_LINK"));

        // an anonymous user is asked to log in instead
        loginAnonymous();
        RaldenoSelected anonymous = details(openCampaign(5));
        anonymous.findViewById(R.id.raldenoSelected_rl_mainButton).performClick();
        waitForText(anonymous, "Invite a friend to unlock this ticket.");
        anonymous.findViewById(R.id.popupView_rl_rightButton).performClick();
        // For an anonymous user the right button starts the login in locked mode instead of a
        // share chooser.
        waitFor("the login", () -> shadowOf(anonymous).peekNextStartedActivity() != null);
        Intent login = shadowOf(anonymous).getNextStartedActivity();
        assertEquals(BlurredActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode(), login.getIntExtra("key_mode_start_blure", -1));
    }

    @Test
    public void aCampaignThatCannotLoadShowsTheError() throws Exception {
        logInNutsCollected("demo@example.com");
        // Stopping the server before the screen opens makes the details request fail. The error
        // popup must show, and the refresh indicator must not stay visible.
        server.stop();
        RaldenoSelected selected = openCampaign(2);
        waitForText(selected, selected.getString(R.string.noServerTitlePopup));
        assertFalse(selected.findViewById(R.id.raldenoSelected_rw_refreshIndicator).findViewById(R.id.refreshVIew_rl_background).isShown());
    }

    @Test
    @Config(shadows = ShadowScratchSurfaceView.class)
    public void soldOutTicketsShowNoTicketsLeft() throws Exception {
        logInNutsCollected("demo@example.com");
        RaldenoSelected gone = openCampaign(4); // the server answers 489, also to the retries
        waitForText(gone, "No tickets left");

        // the last ticket went while the details were open
        JsonElement cinema = serverGet("/tickets.json?token=demo-token&userId=1&targetDim1=470&targetDim2=320"
                + "&campaignId=4&ticketFilter=DEFAULT").getAsJsonArray().get(0);
        app.setTicketSelected(new Gson().fromJson(cinema, Ticket.class));
        ScratchActivity scratching = Robolectric.buildActivity(ScratchActivity.class).setup().get();
        waitForText(scratching, "No tickets left");
        // The left popup button closes the scratch screen.
        scratching.findViewById(R.id.popupView_rl_leftButton).performClick();
        assertTrue(scratching.isFinishing());
    }

    @Test
    @Config(shadows = ShadowScratchSurfaceView.class)
    public void scratchingAWinOpensItsWinScreen() throws Exception {
        seedDraw(31337); // the first draw wins the campaign's second prize
        logInNutsCollected("demo@example.com");
        ScratchActivity scratching = scratchTicket(openFromChannel("Coffee week"));
        View ticket = scratching.findViewById(R.id.scratch_nsw_scratch);
        // Each check scratches the whole ticket again, so the wait ends as soon as the activity
        // starts the next screen.
        waitFor("the win screen", () -> {
            scratch(ticket);
            return shadowOf(scratching).peekNextStartedActivity() != null;
        });
        assertTrue(shows(scratching.getWindow().getDecorView(), "Goody won!"));

        // The first running win on the server must be the prize just drawn. Its id is the one the
        // win screen was started with.
        JsonObject win = serverGet("/wins.json?token=demo-token&userId=1&targetDim1=470&targetDim2=320&ticketFilter=RUNNING")
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Smoothie", win.get("productTitle").getAsString());
        Intent winScreen = shadowOf(scratching).peekNextStartedActivity();
        assertEquals(win.get("winId").getAsLong(), winScreen.getLongExtra(WinSelected.KEY_WIN_ID, 0));
        WinSelected winSelected = next(scratching, WinSelected.class);
        waitForText(winSelected, "A fresh smoothie.");
    }

    @Test
    @Config(shadows = ShadowScratchSurfaceView.class)
    public void anAnonymousWinnerIsOfferedToSaveTheGoody() throws Exception {
        seedDraw(31337);
        loginAnonymous();
        // The same seed gives a win for an anonymous user on campaign 1.
        ScratchActivity scratching = scratchTicket(details(openCampaign(1)));
        View ticket = scratching.findViewById(R.id.scratch_nsw_scratch);
        waitFor("the win screen", () -> {
            scratch(ticket);
            return shadowOf(scratching).peekNextStartedActivity() != null;
        });
        WinSelected winSelected = next(scratching, WinSelected.class);
        // With no tap, the win screen for an anonymous user starts the login in win-claim mode so
        // the goody can be saved.
        waitFor("the claim", () -> shadowOf(winSelected).peekNextStartedActivity() != null);
        Intent claim = shadowOf(winSelected).getNextStartedActivity();
        assertEquals(BlurredActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals(LoginSignupFlow.WIN_CLAIM_MODE.getLoginSignupMode(), claim.getIntExtra("key_mode_start_blure", -1));
    }

    @Test
    @Config(shadows = ShadowScratchSurfaceView.class)
    public void scratchingALossChargesTheNutsAndOffersToBuy() throws Exception {
        seedDraw(100); // the first draw loses, with no nuts back
        logInNutsCollected("demo@example.com");
        ScratchActivity scratching = scratchTicket(details(openCampaign(2)));
        View ticket = scratching.findViewById(R.id.scratch_nsw_scratch);
        View buyNow = scratching.findViewById(R.id.scratch_by_buyNow);
        // The buy-now offer appears only after the loss is uncovered, so scratching repeats until
        // it is visible.
        waitFor("the buy-now offer", () -> {
            scratch(ticket);
            return buyNow.getVisibility() == View.VISIBLE;
        });
        assertTrue(shows(scratching.getWindow().getDecorView(), "Not this time"));
        assertTrue(shows(buyNow, "Get the voucher in the shop."));
        assertEquals(115, nuts(1, "demo-token")); // 125 - 10

        // The right button opens the shop page in the app and finishes the scratch screen.
        buyNow.findViewById(R.id.buyNow_rl_rightButton).performClick();
        WebsiteInApp shop = next(scratching, WebsiteInApp.class);
        assertEquals("https://shop.example/nutshop", shadowOf((WebView) shop.findViewById(R.id.websiteInApp_wv_web)).getLastLoadedUrl());
        assertTrue(scratching.isFinishing());
    }

    @Test
    @Config(shadows = ShadowScratchSurfaceView.class)
    public void anUprightTicketScratchesDownToItsFootAndStopsDrawingBeforeItsImagesGo() throws Exception {
        seedDraw(100);
        logInNutsCollected("demo@example.com");
        // Fetches a scratch answer straight from the server, so the view can be built without
        // ScratchActivity.
        JsonObject answer = serverGet("/tickets/scratch.json?token=demo-token&userId=1&campaignId=2").getAsJsonObject();
        answer.addProperty("orientation", "PORTRAIT"); // with no scratch areas: the whole ticket
        ScratchView ticket = scratchView(answer, null);
        Bitmap screen = ((ShadowScratchSurfaceView) Shadow.extract(ticket)).screen;
        long t = SystemClock.uptimeMillis();
        // Each check touches (160, 400), near the foot of the 470-high view, and compares that
        // pixel with (160, 10) at the top. A difference means the scratch reached that far down.
        waitFor("a hole near the foot", () -> {
            ticket.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 400, 0));
            return screen.getPixel(160, 400) != screen.getPixel(160, 10);
        });

        // remove must stop the drawing thread at once. Setting the same details again restarts it,
        // and surfaceDestroyed must stop it again.
        ticket.remove();
        assertFalse(drawing());
        ticket.setScratchDetails(ticket.getScratchDetails());
        waitFor("drawing again", TicketScratchTest::drawing);
        ticket.surfaceDestroyed(ticket.getHolder());
        assertFalse(drawing());
    }

    @Test
    @Config(shadows = ShadowScratchSurfaceView.class)
    public void aTicketWhoseImageDoesNotLoadEndsAtOnce() throws Exception {
        logInNutsCollected("demo@example.com");
        // Runs once for the cover image and once for the result image, so a failure of either one
        // ends the ticket.
        for (String image : new String[]{"scratchImage", "scratchResultImage"}) {
            JsonObject answer = serverGet("/tickets/scratch.json?token=demo-token&userId=1&campaignId=2").getAsJsonObject();
            JsonObject missing = answer.getAsJsonObject(image);
            missing.addProperty("url", missing.get("url").getAsString().replaceAll("\\?.*", "")); // the server has no such image
            // A one-element array lets the lambda set the flag. The listener being called counts
            // as the ticket ending.
            boolean[] ended = {false};
            scratchView(answer, () -> ended[0] = true);
            waitFor(image + " failed", () -> ended[0]);
        }
    }

    @Test
    public void sharingATicketAndAWinEarnsTheShareAwardOnce() throws Exception {
        logInNutsCollected("demo@example.com");
        RaldenoSelected selected = details(openCampaign(2));
        View share = selected.findViewById(R.id.raldenoSelected_fb_facebookShare);
        share.performClick(); // no Facebook identity: the share is cancelled
        assertTrue(shows(share, "Share on Facebook"));

        // With an identity set on LoginManager, the share goes through.
        LoginManager.setIdentity(new JSONObject("{\"id\":\"fb-demo\",\"first_name\":\"Dana\"}"));
        share.performClick();
        waitFor("the shared ticket", () -> shows(share, "Shared on Facebook"));
        assertEquals(130, nuts(1, "demo-token")); // 125 + 5
        share.performClick(); // posted again, no second award
        assertEquals(130, nuts(1, "demo-token"));

        // Opens win 1 by its notification extra, as a notification would.
        Intent intent = new Intent(app, WinSelected.class).putExtra(WinSelected.KEY_WIN_ID_NOTIFICATION, 1L);
        WinSelected win = Robolectric.buildActivity(WinSelected.class, intent).setup().get();
        View winShare = win.findViewById(R.id.winSelected_fb_share);
        waitForText(win, "Ten euros off in the online shop.");
        assertTrue(shows(winShare, "Share on Facebook"));
        winShare.performClick();
        waitFor("the shared win", () -> shows(winShare, "Shared on Facebook"));
        // 135 is 130 plus 5. Sharing a win earns its own award, separate from the ticket share's.
        assertEquals(135, nuts(1, "demo-token"));
    }
}
