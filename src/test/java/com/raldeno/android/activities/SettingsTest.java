/*
 * Drives the profile's change-password screen and the options screens through Robolectric against
 * the test server, and checks both what the screens show and what the server holds afterwards.
 * Every test logs in the demo user and reaches its screen from Profile through next(), using the
 * helpers profile(), changePassword() and options(). Password and account outcomes are checked
 * with raw HTTP calls through send() and request(), which go around the app. Notification state is
 * read back through notifications().
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.helpers.UserHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Settings jobs (J23-J27): change password, options, notification settings, rules/FAQ, tutorial. */
public class SettingsTest extends ServerTest {

    /**
     * The Robolectric application, cast to the app's own class, so tests can read which user the
     * app holds after a logout or a deletion.
     */
    private final RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();

    @Test
    public void changedPasswordLogsIn() throws Exception {
        ChangePassword screen = changePassword();
        type(screen, "secret1", "secret2", "secret2");
        tap(screen.findViewById(R.id.profile_lb_change));
        // The screen closing is the sign that the change went through. Checking the server before
        // that could still find the old password.
        waitFor("closed", screen::isFinishing);
        // Both logins go straight to the server: the new password must now give 200 and the old
        // one 400.
        assertEquals(200, send("POST", "/users/login.json", "{\"email\":\"demo@example.com\",\"password\":\"secret2\"}"));
        assertEquals(400, send("POST", "/users/login.json", "{\"email\":\"demo@example.com\",\"password\":\"secret1\"}"));
    }

