/*
 * Checks the main screen's channels against a running test server by comparing each list on screen
 * with the server's own answer. Those answers are fetched with the logged-in user's token and the
 * same filters. pickFilter, pullToRefresh and footer clicks drive the screen, and listShows and
 * row read the lists back. One test restarts the server with a seed that has no campaigns or
 * adverts. Another stops the server to check the error shown on the winner details screen.
 */
package com.raldeno.android.fragments;

import static com.raldeno.android.activities.MainScreenTest.list;
import static com.raldeno.android.activities.MainScreenTest.swipeLeft;
import static com.raldeno.android.activities.MainScreenTest.waitForTickets;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.activities.Profile;
import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.activities.SplashScreen;
import com.raldeno.android.activities.WebsiteInApp;
import com.raldeno.android.activities.WinnerSelected;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserProfile;
import com.raldeno.server.RaldenoServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The channels of the main screen: tickets with their filters, wins and favourites, winners. */
public class ChannelsTest extends ServerTest {

    @Test
    public void eachTicketFilterShowsTheServersAnswerForIt() throws Exception {
        // the device is at Vienna's Stephansplatz
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.2085);
        here.setLongitude(16.3731);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        anonymous();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ListView tickets = list(main, 0);
        // The server's default list is fetched separately, as the expected contents of the tickets
        // list.
        JsonArray all = serverTickets("DEFAULT");
        waitFor("tickets", () -> listShows(tickets, all, "campaignHeadline"));

        // Each pair is the filter's label in the menu and the filter name the server takes.
        for (String[] filter : new String[][]{{"Newest", "START_DATE"}, {"Online", "ONLINE"}, {"Nearby", "NEARBY"}}) {
            pickFilter(main, filter[0]);
            JsonArray answer = serverTickets(filter[1]);
            waitFor(filter[1] + " tickets", () -> listShows(tickets, answer, "campaignHeadline"));
        }
        // scrolled to the first ticket, nearby names its distance
        tickets.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nearby <0.0 km", ((TextView) main.findViewById(R.id.filter_tw_valueSelected2)).getText().toString());
        // Popular brings back the default list.
        pickFilter(main, "Popular");
        waitFor("tickets", () -> listShows(tickets, all, "campaignHeadline"));

