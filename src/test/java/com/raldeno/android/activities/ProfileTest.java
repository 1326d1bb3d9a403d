/*
 * Robolectric tests that drive the Profile screen and the activities it opens against the test
 * server, checking both the views and the data the server then holds. Most tests log a user in and
 * open Profile through open(). They then tap long buttons through tap() and poll with waitFor
 * until an asynchronous result shows up. Stored results are read back through page(), which reads
 * a profile as user 1 with demo-token, or through me(), which reads the current user's own record.
 * The goody tests instead create an anonymous winner, open WinSelected and drive the
 * BlurredActivity overlay it starts. After each test the static Facebook identity is cleared so no
 * staged identity carries over.
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.views.NutsEarnedView;
import com.raldeno.android.views.RewardEditText;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Profile jobs (J17-J22): own and other pages, image, Facebook, profile data, win claim, cashback. */
public class ProfileTest extends ServerTest {

    /**
     * Runs after every test because LoginManager keeps the staged identity statically; without
     * this reset a later test's Facebook tap would see an earlier test's account.
     */
    @After
    public void resetFacebook() {
        LoginManager.setIdentity(null);
    }

    @Test
    public void ownPageShowsTheServersCounters() throws Exception {
        logIn("demo@example.com");
        Profile profile = open().get();
        View page = profile.findViewById(R.id.profile_sw_baseHolder);
        assertTrue(shows(page, "demo"));
        // The two numbers are the counters the server returns for the demo account, so changing
        // that account's data means changing these expectations.
        assertTrue(shows(page, "25"));
        assertTrue(shows(page, "400"));
        // These controls belong only to one's own page; the next test checks that the same
        // controls are GONE on someone else's page.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_tw_changePassword).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_lb_requestCashback).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.header_iw_options).getVisibility());
    }

    @Test
    public void anotherUsersPageHidesTheOwnActions() throws Exception {
        logIn("demo@example.com");
        // The long extra selects whose page is shown, here user 2, whose name must then appear
        // instead of the logged-in user's.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class).putExtra(Profile.KEY_MODE_PROFILE_VIEW, 2L);
        Profile profile = Robolectric.buildActivity(Profile.class, intent).setup().get();
        View page = profile.findViewById(R.id.profile_sw_baseHolder);
        waitFor("page", () -> page.getVisibility() == View.VISIBLE);
        assertTrue(shows(page, "friend"));
        // Each own-only control must be GONE rather than INVISIBLE, so it leaves no empty space in
        // the layout.
        for (int id : new int[]{R.id.profile_tw_changePassword, R.id.profile_lb_facebookLogin, R.id.profile_lb_updateProfile,
                R.id.profile_lb_requestCashback, R.id.header_iw_options}) {
            assertEquals(View.GONE, profile.findViewById(id).getVisibility());
        }
    }

