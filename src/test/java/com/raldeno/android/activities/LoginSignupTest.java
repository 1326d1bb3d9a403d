/*
 * Drives BlurredActivity's login, sign-up, verification, password-recovery and locked-overlay
 * screens, each found by its fragment tag, against the local server the base class starts. Each
 * test starts from an anonymous user made through the splash screen or from an account logged in
 * through the base class. It types into fragment fields and taps buttons, pumps the main looper
 * until an info popup, a fragment or a server state appears, and then checks both the app's stored
 * user and the server's record. Standard output is copied into a buffer because the server prints
 * verification links and reset requests instead of sending mail. Some tests point the app at a
 * throwaway HTTP backend that fails or drops requests, or destroy the screen right after a
 * request, to check that late or failed replies leave things consistent.
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.User;
import com.raldeno.android.views.LongButtonView;
import com.raldeno.server.RaldenoServer;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The login and sign-up jobs (J11-J16): BlurredActivity's screens against the server stand-in. */
public class LoginSignupTest extends ServerTest {

    /**
     * These are the tags BlurredActivity gives its fragments. fragment() looks them up, and
     * shown() also requires the fragment to be visible, not just added.
     */
    private static final String MENU = "loginOrSignupEmail_fragment_tag", LOGIN = "login_fragment_tag",
            REGISTER = "register_fragment_tag", VERIFY = "verify_fragment_tag", INFO = "info_fragment_tag",
            RECOVERY = "pass_recovery_fragment_tag", LOCKED = "nuss_plus_locked_fragment_tag";