        // an anonymous user has no wins: swiping there shows the empty channel with the sign-up hint
        swipeLeft(main.findViewById(R.id.viewPager));
        // Pager position 1 is the wins page.
        View empty = main.findFragmentByPosition(1).getView().findViewById(R.id.channel_es_empty);
        waitFor("empty wins", () -> empty.isShown() && shows(empty, "Nothing here yet"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyScreen_tw_anonymous).getVisibility());
    }

    @Test
    public void noLocationNoNetworkAndNoTicketsShowTheirEmptyScreens() throws Exception {
        // a server without campaigns or adverts
        server.stop();
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        seed.add("campaigns", new JsonArray());
        seed.add("adverts", new JsonArray());
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), seed.toString());
        // The raldeno.seed property is set only while the server starts and is cleared in finally,
        // so servers started later do not pick up the emptied seed.
        System.setProperty("raldeno.seed", file.getPath());
        try {
            // Port 0 lets the server take a free port, so the app is pointed at the new base URL
            // through raldeno.endpoint.
            server = RaldenoServer.start(0);
        } finally {
            System.clearProperty("raldeno.seed");
        }
        System.setProperty("raldeno.endpoint", server.baseUrl());

        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ListView tickets = list(main, 0);
        View empty = main.findFragmentByPosition(0).getView().findViewById(R.id.channel_es_empty);
        waitFor("no tickets", () -> empty.isShown() && shows(empty, "There are no tickets for you right now"));
        // A logged-in user does not get the sign-up hint on the empty screen.
        assertEquals(View.GONE, empty.findViewById(R.id.emptyScreen_tw_anonymous).getVisibility());

        pickFilter(main, "Nearby");
        // Nearby with no known location shows the location-unknown text instead of tickets.
        waitFor("location unknown", () -> shows(empty, "Location unknown"));

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as disconnected Wi-Fi before the list is pulled.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        pullToRefresh(main.findFragmentByPosition(0).getView().findViewById(R.id.raldenoChannel_lw_ticketsList));
        waitFor("no internet", () -> shows(empty, "No internet"));
        // Only the two header rows remain, so the count minus 2 is 0.
        assertEquals(0, tickets.getAdapter().getCount() - 2);
    }

    @Test
    public void pullingTheTicketListShowsTheServersNewList() throws Exception {
        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitForTickets(main);
        ListView tickets = list(main, 0);
        // the like advert gets done elsewhere: the pulled list no longer has it
        serverPost("/users/1/socialLike.json", "{\"token\":\"demo-token\",\"advertId\":1}");
        JsonArray answer = serverTickets("DEFAULT");
        pullToRefresh(main.findFragmentByPosition(0).getView().findViewById(R.id.raldenoChannel_lw_ticketsList));
        waitFor("reloaded tickets", () -> listShows(tickets, answer, "campaignHeadline"));
        assertFalse(shows(tickets, "Like us on Facebook"));
    }

    @Test
    public void socialCardsOpenTheirTargetsAndEarnTheirNuts() throws Exception {
        logInNutsCollected("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ListView tickets = list(main, 0);
        JsonArray all = serverTickets("DEFAULT");
        waitFor("tickets", () -> listShows(tickets, all, "campaignHeadline"));

        // Each card is tapped in turn and the activity it starts is checked.
        tapTicket(tickets, all, "Visit our partner"); // a link, opened in the app
        assertEquals(WebsiteInApp.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapTicket(tickets, all, "Try our chat app"); // an app, opened in the store
        assertEquals("https://play.google.com/store/apps/details?id=com.example.chat", shadowOf(main).getNextStartedActivity().getDataString());
        tapTicket(tickets, all, "Rate the app");
        assertEquals("market://details?id=com.raldeno.android", shadowOf(main).getNextStartedActivity().getDataString());
        // the offer walls' stand-ins have no offer: nothing opens
        tapTicket(tickets, all, "Earn nuts with offers");
        tapTicket(tickets, all, "Deals for nuts");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // 125 and the adverts' 5 + 15 + 5
        waitFor("awards", () -> nuts(1, "demo-token") == 150);
    }

    private static void tapTicket(ListView tickets, JsonArray all, String headline) {
        // Searches the server's list for the headline; list position p shows server item p - 2. An
        // unknown headline runs past the end of the array and fails.
        int position = 2;
        while (!headline.equals(all.get(position - 2).getAsJsonObject().get("campaignHeadline").getAsString())) {
            position++;
        }
        // The position is also passed as the item id.
        tickets.performItemClick(tickets.getAdapter().getView(position, null, tickets), position, position);
    }

    @Test
    public void aTokenTheServerDoesNotKnowClearsTheUserAndRestartsTheApp() throws Exception {
        UserProfile profile = logIn("demo@example.com");
        User stale = new User();
        // A user with a real id but a token the server does not know is stored as the logged-in
        // user.
        stale.setUserId(profile.getId());
        stale.setToken("stale-token");
        RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
        UserHelper.loginUser(stale, app, app);
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        // The screen finishes and starts the splash screen, and the stored user is cleared both in
        // the application and in UserHelper.
        waitFor("restart", main::isFinishing);
        assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getCurrentUser());
        assertNull(UserHelper.getUser(app));
    }

    @Test
    public void winsAndFavouritesFollowTheirFiltersAndTheStar() throws Exception {
        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitForTickets(main);
        main.findViewById(R.id.footerView_iw_wins).performClick();
        // Pager position 1 holds the wins list, and position 2 below holds favourites.
        ListView wins = list(main, 1);
        JsonArray running = serverWins("RUNNING", false);
        waitFor("running wins", () -> listShows(wins, running, "productTitle"));
        pickFilter(main, "Redeemed");
        JsonArray redeemed = serverWins("REDEEMED", false);
        waitFor("redeemed wins", () -> listShows(wins, redeemed, "productTitle"));
        pickFilter(main, "Running");
        // row() may scroll the list, so the wait needs both the full list and the cinema row on
        // screen.
        waitFor("running wins", () -> listShows(wins, running, "productTitle") && row(wins, "Cinema ticket") != null);

        // starring the cinema ticket (win 7) on the wins page makes it a favourite
        row(wins, "Cinema ticket").findViewById(R.id.ticketView_iw_favorite).performClick();
        // Matches the serialized JSON; the trailing comma keeps the check from matching a longer
        // id such as 70.
        waitFor("favourite on the server", () -> serverWins("RUNNING", true).toString().contains("\"winId\":7,"));

        main.findViewById(R.id.footerView_iw_favorites).performClick();
        ListView favourites = list(main, 2);
        JsonArray starred = serverWins("RUNNING", true);
        waitFor("favourites", () -> listShows(favourites, starred, "productTitle") && row(favourites, "Cinema ticket") != null);
        // unstarring it on the favourites page takes it off the list
        row(favourites, "Cinema ticket").findViewById(R.id.ticketView_iw_favorite).performClick();
        // Unstarring removes one row: for example, 3 starred wins leave 3 header-free rows minus
        // 1, which is 2.
        waitFor("favourites without it", () -> favourites.getAdapter().getCount() - 2 == starred.size() - 1);
        assertTrue(listShows(favourites, serverWins("RUNNING", true), "productTitle"));
    }

    @Test
    public void winnersPageOpensAWinnersDetailsAndAWinnersProfile() throws Exception {
        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitForTickets(main);
        ListView tickets = list(main, 0);
        main.findViewById(R.id.footerView_iw_winners).performClick();
        // Pager position 3 is the winners page.
        ListView winners = ((PullToRefreshListView) main.findFragmentByPosition(3).getView()
                .findViewById(R.id.winnersChannel_lw_winnersList)).getRefreshableView();
        JsonArray rows = serverGet("/winners.json?token=demo-token&userId=1").getAsJsonArray();
        waitFor("winners", () -> listShows(winners, rows, "headline") && row(winners, "Voucher 10 EUR") != null);
        // rows built anew, as a scrolling list builds them, start no further image loaders
        long loaders = picassoThreads();
        assertTrue(listShows(winners, rows, "headline") && listShows(tickets, serverTickets("DEFAULT"), "campaignHeadline"));
        assertEquals(loaders, picassoThreads());
        View voucher = row(winners, "Voucher 10 EUR");

        // the voucher's first winner is the friend, who won it last
        voucher.findViewById(R.id.winnerView_iw_winnerImage).performClick();
        Profile profile = next(main, Profile.class);
        waitFor("friend's profile", () -> shows(profile.findViewById(R.id.profile_pw_profile), "friend"));

        // Clicking the voucher row with its position opens the winner details; the id passed is 0.
        winners.performItemClick(voucher, winners.getPositionForView(voucher), 0);
        WinnerSelected details = next(main, WinnerSelected.class);
        waitFor("winner details", () -> details.findViewById(R.id.winnerSelected_sw_body).isShown());
        assertTrue(shows(details.findViewById(R.id.winnerSelected_sw_body), "Voucher 10 EUR"));
        assertTrue(shows(details.findViewById(R.id.winnerSelected_sw_body), "Ten euros off in the online shop."));

        // with the server gone the details show its error in place of the spinner
        server.stop();
        // A WinnerSelected screen built with no extras and no server shows the no-server text, and
        // its refresh spinner is not shown.
        WinnerSelected offline = Robolectric.buildActivity(WinnerSelected.class).setup().get();
        waitFor("error", () -> shows(offline.getWindow().getDecorView(), offline.getString(R.string.noServerTitlePopup)));
        assertFalse(offline.findViewById(R.id.winnerSelected_rw_refreshIndicator).findViewById(R.id.refreshVIew_rl_background).isShown());
    }

    private static long picassoThreads() {
        // Counts the live threads with that exact name.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    /**
     * Sends the same coordinates as the location set in
     * eachTicketFilterShowsTheServersAnswerForIt, for every filter.
     */
    private JsonArray serverTickets(String filter) throws IOException {
        User user = UserHelper.getUser(RuntimeEnvironment.getApplication());
        return serverGet("/tickets.json?token=" + user.getToken() + "&userId=" + user.getUserId() + "&ticketFilter=" + filter
                + "&lat=48.2085&lng=16.3731").getAsJsonArray();
    }

    private JsonArray serverWins(String filter, boolean favourites) {
        User user = UserHelper.getUser(RuntimeEnvironment.getApplication());
        try {
            // The favourites parameter is added only when asked for; otherwise the server returns
            // the plain wins list.
            return serverGet("/wins.json?token=" + user.getToken() + "&userId=" + user.getUserId() + "&ticketFilter=" + filter
                    + (favourites ? "&favourites=true" : "")).getAsJsonArray();
        } catch (IOException e) {
            // Rethrown unchecked so this can be used inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the list's rows (after its two header rows) show the server's items in its order. */
    private static boolean listShows(ListView list, JsonArray items, String field) {
        // No adapter yet, or a count that differs from the server's once the 2 header rows are
        // left out, means the list is not ready and gives false.
        if (list.getAdapter() == null || list.getAdapter().getCount() - 2 != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Item i is compared with position i + 2, and each row is built fresh with no view to
            // reuse.
            if (!shows(list.getAdapter().getView(i + 2, null, list), items.get(i).getAsJsonObject().get(field).getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** The row on screen that shows the text, scrolling the list to it; null when none does. */
    private static View row(ListView list, String text) {
        // Checks the rows now on screen, then moves the selection one position further and idles
        // so the list lays out the new rows. This repeats at most once per list position.
        for (int position = 0; position < list.getCount(); position++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** A finger pulling the list down past the threshold and letting go. */
    private static void pullToRefresh(View view) {
        long down = SystemClock.uptimeMillis();
        // The pull is 300 dp turned into pixels by the screen density; at density 2 that is 600
        // px.
        float x = view.getWidth() / 2f, distance = 300 * view.getResources().getDisplayMetrics().density;
        // Touches down 10 px from the top, moves in four steps 20 ms apart, each a quarter of the
        // distance, and lifts at 100 ms at the full distance.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 10 + distance * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, 10 + distance, 0));
    }

    /** Opens the header's filter list and picks the entry. */
    private static void pickFilter(MainScreen main, String entry) {
        View filter = main.findViewById(R.id.header_fw_filterView);
        main.findViewById(R.id.filter_rl_top).performClick();
        ListView entries = filter.findViewById(R.id.filter_lw_select);
        // The entry rows exist only after the filter list has been opened and laid out.
        waitFor("filter list", () -> entries.getChildCount() > 0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (shows(entries.getChildAt(i), entry)) {
                entries.getChildAt(i).findViewById(R.id.filter_rl_rowHolder).performClick();
                // After a pick, the method waits for the selector to close before returning, so
                // the next step sees the new filter.
                waitFor("filter list closed", () -> !filter.findViewById(R.id.filter_rl_selector).isShown());
                return;
            }
        }
        // No visible entry shows the label, so the test fails with the name of the missing filter.
        throw new AssertionError("no filter " + entry);
    }
}
