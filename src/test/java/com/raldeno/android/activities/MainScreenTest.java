/*
 * Robolectric tests that run the MainScreen activity against the RaldenoServer held by the
 * ServerTest base class, checking pager navigation, header title and colour, login redirects,
 * popups, notifications and Nuss Plus codes. Each test first picks a user with logIn or anonymous
 * and only then builds the activity, because the screen reads that state during setup. Server
 * replies arrive asynchronously, so most checks poll a condition through waitFor. Fixed looper
 * idles are used only to show that something does not appear. The helpers at the end find pages,
 * lists, rows and popups (by the tags "Popup" and "animated_popup") and simulate swipes and link
 * taps; several of them are public.
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.UserProfile;
import com.raldeno.server.RaldenoServer;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen: footer tabs, swipes, header, back and the popups it shows by itself. */
public class MainScreenTest extends ServerTest {

    /**
     * Walks a logged-in user through the pager. Pages seen here: 0 is "Raldeno", 1 is "My goodies"
     * (blue header) and 2 is "Favourites" (orange header).
     */
    @Test
    public void registeredUserMovesBetweenPagesByFooterSwipeAndBack() throws Exception {
        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        TextView title = main.findViewById(R.id.header_tw_title);
        ImageView avatar = main.findViewById(R.id.profileImage_iw_image);
        TextView nuts = main.findViewById(R.id.header_tw_nutCount);
        // the header: the server's nut count (120 + today's daily nuts) and the profile image
        waitFor("nut count", () -> nuts.getText().toString().equals("125"));
        // The image loads asynchronously, so it is polled before its visibility is checked.
        waitFor("profile image", () -> avatar.getDrawable() != null);
        assertEquals(View.VISIBLE, avatar.getVisibility());
        // The header taps below are only exercised once the first page has its tickets.
        waitForTickets(main);
        main.findViewById(R.id.profileImage_fl_imageHolder).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so later checks only
        // see launches made after this one.
        assertEquals(Profile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A footer tap changes the page synchronously, so it is asserted without waiting, unlike
        // the swipe below.
        main.findViewById(R.id.footerView_iw_wins).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("My goodies", title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.blue), headerColor(main));
        // The wins page is read through the same list id as the ticket page, via the list helper.
        ListView wins = list(main, 1);
        waitFor("wins", () -> wins.getAdapter() != null && wins.getChildCount() > 2);

        // A swipe animates the pager, so the new page index is polled instead of asserted at once.
        swipeLeft(pager);
        waitFor("favourites page", () -> pager.getCurrentItem() == 2);
        assertEquals("Favourites", title.getText().toString());
        assertEquals(main.getResources().getColor(R.color.orange), headerColor(main));
        ListView favourites = list(main, 2);
        waitFor("favourites refreshed by the swipe", () -> favourites.getAdapter() != null && favourites.getChildCount() > 2);

        // Back on a non-zero page returns to page 0 and keeps the activity. Only a second back on
        // page 0 finishes it.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Raldeno", title.getText().toString());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * With no logged-in user, every protected target must launch the blurred login flow and leave
     * the pager on page 0.
     */
    @Test
    public void anonymousUserTappingATabOrTheHeaderGetsTheLogin() throws Exception {
        anonymous();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        for (int id : new int[]{R.id.footerView_iw_wins, R.id.footerView_iw_notifications, R.id.profileImage_fl_imageHolder,
                R.id.header_rl_nutCountHolder}) {
            main.findViewById(id).performClick();
            // The launch is polled because it may come after an asynchronous check rather than
            // inside the click.
            waitFor("login", () -> shadowOf(main).peekNextStartedActivity() != null);
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(BlurredActivity.class.getName(), login.getComponent().getClassName());
            // -1 is the default, so a missing extra fails the comparison instead of matching by
            // accident.
            assertEquals(LoginSignupFlow.LOGIN_START_MODE.getLoginSignupMode(), login.getIntExtra("key_mode_start_blure", -1));
            assertEquals(0, pager.getCurrentItem());
        }
    }

    /**
     * A start intent with KEY_PUSH_START_MODE lands on page 5 (notifications). Later, a plain new
     * intent lands on page 5 as well.
     */
    @Test
    public void aPushOrANewIntentOpensTheNotificationsPage() throws Exception {
        logIn("demo@example.com");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainScreen.class).putExtra(MainScreen.KEY_PUSH_START_MODE, true);
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, push).setup();
        MainScreen main = controller.get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(5, pager.getCurrentItem());
        assertEquals("Notifications", ((TextView) main.findViewById(R.id.header_tw_title)).getText().toString());
        // The notifications page uses its own list id; getRefreshableView unwraps the inner
        // ListView from the pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) main.findFragmentByPosition(5).getView()
                .findViewById(R.id.notifications_lw_ticketsList)).getRefreshableView();
        // Five is the number of notifications the test server returns for the demo user.
        waitFor("notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // a swipe from there recolours the header
        pager.setCurrentItem(4);
        assertEquals("Nuts+", ((TextView) main.findViewById(R.id.header_tw_title)).getText().toString());

        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // This intent carries no push extra, yet the screen is expected to switch to page 5.
        controller.newIntent(new Intent(main, MainScreen.class));
        assertEquals(5, pager.getCurrentItem());
    }

    /**
     * Covers two asynchronous paths on the notifications page: an error reply shown in its empty
     * state, and a reply that arrives after the activity is destroyed.
     */
    @Test
    public void aFailedNotificationsLoadShowsTheServerErrorAndAReplyAfterLeavingIsDropped() throws Exception {
        logIn("demo@example.com");
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MainScreen.class).putExtra(MainScreen.KEY_PUSH_START_MODE, true);
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class, push).setup();
        View page = controller.get().findFragmentByPosition(5).getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.notifications_lw_ticketsList)).getRefreshableView();
        waitFor("notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        // a pause reloads the list; the server is gone
        server.stop();
        controller.pause().resume();
        View empty = page.findViewById(R.id.channel_es_empty);
        // Only the empty-state view's visibility and its string resource are checked, not a popup
        // fragment.
        waitFor("server error", () -> empty.isShown() && shows(empty, controller.get().getString(R.string.noServerTitlePopup)));

        // the server is back; the user leaves, and the reload's reply comes after the page is gone
        server = RaldenoServer.start(0);
        System.setProperty("raldeno.endpoint", server.baseUrl());
        // The test passes if nothing throws while the reload's reply lands on a destroyed activity
        // during lateReplies.
        controller.pause().stop().destroy();
        lateReplies();
    }

    /**
     * The result code of the ticket screen, not the user's state, picks the destination. FINISHED
     * opens page 3, NUTS_PLUS opens page 4, and NUTS_PLUS_ANONYMOUS opens the login even for this
     * logged-in user.
     */
    @Test
    public void aTicketScreensResultOpensTheWinnersOrNussPlusPageOrTheLogin() throws Exception {
        logIn("demo@example.com");
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        waitForTickets(main);
        ViewPager pager = main.findViewById(R.id.viewPager);
        returnFromTicket(controller, MainScreen.REQUEST_CODE_FINISHED);
        assertEquals(3, pager.getCurrentItem());
        // Back resets the pager to page 0, because returnFromTicket opens a ticket from the list
        // on page 0.
        main.onBackPressed();
        returnFromTicket(controller, MainScreen.REQUEST_CODE_NUTS_PLUS);
        assertEquals(4, pager.getCurrentItem());
        main.onBackPressed();
        returnFromTicket(controller, MainScreen.REQUEST_CODE_NUTS_PLUS_ANONYMOUS);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginSignupFlow.LOGIN_START_MODE.getLoginSignupMode(), login.getIntExtra("key_mode_start_blure", -1));
    }

    /**
     * The friend account gets the daily nuts popup (reward "5") and the terms popup. A second
     * start on the same day must show neither.
     */
    @Test
    public void dailyNutsAndUpdatedTermsShowOnceWhenTheServerCallsForThem() throws Exception {
        logIn("friend@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitFor("daily nuts popup", () -> animatedPopupShows(main, "Daily nuts", "5"));
        waitFor("terms popup", () -> popupShows(main, "Terms of use"));
        // The terms link is a ClickableSpan in the popup's message, tapped by its exact visible
        // text.
        tapLink(main.getSupportFragmentManager().findFragmentByTag("Popup").getView().findViewById(R.id.popupView_error_tw_msg),
                "Terms & conditions");
        assertEquals(Rules.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server's balance for user 2 (the friend's token) after the daily grant.
        assertEquals(10, nuts(2, "friend-token"));

        // started again the same day: the server grants no more nuts and the terms are seen
        MainScreen again = Robolectric.buildActivity(MainScreen.class).setup().get();
        TextView nuts = again.findViewById(R.id.header_tw_nutCount);
        waitFor("nut count", () -> nuts.getText().toString().equals("10"));
        // Six seconds of looper time let any delayed popup appear before its absence is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("animated_popup"));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("Popup"));
    }

    /**
     * Once the server marks the friend as having reached verification, startup goes straight to
     * the blurred verify flow.
     */
    @Test
    public void anUnverifiedUserWhoReachedVerifyGetsTheVerifyScreenFirst() throws Exception {
        // redeeming a win unverified makes the server ask for verification
        serverPost("/wins/15/redeemCode.json", "{\"token\":\"friend-token\"}");
        logIn("friend@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitFor("verify screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent verify = shadowOf(main).getNextStartedActivity();
        assertEquals(BlurredActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode(), verify.getIntExtra("key_mode_start_blure", -1));
        // At this point no "Popup" fragment has been added alongside the verify launch.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Popup"));
    }

    /**
     * An anonymous first start launches the tutorial and records it as seen; a later resume with
     * the application's overlay flag set launches the anonymous nuts overlay.
     */
    @Test
    public void anAnonymousUserGetsTheTutorialThenTheNutsOverlay() throws Exception {
        anonymous();
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        waitFor("tutorial", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The flag is stored by the time the launch is observed, so a later start would not repeat
        // the tutorial.
        assertTrue(UserHelper.isTutorialSeen(main));

        // what the scratch screen sets when an anonymous user runs low on nuts; shown on the way back
        ((RaldenoApplication) main.getApplication()).setShowNutsOverlay(true);
        // Only the resume path checks the flag, so a pause and resume are needed after setting it.
        controller.pause().resume();
        waitFor("nuts overlay", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(BlurredActivity.class.getName(), overlay.getComponent().getClassName());
        assertEquals(LoginSignupFlow.ANONYIMUS_NUTS_OVERLAY_MODE.getLoginSignupMode(), overlay.getIntExtra("key_mode_start_blure", -1));
    }

    /**
     * A stored version of "3.1.0" makes startup launch the tutorial with the server's update pages
     * and store "3.2.0" in its place.
     */
    @Test
    public void aRegisteredUserWhoUpdatedTheAppGetsTheServersNewTutorials() throws Exception {
        logIn("demo@example.com");
        HelperSharedPreferences.putSharedPreferencesString(RuntimeEnvironment.getApplication(), UserHelper.KEY_APP_VERSION, "3.1.0");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        waitFor("tutorial", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        String pages = tutorial.getStringExtra("key_update_tutorial_description");
        // The pages string is passed as the assertion message, so a failure prints what the server
        // sent.
        assertTrue(pages, pages.contains("Favourites") && pages.contains("Gifts"));
        assertEquals("3.2.0", UserHelper.getAppVersion(main));

        // The tutorial activity is built from the very intent the main screen produced, so it
        // reads the same extras.
        TutorialActivity tutorialScreen = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        View finish = tutorialScreen.findViewById(R.id.tutorial_lb_finish);
        // The finish button stays hidden on the first tutorial page and appears once the pager
        // reaches position 1.
        assertEquals(View.GONE, finish.getVisibility());
        ((ViewPager) tutorialScreen.findViewById(R.id.tutorialImage_vp_pager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, finish.getVisibility());
    }

    /**
     * Logged in, the nuts overlay is drawn inside the header's overlay holder rather than as a
     * separate activity. Its presence is detected through its Nuss Plus button.
     */
    @Test
    public void theNutsOverlayClosesOnBackAndItsButtonOpensNussPlus() throws Exception {
        logIn("demo@example.com");
        RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
        app.setShowNutsOverlay(true);
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        MainScreen main = controller.get();
        View holder = main.findViewById(R.id.header_rl_overlayHolder);
        waitFor("nuts overlay", () -> holder.findViewById(R.id.filterNutsInfo_lb_nutsPlus) != null);
        // While the overlay is open, back closes the overlay instead of finishing the activity.
        main.onBackPressed();
        waitFor("overlay closed", () -> holder.findViewById(R.id.filterNutsInfo_lb_nutsPlus) == null);
        assertFalse(main.isFinishing());

        // The seen flag is cleared and the app flag set again, so the overlay is allowed to show a
        // second time.
        UserHelper.setNutsOverlaySeenFlag(main, false);
        app.setShowNutsOverlay(true);
        // the profile is not loaded yet when the resumed screen looks: the overlay waits for it
        UserProfile profile = app.getUserProfile();
        controller.pause();
        app.setUserProfile(null);
        controller.resume();
        // 1100 ms of looper time is enough for a delayed check to run, and with a null profile it
        // must not add the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(holder.findViewById(R.id.filterNutsInfo_lb_nutsPlus));
        app.setUserProfile(profile);
        // After the profile is restored, another pause and resume is what lets the overlay show.
        controller.pause().resume();
        waitFor("nuts overlay again", () -> holder.findViewById(R.id.filterNutsInfo_lb_nutsPlus) != null);
        // The button's background view takes the click; the tap must both open page 4 and close
        // the overlay.
        holder.findViewById(R.id.longButtonView_rl_background).performClick();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        waitFor("overlay closed", () -> holder.findViewById(R.id.filterNutsInfo_lb_nutsPlus) == null);
        // closed for good: turning the device does not bring it back
        controller.recreate();
        assertNull(controller.get().findViewById(R.id.filterNutsInfo_lb_nutsPlus));
    }

    /**
     * Checks the unread badge, the server's read count, the segments of the notification rows and
     * a reload triggered by a push broadcast.
     */
    @Test
    public void notificationsPageListsTheServersNotificationsAndItsSegmentsOpenTheirScreens() throws Exception {
        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        View badge = main.findViewById(R.id.footerView_iw_redIndicatorNotifications);
        waitFor("unread badge", () -> badge.getVisibility() == View.VISIBLE);
        waitForTickets(main);

        // from the Nuss Plus page a swipe brings the notifications; once they are read the badge goes
        main.findViewById(R.id.footerView_iw_nutsplus).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        swipeLeft(pager);
        waitFor("notifications page", () -> pager.getCurrentItem() == 5);
        assertEquals("Notifications", ((TextView) main.findViewById(R.id.header_tw_title)).getText().toString());
        ListView list = ((PullToRefreshListView) main.findFragmentByPosition(5).getView()
                .findViewById(R.id.notifications_lw_ticketsList)).getRefreshableView();
        waitFor("notifications", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // The rows are built by the adapter, so rows 2 and 4 can be checked even if they are off
        // screen.
        assertTrue(shows(row(list, 2), "Goody won") && shows(row(list, 4), "Friend joined"));
        // Opening the page marked every notification read on the server (count 0), which in turn
        // hides the badge.
        assertEquals(0, serverGet("/users/1/notifications/count.json?token=demo-token").getAsJsonObject().get("count").getAsInt());
        waitFor("badge cleared", () -> badge.getVisibility() == View.INVISIBLE);

        // Each row's labelled span opens its own screen with an id extra: a win with id 1, a
        // campaign with id 2, and a profile with id 2.
        tapSegment(row(list, 2), "Voucher 10 EUR");
        Intent win = shadowOf(main).getNextStartedActivity();
        assertEquals(WinSelected.class.getName(), win.getComponent().getClassName());
        assertEquals(1, win.getLongExtra("key_win_id_selected_notification", 0));
        tapSegment(row(list, 3), "Shop voucher");
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(RaldenoSelected.class.getName(), ticket.getComponent().getClassName());
        assertEquals(2, ticket.getLongExtra("key_campaing_id_selected", 0));
        tapSegment(row(list, 4), "friend");
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getLongExtra("key_profile_view_id", 0));

        // a push while the page is open: the page reloads with the server's new notification
        serverPost("/users/1/code.json", "{\"token\":\"demo-token\",\"code\":\"NUTS10\"}");
        // The broadcast uses the C2DM receive action and the app's package category, which is how
        // a push reaches the app's receiver.
        main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.raldeno.android")
                .putExtra("message", "Code redeemed"));
        // The redeemed code added one notification on the server, so the reloaded list grows from
        // 5 to 6.
        waitFor("reloaded notifications", () -> list.getAdapter().getCount() == 6);
    }

    /**
     * A valid code, sent with surrounding spaces, adds 10 nuts (125 to 135) and clears the field.
     * Reusing it shows "Invalid code" and leaves the server balance unchanged.
     */
    @Test
    public void aNussPlusCodeAwardsItsNutsOnceAndAWrongCodeShowsItsPopup() throws Exception {
        logIn("demo@example.com");
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        TextView nuts = main.findViewById(R.id.header_tw_nutCount);
        waitFor("nut count", () -> nuts.getText().toString().equals("125"));
        waitForTickets(main);
        main.findViewById(R.id.footerView_iw_nutsplus).performClick();
        assertEquals("Nuts+", ((TextView) main.findViewById(R.id.header_tw_title)).getText().toString());
        View page = main.findFragmentByPosition(4).getView();
        waitFor("Nuss Plus content", () -> page.findViewById(R.id.nussPlus_sw_scrollHolder).isShown());
        // the server has both offer walls on: their boxes show
        assertTrue(page.findViewById(R.id.nussPlus_nb_fyber).isShown() && page.findViewById(R.id.nussPlus_nb_trialpay).isShown());
        EditText code = page.findViewById(R.id.nussPlus_et_code);

        code.setText(" NUTS10 ");
        // IME_ACTION_DONE on the field submits the code; the page has no separate submit tap in
        // this path.
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("code popup", () -> animatedPopupShows(main, "Code redeemed", "10"));
        assertEquals("", code.getText().toString());
        waitFor("nut count", () -> nuts.getText().toString().equals("135"));

        code.setText("NUTS10");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("wrong code popup", () -> popupShows(main, "Invalid code"));
        // The second attempt is also checked against the server, so a refused code is shown not to
        // change the balance.
        assertEquals(135, nuts(1, "demo-token"));
    }

    /**
     * Two requests are still in flight when the activity is destroyed: the like reward and the
     * code redemption. The server must still apply both, while the screen drops their replies
     * without failing.
     */
    @Test
    public void nussPlusRepliesAfterLeavingTheScreenAreDropped() throws Exception {
        logIn("demo@example.com");
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        waitForTickets(controller.get());
        controller.get().findViewById(R.id.footerView_iw_nutsplus).performClick();
        View page = controller.get().findFragmentByPosition(4).getView();
        waitFor("Nuss Plus content", () -> page.findViewById(R.id.nussPlus_sw_scrollHolder).isShown());
        // back from the like page, the user sends a code and leaves before the like popup and the code's reply
        page.findViewById(R.id.nussPlus_nb_like).performClick();
        // A pause and resume stands in for coming back from the like page, which is what triggers
        // the like's reward request.
        controller.pause().resume();
        EditText code = page.findViewById(R.id.nussPlus_et_code);
        code.setText("NUTS10");
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        controller.pause().stop().destroy();
        lateReplies();
        // 125 + 10 + 5 = 140, read from the server for user 1.
        assertEquals("125, the code's 10 and the like's 5", 140, nuts(1, "demo-token"));
    }

    /** Runs the main looper for three seconds while replies come in. */
    private static void lateReplies() {
        // The deadline is wall-clock time, so waitFor keeps running the looper until three real
        // seconds have passed.
        long end = System.currentTimeMillis() + 3000;
        waitFor("late replies", () -> System.currentTimeMillis() > end);
    }

    /** Opens the first ticket and comes back with the ticket screen's result. */
    private static void returnFromTicket(ActivityController<MainScreen> controller, int result) {
        // Expects the pager on page 0, because it reads the tickets list there.
        MainScreen main = controller.get();
        waitForTickets(main);
        ListView tickets = list(main, 0);
        // Position 2 is used because waitForTickets guarantees more than two children, so child 2
        // exists.
        tickets.performItemClick(tickets.getChildAt(2), 2, 0);
        Intent ticket = shadowOf(main).getNextStartedActivity();
        assertEquals(RaldenoSelected.class.getName(), ticket.getComponent().getClassName());
        // Pausing before delivering the result mirrors the real order, where onActivityResult runs
        // while paused and before onResume.
        controller.pause();
        shadowOf(main).receiveResult(ticket, result, null);
        controller.resume();
        // the user looks at the page a moment
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The list's row at that position, as its adapter makes it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so any position works, visible
        // or not.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tapSegment(View row, String label) {
        // Notification rows keep their linked text in notificationView_tw_msg.
        tapLink(row.findViewById(R.id.notificationView_tw_msg), label);
    }

    /** Taps the text's clickable label, as LinkMovementMethod does. */
    private static void tapLink(TextView message, String label) {
        // The cast assumes the text was set as a Spanned; plain text would throw
        // ClassCastException.
        Spanned text = (Spanned) message.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // Only an exact match of the span's covered text counts; the first matching span is
            // clicked, and the method then returns.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(label)) {
                span.onClick(message);
                return;
            }
        }
        // Reached only when no span covers exactly the label, which makes the test fail with that
        // label.
        fail("no segment " + label);
    }

    /**
     * Returns false rather than throwing while the fragment or its view is missing, so it can
     * serve as a waitFor condition. It matches both the popup's text and the reward label.
     */
    private static boolean animatedPopupShows(MainScreen main, String text, String reward) {
        Fragment popup = main.getSupportFragmentManager().findFragmentByTag("animated_popup");
        return popup != null && popup.getView() != null && shows(popup.getView(), text)
                && ((TextView) popup.getView().findViewById(R.id.animatedPopup_tw_reward)).getText().toString().equals(reward);
    }

    /**
     * Same null-safe check as the animated popup, for the plain popup tagged "Popup".
     */
    public static boolean popupShows(FragmentActivity activity, String text) {
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("Popup");
        return popup != null && popup.getView() != null && shows(popup.getView(), text);
    }

    private static int headerColor(MainScreen main) {
        // The cast assumes a plain colour background on the header; any other drawable would
        // throw.
        return ((ColorDrawable) main.findViewById(R.id.header_rl_responsive).getBackground()).getColor();
    }

    /** Waits until the first page shows the server's tickets, as a user would before tapping on. */
    public static void waitForTickets(MainScreen main) {
        ListView tickets = list(main, 0);
        // The adapter is needed, plus more than two laid-out child views, before the ticket list
        // counts as loaded.
        waitFor("tickets", () -> tickets.getAdapter() != null && tickets.getChildCount() > 2);
    }

    /** The list of the pager's page at that position. */
    public static ListView list(MainScreen main, int page) {
        // Each pager page is a fragment whose view holds a pull-to-refresh list under the channel
        // list id; the inner ListView is returned.
        return ((PullToRefreshListView) main.findFragmentByPosition(page).getView()
                .findViewById(R.id.raldenoChannel_lw_ticketsList)).getRefreshableView();
    }

    /** A finger dragged from right to left across the pager. */
    public static void swipeLeft(View pager) {
        // All events share one down time, so the pager treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        // Worked example for a width of 1000: down at x=900, eight moves to 800, 700 … 100 at 10
        // ms steps, then up at x=100 at 90 ms. That is a drag of 80% of the width, left, at
        // mid-height.
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
    }
}