    /**
     * The application object in which the app keeps its user profile; tests read it to wait for
     * profile reloads.
     */
    private final RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
    /**
     * Collects everything printed during a test; link() and the recovery tests search it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream out;

    /** Keeps what the server prints (it sends no mail, it prints the links). */
    @Before
    public void recordOutput() {
        // The original stream is kept, because the copy below still forwards to it and restore()
        // puts it back.
        out = System.out;
        // Each byte goes both to the console and to the buffer. The write is synchronized because
        // the server prints from its own threads.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                printed.write(b);
            }
        }, true));
    }

    @After
    public void restore() {
        System.setOut(out);
        // Clears any Facebook identity a test set, so the next test starts without one.
        LoginManager.setIdentity(null);
    }

    @Test
    public void emailLoginReplacesTheAnonymousUserWithTheAccount() {
        MainScreen main = anonymousMain();
        BlurredActivity blurred = openLogin(main);
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_anmelden));
        // The spaces around the address test trimming; the stored profile checked below has the
        // address without them.
        logIn(blurred, " demo@example.com ", "secret1");
        // Only a successful login finishes the screen; a failure leaves it open, and this wait
        // then times out after 20 seconds.
        waitFor("login", blurred::isFinishing);

        User user = UserHelper.getUser(main);
        // Id 1 and this token belong to the seeded demo account, so the anonymous user has been
        // replaced on the device.
        assertEquals(1, user.getUserId());
        assertEquals("demo-token", user.getToken());
        assertEquals("demo@example.com", UserHelper.getUserProfile(main).getEmail());
        // back on the main screen the footer now changes the page instead of asking to log in
        main.findViewById(R.id.footerView_iw_wins).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        // Drains every intent the main screen started and checks that none of them reopened the
        // login screen.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(BlurredActivity.class.getName(), intent.getComponent().getClassName());
        }
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowTheirMessages() {
        BlurredActivity blurred = openLogin(anonymousMain());
        // Kept to show at the end that two failed logins left the stored user unchanged.
        long anonymousId = UserHelper.getUser(blurred).getUserId();
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_anmelden));

        logIn(blurred, "demo@example.com", "wrong1");
        assertInfo(blurred, "Login failed");
        // Confirming the popup returns to the login fragment, so the next attempt can be typed
        // into it.
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(shown(blurred, LOGIN));

        logIn(blurred, "nobody@example.com", "secret1");
        assertInfo(blurred, "E-mail not registered");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(shown(blurred, LOGIN));
        assertFalse(blurred.isFinishing());
        assertEquals(anonymousId, UserHelper.getUser(blurred).getUserId());
    }

    @Test
    public void aLoginReplyAfterTheLoginScreenClosedIsStillTaken() throws Exception {
        MainScreen main = anonymousMain();
        long anonymousId = UserHelper.getUser(main).getUserId();
        // a backend failing with 500: nothing shows and the user stays who they were
        HttpServer failing = backend(exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        // The login goes to the failing backend and the screen is destroyed at once; the second of
        // looper time lets the 500 reply arrive with no screen left to show it.
        logInAndClose(loginController(main));
        idle(1000);
        // stop(0) shuts the backend without waiting; the id check then shows the failed reply
        // changed nothing.
        failing.stop(0);
        assertEquals(anonymousId, UserHelper.getUser(main).getUserId());

        // With the endpoint back on the real server, the second login's reply also arrives after
        // its screen is gone, and the test waits for the demo token to be stored anyway.
        System.setProperty("raldeno.endpoint", server.baseUrl());
        logInAndClose(loginController(main));
        waitFor("login", () -> "demo-token".equals(UserHelper.getUser(main).getToken()));
    }

    @Test
    public void emailSignUpRegistersTheAnonymousUserAndAsksToVerify() throws IOException {
        BlurredActivity blurred = openLogin(anonymousMain());
        long anonymousId = UserHelper.getUser(blurred).getUserId();
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_signup));
        // The terms box must be ticked; without it sign-up ends on the terms note, as the terms
        // test shows.
        tap(view(blurred, REGISTER, R.id.register_iw_checkBox));
        register(blurred, "newbie", "newbie@example.com", "secret2");
        waitFor("verify screen", () -> shown(blurred, VERIFY));

        assertTrue(shows(fragment(blurred, VERIFY).getView(), "newbie@example.com"));
        // The back button is hidden on the verify screen, so it offers no way back to the sign-up
        // form.
        assertEquals(View.GONE, blurred.findViewById(R.id.blurred_iw_back).getVisibility());
        JsonObject profile = serverLogin("newbie@example.com", "secret2");
        // The account keeps the anonymous user's id: sign-up upgraded that user instead of
        // creating a new one.
        assertEquals(anonymousId, profile.get("id").getAsLong());
        assertFalse(profile.get("isAnonymous").getAsBoolean());
        assertFalse(profile.get("isVerified").getAsBoolean());
        assertEquals("newbie", profile.get("nickname").getAsString());
        // The profile reload can come after the verify screen appears, so the test waits for it.
        waitFor("profile reload", () -> "newbie@example.com".equals(app.getUserProfile().getEmail()));
    }

    @Test
    public void signUpChecksItsFieldsAndATakenEmail() throws IOException {
        BlurredActivity blurred = openLogin(anonymousMain());
        long anonymousId = UserHelper.getUser(blurred).getUserId();
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_signup));

        // The terms box is not ticked yet, and the field and address checks still report first:
        // empty fields, then a five-character password (the seven-character ones elsewhere pass),
        // then an address the demo account already uses. Each shows its popup, and the server
        // below still has the user as anonymous.
        register(blurred, "", "", "");
        assertInfo(blurred, "Wrong data");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        register(blurred, "newbie", "newbie@example.com", "abc12");
        assertInfo(blurred, "Password too short");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        register(blurred, "newbie", "demo@example.com", "secret2");
        assertInfo(blurred, "E-mail already used");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(shown(blurred, REGISTER));

        JsonObject profile = serverGet("/users/" + anonymousId + ".json?token=" + UserHelper.getUser(blurred).getToken())
                .getAsJsonObject();
        assertTrue(profile.get("isAnonymous").getAsBoolean());
        // the terms ticked now, with a free address: the account is made and the verify screen follows
        tap(view(blurred, REGISTER, R.id.register_iw_checkBox));
        register(blurred, "newbie", "newbie@example.com", "secret2");
        waitFor("verify screen", () -> shown(blurred, VERIFY));
    }

    @Test
    public void aSignUpWhoseRepliesComeAfterItsScreenClosedShowsNothing() throws Exception {
        MainScreen main = anonymousMain();
        ActivityController<BlurredActivity> controller = loginController(main);
        BlurredActivity blurred = controller.get();
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_signup));
        tap(view(blurred, REGISTER, R.id.register_iw_checkBox));
        type(blurred, REGISTER, R.id.register_et_username, "newbie");
        type(blurred, REGISTER, R.id.register_et_email, "newbie@example.com");
        type(blurred, REGISTER, R.id.register_et_password, "secret2");
        // The click is sent without tap(), so the looper is not idled and the work after the click
        // has not run when the dropping backend takes over the endpoint.
        view(blurred, REGISTER, R.id.register_lb_register).findViewById(R.id.longButtonView_rl_background).performClick();
        // the address check reaches the server; the sign-up after it loses its connection once the screen is closed
        AtomicInteger requests = new AtomicInteger();
        HttpServer dropping = backend(exchange -> {
            // Only the first request is held for 300 ms and then closed without a response; any
            // later request is closed at once.
            if (requests.incrementAndGet() == 1) {
                LockSupport.parkNanos(300_000_000L);
            }
            exchange.close();
        });
        waitFor("sign-up sent", () -> requests.get() == 1);
        // The screen is destroyed while that request is still held, so its failure arrives after
        // the screen is gone.
        controller.pause().stop().destroy();
        // Pumps the looper for a fixed 1.5 s of wall time, so any late failure handling runs
        // before the backend goes away.
        long end = System.currentTimeMillis() + 1500;
        waitFor("lost connection", () -> System.currentTimeMillis() > end);
        dropping.stop(0);

        // a sign-up whose replies all come after its screen closed still creates the account
        System.setProperty("raldeno.endpoint", server.baseUrl());
        ActivityController<BlurredActivity> again = loginController(main);
        tap(view(again.get(), MENU, R.id.loginOrSignUp_lb_signup));
        tap(view(again.get(), REGISTER, R.id.register_iw_checkBox));
        register(again.get(), "newbie", "newbie@example.com", "secret2");
        // Destroyed right after the tap. The loop then polls logins until the answer carries
        // isAnonymous, which a profile has and an error answer does not.
        again.pause().stop().destroy();
        waitFor("the account", () -> {
            try {
                return serverLogin("newbie@example.com", "secret2").has("isAnonymous");
            } catch (IOException e) {
                return false;
            }
        });
        // Another half second lets the late replies reach the destroyed screen; the test passes as
        // long as that raises nothing.
        idle(500);
    }

    @Test
    public void termsStepShowsTheServersTermsAndSignUpWithoutTickingThemEndsOnTheTermsNote() throws IOException {
        BlurredActivity blurred = openLogin(anonymousMain());
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_signup));
        // The rules text opens the terms fragment, whose text comes from the server.
        tap(view(blurred, REGISTER, R.id.register_tw_rulesText));
        waitFor("terms", () -> shows(fragment(blurred, "anb_fragment_tag").getView(), "Terms of use: be fair"));
        tap(blurred.findViewById(R.id.blurred_iw_back));
        assertTrue(shown(blurred, REGISTER));

        register(blurred, "newbie", "newbie@example.com", "secret2");
        // Without the tick, sign-up ends on the terms note and confirming it finishes the screen,
        // yet the server shows the account was made as a non-anonymous one.
        assertInfo(blurred, "Terms and conditions");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(blurred.isFinishing());
        assertFalse(serverLogin("newbie@example.com", "secret2").get("isAnonymous").getAsBoolean());
    }

    @Test
    public void facebookSignUpMakesTheAnonymousUserAFacebookAccount() throws Exception {
        BlurredActivity blurred = openLogin(anonymousMain());
        long anonymousId = UserHelper.getUser(blurred).getUserId();
        // The identity a Facebook login returns in these tests. The birthday is month/day/year, so
        // the server records day 14 and year 1992.
        LoginManager.setIdentity(new JSONObject("{id:'fb-100', first_name:'Fiona', last_name:'Fox', gender:'female',"
                + " birthday:'03/14/1992'}"));
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_facebook));
        // The Facebook path also ends on the terms note, and confirming it finishes the screen.
        assertInfo(blurred, "Terms and conditions");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(blurred.isFinishing());

        User user = UserHelper.getUser(blurred);
        // Same id as before: the anonymous user itself became the Facebook account. The server
        // reports the gender upper-cased.
        assertEquals(anonymousId, user.getUserId());
        JsonObject profile = serverGet("/users/" + anonymousId + ".json?token=" + user.getToken()).getAsJsonObject();
        assertFalse(profile.get("isAnonymous").getAsBoolean());
        assertTrue(profile.get("facebookUser").getAsBoolean());
        assertEquals("Fiona", profile.get("firstName").getAsString());
        assertEquals("FEMALE", profile.get("gender").getAsString());
        assertEquals(1992, profile.getAsJsonObject("birthDate").get("year").getAsInt());
        assertEquals(14, profile.getAsJsonObject("birthDate").get("day").getAsInt());
    }

    @Test
    public void facebookIdentityLinkedToAnAccountLogsIntoItAndCannotBeConnectedToAnother() throws Exception {
        // Links the demo account, id 1, to this Facebook id directly on the server before the app
        // takes part.
        serverSend("PUT", "/users/1.json", "{token:'demo-token', facebookId:'fb-demo'}");
        LoginManager.setIdentity(new JSONObject("{id:'fb-demo', first_name:'Dana', last_name:'Demo', birthday:'05/12/1990'}"));

        // friend, logged in with e-mail, tries to connect it on the profile screen: 490
        logIn("friend@example.com");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        // The server refuses the connect attempt. The test waits for the popup and checks that
        // account 2 still has no Facebook link.
        tap(profile.findViewById(R.id.profile_lb_facebookLogin));
        waitFor("popup", () -> shows(profile.findViewById(android.R.id.content),
                "This Facebook account is already connected to another user."));
        assertFalse(serverGet("/users/2.json?token=friend-token").getAsJsonObject().get("facebookUser").getAsBoolean());

        // an anonymous user who signs in with it gets the linked account
        BlurredActivity blurred = openLogin(anonymousMain());
        // Before the Facebook sign-in the stored user is not the demo account.
        assertNotEquals(1, UserHelper.getUser(blurred).getUserId());
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_facebook));
        assertInfo(blurred, "Terms and conditions");
        // Afterwards the stored token is the demo account's, so the linked account replaced the
        // current user instead of a new one being made.
        assertEquals("demo-token", UserHelper.getUser(blurred).getToken());
        waitFor("demo's profile", () -> "demo@example.com".equals(app.getUserProfile().getEmail()));
    }

    @Test
    public void verifyScreenResendsTheLinkAndClosesOnceTheServerReportsTheAddressVerified() throws Exception {
        // The unverified account has a pending redeem, so the main screen opens straight into the
        // verify fragment.
        BlurredActivity blurred = friendsVerifyScreen();
        assertTrue(shows(fragment(blurred, VERIFY).getView(), "friend@example.com"));
        tap(view(blurred, VERIFY, R.id.verify_lb_send));
        // The seeded link ends in the fixed suffix; a different last printed link means a new one
        // was sent.
        waitFor("new link", () -> link("friend@example.com") != null
                && !link("friend@example.com").endsWith("/verify-friend"));
        // Six seconds of looper time while the address is still unverified: the screen must stay
        // open and must not close on a timer alone.
        idle(6000);
        assertFalse("closes only when verified", blurred.isFinishing());

        // Opening the printed link verifies the address on the server; the screen closes once it
        // learns of this, and the app profile and the server must then agree.
        assertTrue(httpGet(link("friend@example.com")).contains("Verified"));
        waitFor("verified", blurred::isFinishing);
        assertTrue(app.getUserProfile().isVerified());
        assertTrue(serverGet("/users/2.json?token=friend-token").getAsJsonObject().get("isVerified").getAsBoolean());
    }

    @Test
    public void aResentLinkWhoseReplyComesAfterTheVerifyScreenClosedShowsNothing() throws Exception {
        serverPost("/wins/15/redeem.json", "{token:'friend-token'}");
        logIn("friend@example.com");
        // The controller is kept so the verify screen can be destroyed right after the resend
        // click, before the reply arrives.
        ActivityController<BlurredActivity> controller = Robolectric.buildActivity(BlurredActivity.class,
                startedIntent(Robolectric.buildActivity(MainScreen.class).setup().get())).setup();
        view(controller.get(), VERIFY, R.id.verify_lb_send).findViewById(R.id.longButtonView_rl_background).performClick();
        controller.pause().stop().destroy();
        // The resend still reaches the server; the extra second lets the reply land on the
        // destroyed screen without error.
        waitFor("new link", () -> link("friend@example.com") != null && !link("friend@example.com").endsWith("/verify-friend"));
        idle(1000);
    }

    @Test
    public void verifyScreenRejectsATakenOrBadAddressAndItsCloseLogsOut() throws IOException {
        BlurredActivity blurred = friendsVerifyScreen();
        // Enters an address the demo account already uses, then one without a domain; each gets
        // its popup and the verify screen stays.
        type(blurred, VERIFY, R.id.verify_et_email, "demo@example.com");
        tap(view(blurred, VERIFY, R.id.verify_lb_send));
        assertInfo(blurred, "E-mail already used");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        type(blurred, VERIFY, R.id.verify_et_email, "friend");
        tap(view(blurred, VERIFY, R.id.verify_lb_send));
        assertInfo(blurred, "Wrong data");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(shown(blurred, VERIFY));

        // Closing the verify screen logs the unverified account out. The screen finishes with a
        // result code and starts the main screen again, and the stored user becomes a new
        // anonymous one, anonymous on the server too.
        tap(blurred.findViewById(R.id.blurred_iw_close));
        waitFor("logged out", blurred::isFinishing);
        assertEquals(17, shadowOf(blurred).getResultCode());
        assertEquals(MainScreen.class.getName(), shadowOf(blurred).getNextStartedActivity().getComponent().getClassName());
        User user = UserHelper.getUser(blurred);
        assertNotEquals(2, user.getUserId());
        assertTrue(serverGet("/users/" + user.getUserId() + ".json?token=" + user.getToken()).getAsJsonObject()
                .get("isAnonymous").getAsBoolean());
    }

    @Test
    public void passwordRecoverySendsToAKnownEmailAndReturnsToLogin() {
        BlurredActivity blurred = openLogin(anonymousMain());
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_anmelden));
        tap(view(blurred, LOGIN, R.id.login_rl_passRecoveryHolder));
        // The leading space tests trimming; the popup and the server's printed line both carry the
        // bare address.
        type(blurred, RECOVERY, R.id.passRecovery_et_email, " demo@example.com");
        tap(view(blurred, RECOVERY, R.id.passRecovery_lb_send));
        assertInfo(blurred, "Password reset");
        assertTrue(shows(fragment(blurred, INFO).getView(), "demo@example.com"));
        // The server prints instead of mailing, so this line in the buffer shows the request
        // reached it.
        assertTrue(printed.toString().contains("password reset requested for demo@example.com"));

        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(shown(blurred, LOGIN));
        // Back from login leads to the menu, the first screen, where the back button is hidden.
        tap(blurred.findViewById(R.id.blurred_iw_back));
        assertTrue(shown(blurred, MENU));
        assertEquals("the menu is the first screen", View.GONE, blurred.findViewById(R.id.blurred_iw_back).getVisibility());
    }

    @Test
    public void passwordRecoveryRejectsAnUnknownOrMalformedEmail() {
        BlurredActivity blurred = openLogin(anonymousMain());
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_anmelden));
        tap(view(blurred, LOGIN, R.id.login_rl_passRecoveryHolder));
        type(blurred, RECOVERY, R.id.passRecovery_et_email, "nobody@example.com");
        tap(view(blurred, RECOVERY, R.id.passRecovery_lb_send));
        assertInfo(blurred, "E-mail not registered");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        // An address without a domain gives "Wrong data". No reset request is printed for either
        // attempt, as checked at the end.
        type(blurred, RECOVERY, R.id.passRecovery_et_email, "demo");
        tap(view(blurred, RECOVERY, R.id.passRecovery_lb_send));
        assertInfo(blurred, "Wrong data");
        tap(view(blurred, INFO, R.id.info_lb_confirm));
        assertTrue(shown(blurred, RECOVERY));
        assertFalse(printed.toString().contains("password reset requested"));
    }

    @Test
    public void anonymousNutsOverlayAndNutsPlusLockedLeadToLoginOrSignUp() {
        // a lost scratch left the overlay flag (as ScratchActivity sets it): the main screen shows the overlay
        app.setShowNutsOverlay(true);
        // The flag must be set before the main screen is created, so that the screen opens the
        // overlay when it starts.
        MainScreen main = anonymousMain();
        BlurredActivity overlay = started(main);
        // The overlay version of the locked fragment shows the nuts text; the version opened
        // through showNussPlusLocked below does not.
        assertTrue(shows(fragment(overlay, LOCKED).getView(), "Collect nuts"));
        tap(view(overlay, LOCKED, R.id.nussPlusLocked_lb_next));
        tap(view(overlay, MENU, R.id.loginOrSignUp_lb_signup));
        assertTrue(shown(overlay, REGISTER));
        // Close finishes the screen even from a fragment deeper than the first.
        tap(overlay.findViewById(R.id.blurred_iw_close));
        assertTrue(overlay.isFinishing());

        // the main screen's entry for an anonymous user's invite ticket or Nuts+ box (the seed lists no INVITE
        // ticket, and the Nuts+ page hides its boxes from anonymous users)
        main.showNussPlusLocked();
        BlurredActivity locked = started(main);
        assertFalse(shows(fragment(locked, LOCKED).getView(), "Collect nuts"));
        tap(view(locked, LOCKED, R.id.nussPlusLocked_lb_next));
        // Next replaces the locked fragment with the login menu.
        assertFalse(shown(locked, LOCKED));
        tap(view(locked, MENU, R.id.loginOrSignUp_lb_anmelden));
        assertTrue(shown(locked, LOGIN));
        // Two backs lead from login to the menu and then to the locked fragment, which is this
        // screen's first, so the activity stays open.
        tap(locked.findViewById(R.id.blurred_iw_back));
        tap(locked.findViewById(R.id.blurred_iw_back));
        assertTrue(shown(locked, LOCKED));
        assertFalse(locked.isFinishing());
    }

    // ---- helpers

    private MainScreen anonymousMain() {
        // Starts the splash as on a real start and follows it to the main screen it opens.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor("MainScreen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, MainScreen.class);
    }

    /** An anonymous user taps a footer tab, which asks to log in. */
    private BlurredActivity openLogin(MainScreen main) {
        // For a user who is not logged in, this footer tab opens BlurredActivity on its menu
        // fragment, as asserted below.
        main.findViewById(R.id.footerView_iw_wins).performClick();
        BlurredActivity blurred = next(main, BlurredActivity.class);
        assertTrue(shown(blurred, MENU));
        return blurred;
    }

    /** friend@example.com (unverified) tried to redeem a win, so the main screen opens the locked verify screen. */
    private BlurredActivity friendsVerifyScreen() throws IOException {
        serverPost("/wins/15/redeem.json", "{token:'friend-token'}");
        logIn("friend@example.com");
        BlurredActivity blurred = started(Robolectric.buildActivity(MainScreen.class).setup().get());
        assertTrue(shown(blurred, VERIFY));
        return blurred;
    }

    private void logIn(BlurredActivity blurred, String email, String password) {
        type(blurred, LOGIN, R.id.login_et_email, email);
        type(blurred, LOGIN, R.id.login_et_password, password);
        tap(view(blurred, LOGIN, R.id.login_lb_login));
    }

    /** Points the app at a backend that answers every request with the handler. */
    private static HttpServer backend(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the backend
        // local.
        HttpServer backend = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        backend.createContext("/", handler);
        backend.start();
        // Keeps the real server's base path, so only host and port change; the base class clears
        // the property after each test.
        System.setProperty("raldeno.endpoint", "http://127.0.0.1:" + backend.getAddress().getPort() + RaldenoServer.BASE);
        return backend;
    }

    /** As openLogin, with the controller that takes the screen through its lifecycle. */
    private static ActivityController<BlurredActivity> loginController(MainScreen main) {
        main.findViewById(R.id.footerView_iw_wins).performClick();
        // Unlike openLogin, this does not check the menu and does not skip other intents: it takes
        // the next started intent as it is.
        return Robolectric.buildActivity(BlurredActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Logs the demo user in and closes the screen at once, so the reply comes after the login screen is gone. */
    private static void logInAndClose(ActivityController<BlurredActivity> controller) {
        BlurredActivity blurred = controller.get();
        tap(view(blurred, MENU, R.id.loginOrSignUp_lb_anmelden));
        type(blurred, LOGIN, R.id.login_et_email, "demo@example.com");
        type(blurred, LOGIN, R.id.login_et_password, "secret1");
        // Clicking the background directly skips tap()'s looper idle, so the request is still in
        // flight when the next line destroys the screen.
        view(blurred, LOGIN, R.id.login_lb_login).findViewById(R.id.longButtonView_rl_background).performClick();
        controller.pause().stop().destroy();
    }

    private void register(BlurredActivity blurred, String name, String email, String password) {
        type(blurred, REGISTER, R.id.register_et_username, name);
        type(blurred, REGISTER, R.id.register_et_email, email);
        type(blurred, REGISTER, R.id.register_et_password, password);
        tap(view(blurred, REGISTER, R.id.register_lb_register));
    }

    private static void assertInfo(BlurredActivity blurred, String title) {
        // Waits for the info fragment, then compares the title exactly; a popup with another title
        // fails here instead of timing out.
        waitFor(title, () -> shown(blurred, INFO));
        assertEquals(title, ((TextView) view(blurred, INFO, R.id.info_tw_title)).getText().toString());
    }

    private static Fragment fragment(BlurredActivity blurred, String tag) {
        return blurred.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean shown(BlurredActivity blurred, String tag) {
        Fragment fragment = fragment(blurred, tag);
        // isVisible is false for a fragment that is added but hidden or detached, so a screen left
        // on the back stack does not count.
        return fragment != null && fragment.isVisible();
    }

    private static View view(BlurredActivity blurred, String tag, int id) {
        // Fails with the tag in the message while the fragment is not showing, before the lookup
        // below could throw.
        assertTrue(tag + " shown", shown(blurred, tag));
        return fragment(blurred, tag).getView().findViewById(id);
    }

    private static void type(BlurredActivity blurred, String tag, int id, String text) {
        ((EditText) view(blurred, tag, id)).setText(text);
    }

    private static void tap(View view) {
        // For a LongButtonView the click is sent to its background child instead of the outer
        // view.
        if (view instanceof LongButtonView) {
            view = view.findViewById(R.id.longButtonView_rl_background);
        }
        view.performClick();
        // Idling runs what the click posted to the main looper, but not server replies still on
        // their way; those need waitFor or idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward in small steps while the server answers. */
    private static void idle(long millis) throws InterruptedException {
        // For example, 1000 ms gives 20 steps of 50 ms of looper time, each with a 5 ms real
        // sleep, so the server threads get real time to answer.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Starts the BlurredActivity that the activity starts. */
    private static BlurredActivity started(Activity from) {
        return Robolectric.buildActivity(BlurredActivity.class, startedIntent(from)).setup().get();
    }

    /** Waits until the activity starts a BlurredActivity (skipping others it starts). */
    private static Intent startedIntent(Activity from) {
        Intent[] found = new Intent[1];
        waitFor("BlurredActivity", () -> {
            // Each poll removes the next intent from the queue, so intents for other activities
            // are lost for good while searching.
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(BlurredActivity.class.getName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The last verification link the server printed for the address. */
    private String link(String email) {
        // Keeps the last match, so a resent link replaces the earlier one; no match at all gives
        // null.
        Matcher m = Pattern.compile("verification link for " + Pattern.quote(email) + ": (\\S+)").matcher(printed.toString());
        String link = null;
        while (m.find()) {
            link = m.group(1);
        }
        return link;
    }

    private JsonObject serverLogin(String email, String password) throws IOException {
        return serverPost("/users/login.json", "{email:'" + email + "', password:'" + password + "'}").getAsJsonObject();
    }

    private static String httpGet(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