    @Test
    public void changedImageIsUploaded() throws Exception {
        logIn("demo@example.com");
        Profile profile = open().get();
        // Tapping the image holder starts a chooser for result; the test answers it with a
        // generated 40 by 30 PNG as if one had been picked.
        profile.findViewById(R.id.profileImage_fl_imageHolder).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").getPath(), 40, 30);
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A picked image is not uploaded directly: Profile starts a crop screen for result and
        // waits for it.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // the crop screen writes its square into the destination it was given
        Uri destination = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // a failed crop hands back its error and no image: nothing is uploaded
        shadowOf(profile).receiveResult(crop, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("no crop")));
        // The same crop request is answered again below, so the error path must open no dialog and
        // must leave Profile waiting for another result.
        assertNull(ShadowDialog.getLatestDialog());
        // A 30 by 30 square replaces the crop output; the server later reporting width 30 rather
        // than 40 proves the cropped file was uploaded, not the picked one.
        png(destination.getPath(), 30, 30);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, destination));
        // Polls the stored profile of user 1 until its image url contains upload-, because the
        // upload finishes asynchronously.
        waitFor("upload", () -> page(1).getAsJsonObject("image").get("url").getAsString().contains("upload-"));
        assertEquals(30, page(1).getAsJsonObject("image").get("width").getAsInt());
    }

    @Test
    public void deniedCameraAsksForTheSettings() throws Exception {
        logIn("demo@example.com");
        Profile profile = open().get();
        // Camera permission is denied before the tap, so the tap must ask for it instead of
        // opening the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        profile.findViewById(R.id.profileImage_fl_imageHolder).performClick();
        assertEquals(101, shadowOf(profile).getLastRequestedPermission().requestCode);
        // Takes the started activity the permission request leaves in the queue, so the null check
        // below sees only what Profile itself starts.
        shadowOf(profile).getNextStartedActivityForResult(); // the system's permission request
        // The result handler is called directly with a denial; Profile must then show the
        // permission details popup and start nothing.
        profile.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), profile.getString(R.string.permissionDetailsPopupTitle)));
        assertNull(shadowOf(profile).getNextStartedActivityForResult());
        // A later grant with the same request code 101 must open the image chooser after all.
        profile.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(profile).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void connectFacebookStoresTheIdentity() throws Exception {
        logIn("demo@example.com");
        Profile profile = open().get();
        // This identity stands in for what the Facebook login returns once the connect button is
        // tapped.
        LoginManager.setIdentity(new JSONObject().put("id", "fb-demo").put("first_name", "Dana").put("last_name", "Demo")
                .put("gender", "female").put("birthday", "05/12/1990"));
        tap(profile.findViewById(R.id.profile_lb_facebookLogin));
        // facebookId is absent until the connect has gone through, so it is null-checked before it
        // is read.
        waitFor("facebook id", () -> page(1).get("facebookId") != null && "fb-demo".equals(page(1).get("facebookId").getAsString()));
    }

    @Test
    public void facebookOfAnotherAccountShowsItsPopup() throws Exception {
        // An anonymous account is tied to fb-taken first, so demo's connect with that same
        // Facebook id collides and Profile must show the popup for an already connected account.
        JsonObject other = serverPost("/users/anonymous.json", "{}").getAsJsonObject();
        serverPost("/users/" + other.get("userId") + "/fb.json", "{\"token\":\"" + other.get("token").getAsString() + "\",\"facebookId\":\"fb-taken\"}");
        logIn("demo@example.com");
        Profile profile = open().get();
        LoginManager.setIdentity(new JSONObject().put("id", "fb-taken").put("birthday", "05/12/1990"));
        tap(profile.findViewById(R.id.profile_lb_facebookLogin));
        View screen = profile.getWindow().getDecorView();
        waitFor("popup", () -> shows(screen, profile.getString(R.string.popupFacebookConnectedTitle)));
    }

    @Test
    public void newlyFilledFieldsEarnNuts() throws Exception {
        logIn("friend@example.com");
        ActivityController<Profile> controller = open();
        Profile profile = controller.get();
        tap(profile.findViewById(R.id.profile_lb_updateProfile));
        // next returns the activity Profile started, here the update form.
        ProfileUpdate update = next(profile, ProfileUpdate.class);
        ((EditText) update.findViewById(R.id.profileUpdate_et_firstName)).setText("Fred");
        ((EditText) update.findViewById(R.id.profileUpdate_et_city)).setText("Graz");
        tap(update.findViewById(R.id.profileUpdate_lb_save));
        waitFor("reward popup", () -> update.getSupportFragmentManager().findFragmentByTag("animated_popup") != null);
        // The reward popup must show 20 for the two newly filled fields, first name and city.
        assertTrue(shows(update.getSupportFragmentManager().findFragmentByTag("animated_popup").getView(), "20"));
        waitFor("closed", update::isFinishing);
        JsonObject me = serverGet("/users/2.json?token=friend-token").getAsJsonObject();
        assertEquals("Fred", me.get("firstName").getAsString());
        assertEquals("Graz", me.get("city").getAsString());
        // After the 20 just paid out, the server reports 10 left of the update bonus.
        assertEquals(10, me.get("remainingUpdateNutsBonus").getAsInt());
        // Pausing and resuming makes Profile load its data again, so the new city must appear on
        // the page.
        controller.pause().resume();
        waitFor("new page", () -> shows(profile.findViewById(R.id.profile_pw_profile), "Graz"));
    }

    @Test
    public void aNutsEarnedLineDeclaredWithoutItsColourShowsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the text attribute is given; the view must still show its text without the colour
        // attribute.
        NutsEarnedView earned = new NutsEarnedView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.nutsEarnedText, "nuts earned").build());
        assertTrue(shows(earned, "nuts earned"));
    }

    @Test
    public void aRewardBoxCanBeEditedAgain() {
        RewardEditText box = new RewardEditText(Robolectric.buildActivity(Activity.class).setup().get());
        // Disabling and then re-enabling editing must give the inner box back its focus in touch
        // mode, or it could not be typed into again.
        box.setEnabledEdit(false);
        box.setEnabledEdit(true);
        assertTrue(box.findViewById(R.id.rewardEdit_et_box).isFocusableInTouchMode());
    }

    @Test
    public void wrongBirthDateIsRefusedAndANewEmailAsksForVerification() throws Exception {
        logIn("friend@example.com");
        ActivityController<Profile> controller = open();
        Profile profile = controller.get();
        tap(profile.findViewById(R.id.profile_lb_updateProfile));
        ProfileUpdate update = next(profile, ProfileUpdate.class);
        ((EditText) update.findViewById(R.id.profileUpdate_et_birthDate)).setText("1990-05-12");
        tap(update.findViewById(R.id.profileUpdate_lb_save));
        View screen = update.getWindow().getDecorView();
        waitFor("popup", () -> shows(screen, update.getString(R.string.dataNotCorrectTitle)));
        assertFalse(serverGet("/users/2.json?token=friend-token").getAsJsonObject().has("birthDate"));

        ((EditText) update.findViewById(R.id.profileUpdate_et_birthDate)).setText("12.05.1990");
        ((EditText) update.findViewById(R.id.profileUpdate_et_email)).setText("fred@example.com");
        tap(update.findViewById(R.id.profileUpdate_lb_save));
        waitFor("closed", update::isFinishing);
        assertEquals(1990, serverGet("/users/2.json?token=friend-token").getAsJsonObject()
                .getAsJsonObject("birthDate").get("year").getAsInt());
        controller.pause().resume();
        // The overlay starts asynchronously after the resume, so the test waits for it before
        // fetching it.
        waitFor("verify overlay", () -> shadowOf(profile).peekNextStartedActivity() != null);
        BlurredActivity verify = next(profile, BlurredActivity.class);
        assertTrue(shows(verify.findViewById(R.id.blurred_rl_holder), "fred@example.com"));
    }

    @Test
    public void cashbackPaysOutToPayPal() throws Exception {
        logIn("demo@example.com");
        ActivityController<Profile> controller = open();
        Profile profile = controller.get();
        tap(profile.findViewById(R.id.profile_lb_requestCashback));
        waitFor("overlay", () -> shadowOf(profile).peekNextStartedActivity() != null);
        BlurredActivity blurred = next(profile, BlurredActivity.class);
        // the server refuses an address that is none
        tap(blurred.findViewById(R.id.cashbackValid_lb_send));
        // The refusal appears as an info screen inside the same overlay, and its confirm button
        // leads back to the form.
        waitFor("wrong data", () -> blurred.findViewById(R.id.info_lb_confirm) != null);
        assertTrue(shows(blurred.findViewById(R.id.blurred_rl_holder), blurred.getString(R.string.dataNotCorrectTitle)));
        tap(blurred.findViewById(R.id.info_lb_confirm));
        waitFor("back", () -> blurred.findViewById(R.id.info_lb_confirm) == null);
        ((EditText) blurred.findViewById(R.id.cashbackValid_et_email)).setText("dana@paypal.example");
        tap(blurred.findViewById(R.id.cashbackValid_lb_send));
        waitFor("sent", () -> blurred.findViewById(R.id.cashbackOk_lb_ok) != null);
        // A successful payout empties the cashback balance to exactly 0.
        assertEquals(0, page(1).get("cashbackBalance").getAsDouble(), 0);
        tap(blurred.findViewById(R.id.cashbackOk_lb_ok));
        assertTrue(blurred.isFinishing());
        controller.pause().resume();
        // After resuming, the cashback button label shows the balance of 0.
        waitFor("no more cashback", () -> shows(profile.findViewById(R.id.profile_lb_requestCashback), "(0"));
    }

    @Test
    public void cashbackBelowTheMinimumShowsItsError() throws Exception {
        logIn("friend@example.com");
        Profile profile = open().get();
        tap(profile.findViewById(R.id.profile_lb_requestCashback));
        View screen = profile.getWindow().getDecorView();
        // The friend account is turned away with the cash popup, whose text must include 10, and
        // no overlay activity is started.
        waitFor("popup", () -> shows(screen, profile.getString(R.string.cashbackWithCashTitle)));
        assertTrue(shows(screen, "10"));
        assertNull(shadowOf(profile).peekNextStartedActivity());
    }

    @Test
    public void anonymousWinnerSavesTheGoodyBySigningUp() throws Exception {
        long winId = anonymousWinner();
        WinSelected win = winSelected(winId);
        BlurredActivity blurred = next(win, BlurredActivity.class);
        // Saving the goody first offers a menu to log in or sign up.
        tap(blurred.findViewById(R.id.saveGoody_lb_next));
        waitFor("menu", () -> blurred.findViewById(R.id.loginOrSignUp_lb_signup) != null);
        tap(blurred.findViewById(R.id.loginOrSignUp_lb_signup));
        waitFor("register", () -> blurred.findViewById(R.id.register_et_email) != null);
        ((EditText) blurred.findViewById(R.id.register_et_email)).setText("winner@example.com");
        ((EditText) blurred.findViewById(R.id.register_et_username)).setText("winner");
        ((EditText) blurred.findViewById(R.id.register_et_password)).setText("secret1");
        // The checkbox is clicked directly; tap only works on long buttons, which have the
        // background child view.
        blurred.findViewById(R.id.register_iw_checkBox).performClick();
        tap(blurred.findViewById(R.id.register_lb_register));
        RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
        // The id is read right after the register tap and is then used to wait until that account
        // reports isAnonymous false.
        long userId = app.getCurrentUser().getUserId();
        waitFor("signed up", () -> !me(userId, app).get("isAnonymous").getAsBoolean());
        JsonObject me = me(userId, app);
        // Signing up clears reachedWinId, and exactly one win with this id is found for the
        // account.
        assertFalse(me.has("reachedWinId"));
        assertEquals(1, serverGet("/wins.json?token=" + app.getCurrentUser().getToken() + "&userId=" + userId + "&winId=" + winId)
                .getAsJsonArray().size());
    }

    @Test
    public void anonymousWinnerSavesTheGoodyByLoggingIn() throws Exception {
        long winId = anonymousWinner();
        BlurredActivity blurred = next(winSelected(winId), BlurredActivity.class);
        tap(blurred.findViewById(R.id.saveGoody_lb_next));
        waitFor("menu", () -> blurred.findViewById(R.id.loginOrSignUp_lb_anmelden) != null);
        tap(blurred.findViewById(R.id.loginOrSignUp_lb_anmelden));
        waitFor("login", () -> blurred.findViewById(R.id.login_et_email) != null);
        ((EditText) blurred.findViewById(R.id.login_et_email)).setText("demo@example.com");
        ((EditText) blurred.findViewById(R.id.login_et_password)).setText("secret1");
        tap(blurred.findViewById(R.id.login_lb_login));
        RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
        // Logging in makes user 1 the current user, and the win is then found under demo's
        // account.
        waitFor("logged in", () -> app.getCurrentUser().getUserId() == 1);
        assertEquals(1, serverGet("/wins.json?token=demo-token&userId=1&winId=" + winId).getAsJsonArray().size());
    }

    @Test
    public void anonymousWinnerCancelsTheGoody() throws Exception {
        long winId = anonymousWinner();
        WinSelected win = winSelected(winId);
        BlurredActivity blurred = next(win, BlurredActivity.class);
        // Back from the save screen opens the cancel screen; its confirm button only returns to
        // the save screen.
        blurred.onBackPressed();
        waitFor("cancel screen", () -> blurred.findViewById(R.id.cancelGoody_lb_confirm) != null);
        tap(blurred.findViewById(R.id.cancelGoody_lb_confirm));
        waitFor("save screen", () -> blurred.findViewById(R.id.cancelGoody_lb_confirm) == null);
        // The cancel link on the save screen opens the cancel screen again, and its cancel button
        // drops the goody and goes to MainScreen.
        blurred.findViewById(R.id.saveGoody_tw_cancel).performClick();
        waitFor("cancel screen", () -> blurred.findViewById(R.id.cancelGoody_lb_cancel) != null);
        tap(blurred.findViewById(R.id.cancelGoody_lb_cancel));
        waitFor("main screen", () -> shadowOf(blurred).peekNextStartedActivity() != null);
        assertEquals(MainScreen.class.getName(), shadowOf(blurred).getNextStartedActivity().getComponent().getClassName());
        RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
        long userId = app.getCurrentUser().getUserId();
        // The dropped goody leaves no reachedWinId and no win with this id for the user.
        assertFalse(me(userId, app).has("reachedWinId"));
        assertEquals(0, serverGet("/wins.json?token=" + app.getCurrentUser().getToken() + "&userId=" + userId + "&winId=" + winId)
                .getAsJsonArray().size());
    }

    // ---- helpers

    private ActivityController<Profile> open() {
        // setup runs the full launch, and the base holder stays hidden until the profile data has
        // loaded, so callers get a page that is ready; the controller is returned so tests can
        // pause and resume it.
        ActivityController<Profile> controller = Robolectric.buildActivity(Profile.class).setup();
        View page = controller.get().findViewById(R.id.profile_sw_baseHolder);
        waitFor("page", () -> page.getVisibility() == View.VISIBLE);
        return controller;
    }

    private static void tap(View longButton) {
        // Long buttons react on their inner background view, so the click goes there; a view
        // without that child makes findViewById return null and the click throws.
        longButton.findViewById(R.id.longButtonView_rl_background).performClick();
    }

    private JsonObject page(long id) {
        try {
            // Always reads as user 1 with demo-token, whatever account the test logged in; the
            // checked exception is wrapped so the call fits inside waitFor lambdas.
            return serverGet("/users/" + id + "/profile.json?token=demo-token&userId=1").getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject me(long id, RaldenoApplication app) {
        try {
            // Uses the current user's token at the time of the call, so it follows a sign-up or
            // log-in that changes the current user.
            return serverGet("/users/" + id + ".json?token=" + app.getCurrentUser().getToken()).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static File png(String path, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single solid colour is enough, because the tests only check that an upload happened
        // and its width.
        bitmap.eraseColor(0xFFFF5722);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 does not affect the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new File(path);
    }

    /** Anonymous users scratch the free daily ticket until one wins; that one is logged in. Returns the win's id. */
    private long anonymousWinner() throws Exception {
        // Tries at most 40 anonymous users, each scratching campaign 1 once.
        for (int i = 0; i < 40; i++) {
            JsonObject user = serverPost("/users/anonymous.json", "{}").getAsJsonObject();
            String query = "?token=" + user.get("token").getAsString() + "&userId=" + user.get("userId");
            JsonObject result = serverGet("/tickets/scratch.json" + query + "&campaignId=1").getAsJsonObject();
            if (result.get("outcome").getAsString().equals("WIN")) {
                storeUser(serverGet("/users/" + user.get("userId") + ".json" + query), false);
                return result.get("winId").getAsLong();
            }
        }
        // Forty losses in a row fail the test instead of looping without end.
        throw new AssertionError("no win");
    }

    private WinSelected winSelected(long winId) {
        // The win id travels as the notification extra, as when WinSelected is opened from a
        // notification.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinSelected.class)
                .putExtra(WinSelected.KEY_WIN_ID_NOTIFICATION, winId);
        WinSelected win = Robolectric.buildActivity(WinSelected.class, intent).setup().get();
        // WinSelected starts its claim overlay asynchronously, so the activity is returned only
        // once that start is queued and next can fetch it.
        waitFor("claim overlay", () -> shadowOf(win).peekNextStartedActivity() != null);
        return win;
    }
}