    @Test
    public void changeButtonRulesAndWrongOldPassword() throws Exception {
        ChangePassword screen = changePassword();
        View button = screen.findViewById(R.id.profile_lb_change).findViewById(R.id.longButtonView_rl_background);
        // Four inputs the button must refuse: a five-character new password, new and repeat that
        // differ, new equal to old, and a five-character old password.
        String[][] refused = {{"secret1", "abc12", "abc12"}, {"secret1", "secret2", "secret3"}, {"secret1", "secret1", "secret1"},
                {"abc12", "secret2", "secret2"}};
        for (String[] fields : refused) {
            type(screen, fields);
            // Each refused input must leave the button gray. The click after it must not send
            // anything, which the last login check confirms.
            assertEquals(R.drawable.btn_login_gray, shadowOf(button.getBackground()).getCreatedFromResId());
            button.performClick();
        }
        // This input is well formed but has the wrong old password, so the button turns green and
        // the refusal has to come from the server.
        type(screen, "wrong12", "secret2", "secret2");
        assertEquals(R.drawable.btn_login_green, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        View decor = screen.getWindow().getDecorView();
        // Waits until the server's 400 status shows in the error popup. That popup uses the same
        // title as the no-server popup, and the screen must stay open.
        waitFor("error popup", () -> shows(decor, "(400+"));
        assertTrue(shows(decor, screen.getString(R.string.noServerTitlePopup)));
        assertFalse(screen.isFinishing());
        // The old password still logs in, so none of the five clicks changed the password on the
        // server.
        assertEquals(200, send("POST", "/users/login.json", "{\"email\":\"demo@example.com\",\"password\":\"secret1\"}"));
    }

    @Test
    public void logoutMakesANewAnonymousUser() throws Exception {
        Options options = options();
        options.findViewById(R.id.options_ob_logout).performClick();
        waitFor("main screen", () -> shadowOf(options).peekNextStartedActivity() != null);
        // Logout must start MainScreen, set result code 17 and finish Options.
        assertEquals(MainScreen.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        assertEquals(17, shadowOf(options).getResultCode());
        assertTrue(options.isFinishing());
        // The demo user has id 1, so a different current id shows the app switched users. The
        // server must report the new user as anonymous.
        assertNotEquals(1, app.getCurrentUser().getUserId());
        assertTrue(serverGet("/users/" + app.getCurrentUser().getUserId() + ".json?token=" + app.getCurrentUser().getToken())
                .getAsJsonObject().get("isAnonymous").getAsBoolean());
        // The user stored through UserHelper must match the one the application holds, so both
        // places were updated.
        assertEquals(app.getCurrentUser().getUserId(), UserHelper.getUser(options).getUserId());
    }

    @Test
    public void deletedAccountIsGoneFromTheServer() throws Exception {
        Options options = options();
        options.findViewById(R.id.options_ob_delete).performClick();
        View decor = options.getWindow().getDecorView();
        // The delete confirmation is added to the decor view as a popup, and the test waits until
        // its right button exists before clicking it.
        waitFor("delete popup", () -> decor.findViewById(R.id.popupView_rl_rightButton) != null);
        decor.findViewById(R.id.popupView_rl_rightButton).performClick();
        waitFor("main screen", () -> shadowOf(options).peekNextStartedActivity() != null);
        // The demo token now gets 403 for user 1, which shows the account is gone on the server
        // and was not only logged out in the app.
        assertEquals(403, send("GET", "/users/1.json?token=demo-token", null));
        assertNotEquals(1, app.getCurrentUser().getUserId());
        assertEquals(17, shadowOf(options).getResultCode());
    }

    @Test
    public void notificationToggleReachesTheServer() throws Exception {
        // Switches webshop email off on the server first. The screen must then open with the
        // inactive icon, so the tap has something to switch on.
        send("PUT", "/users/1/options/notifications.json", "{\"token\":\"demo-token\",\"notifications\":{\"webshopCodeEmailOn\":false}}");
        Options options = options();
        options.findViewById(R.id.options_ob_notifications).performClick();
        NotificationSettings settings = next(options, NotificationSettings.class);
        ImageView webshopEmail = settings.findViewById(R.id.notification_now_webshop).findViewById(R.id.notification_iw_emailOption);
        assertEquals(R.drawable.options_inactive_grey, shadowOf(webshopEmail.getDrawable()).getCreatedFromResId());
        webshopEmail.performClick();
        settings.findViewById(R.id.notification_now_cashback).findViewById(R.id.notification_iw_pushOption).performClick();
        // The wait holds until the server has both taps saved: webshop email on and cashback push
        // off. New-campaign push must still be on afterwards, so saving did not reset a field
        // nobody touched.
        waitFor("saved", () -> notifications().get("webshopCodeEmailOn").getAsBoolean()
                && !notifications().get("cashbackPushOn").getAsBoolean());
        assertTrue(notifications().get("newCampaignAvailablePushOn").getAsBoolean());
    }

    @Test
    public void termsAndFaqShowTheServersTexts() throws Exception {
        Options options = options();
        // Terms and FAQ open the same Rules activity. The body text comes from the server, and the
        // header title tells the two apart.
        options.findViewById(R.id.options_ob_anb).performClick();
        Rules terms = next(options, Rules.class);
        waitFor("terms", () -> shows(terms.findViewById(R.id.rules_tw_text), "Terms of use"));
        assertTrue(shows(terms.getWindow().getDecorView(), terms.getString(R.string.anbHeaderTitle)));
        // Options stays open after it starts the terms screen, so the FAQ tap is made on the same
        // instance.
        options.findViewById(R.id.options_ob_faq).performClick();
        Rules faq = next(options, Rules.class);
        waitFor("faq", () -> shows(faq.findViewById(R.id.rules_tw_text), "How do I get nuts?"));
        assertTrue(shows(faq.getWindow().getDecorView(), faq.getString(R.string.faqHeaderTitle)));
    }

    @Test
    public void feedbackWritesAMailToTheFeedbackAddress() throws Exception {
        Options options = options();
        options.findViewById(R.id.options_ob_feedback).performClick();
        // The feedback button starts a chooser. The intent wrapped inside it holds the mail
        // address in the scheme-specific part of its data URI.
        Intent mail = shadowOf(options).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@app.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void tutorialPagesEndWithTheFinishButton() throws Exception {
        Options options = options();
        options.findViewById(R.id.options_ob_tutorial).performClick();
        waitFor("tutorial", () -> shadowOf(options).peekNextStartedActivity() != null);
        TutorialActivity tutorial = next(options, TutorialActivity.class);
        assertTrue(shows(tutorial.findViewById(R.id.tutorial_tw_headline), tutorial.getString(R.string.tutorialTitleFirst)));
        View finish = tutorial.findViewById(R.id.tutorial_lb_finish);
        assertEquals(View.GONE, finish.getVisibility());
        ((ViewPager) tutorial.findViewById(R.id.tutorialImage_vp_pager)).setCurrentItem(4);
        assertTrue(shows(tutorial.findViewById(R.id.tutorial_tw_headline), tutorial.getString(R.string.tutorialTitleFifth)));
        assertEquals(View.VISIBLE, finish.getVisibility());
        tap(finish);
        assertTrue(tutorial.isFinishing());
    }

    // ---- helpers

    private Profile profile() throws IOException {
        // The Profile page stays hidden until its data has loaded. Waiting for it makes the later
        // clicks land on a filled page.
        logIn("demo@example.com");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        View page = profile.findViewById(R.id.profile_sw_baseHolder);
        waitFor("page", () -> page.getVisibility() == View.VISIBLE);
        return profile;
    }

    /**
     * Reaches ChangePassword through the link on the loaded Profile page.
     */
    private ChangePassword changePassword() throws IOException {
        Profile profile = profile();
        profile.findViewById(R.id.profile_tw_changePassword).performClick();
        return next(profile, ChangePassword.class);
    }

    /**
     * Reaches Options through the options icon in the Profile header.
     */
    private Options options() throws IOException {
        Profile profile = profile();
        profile.findViewById(R.id.header_iw_options).performClick();
        return next(profile, Options.class);
    }

    /**
     * Fills old, new and repeat, in that order. Callers must pass at least three values, or the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    private static void type(Activity screen, String... fields) {
        ((EditText) screen.findViewById(R.id.changePassword_et_oldPassword)).setText(fields[0]);
        ((EditText) screen.findViewById(R.id.changePassword_et_newPassword)).setText(fields[1]);
        ((EditText) screen.findViewById(R.id.changePassword_et_newPasswordRepeat)).setText(fields[2]);
    }

    private static void tap(View longButton) {
        // Clicks go to the long button's inner background view, the same view whose background
        // drawable the tests check.
        longButton.findViewById(R.id.longButtonView_rl_background).performClick();
    }

    private JsonObject notifications() {
        try {
            // Reads the demo user's notification flags fresh from the server on every call. The
            // IOException is wrapped as unchecked so this can run inside waitFor conditions.
            return serverGet("/users/1.json?token=demo-token").getAsJsonObject().getAsJsonObject("notifications");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The status the server answers to the request. */
    private int send(String method, String path, String json) throws IOException {
        // Only the status is read, never the body. The finally block disconnects even when reading
        // the status throws.
        HttpURLConnection c = request(method, path, json);
        try {
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    private HttpURLConnection request(String method, String path, String json) throws IOException {
        // Builds the URL on the current server's base URL, which seedDraw-style restarts can
        // change, so it is read on every call.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // A null json sends no body, as in the GET and the deletion check. Otherwise the body goes
        // out as UTF-8 JSON.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Writing to the output stream starts the request. try-with-resources closes the
            // stream before the caller reads the status.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }
}
