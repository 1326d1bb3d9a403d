/*
 * Checks the win details screen (WinSelected) against a running test server. Each test logs in a
 * seeded user, opens a win by id, taps redeem and answers the popups that follow. It then checks
 * both the screen and what the server reports: the win's status, the user's nut balance and any
 * stored shipping data. login sets the token that status() sends, so it must run first. open()
 * keeps the activity controller so a test can drive that screen's lifecycle, and ReceiptCamera
 * supplies a fixed photo for the cashback tests.
 */
package com.raldeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.ServerTest;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.enums.WinStatus;
import com.raldeno.android.fragments.PopupFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import javax.imageio.ImageIO;

/** A win's details (WinSelected) and its redeem flows, the store map and the gift link. */
public class WinRedeemTest extends ServerTest {

    /**
     * Set by login, or directly by a test, and sent by status(). It is null until one of those
     * runs, so status() only works after them.
     */
    private String token;
    /**
     * Controller of the screen built by the most recent open(); a later open() replaces it. The
     * barcode test uses it to pause, stop and restart that screen as a device would.
     */
    private ActivityController<WinSelected> winController;

    // ---- helpers

    /** Logs the seeded user in; the day's nuts are taken on the main screen before a win is opened. */
    private void login(String email) throws Exception {
        token = logInNutsCollected(email).getToken();
    }

    /** The win's status on the server. */
    private String status(long winId) {
        try {
            // Reads the status field of the win's details JSON with the current token, so it
            // reports the status as seen by whichever user is logged in.
            return serverGet("/wins/details.json?token=" + token + "&winId=" + winId).getAsJsonObject().get("status").getAsString();
        } catch (IOException e) {
            // Rethrown unchecked so status() can be called inside waitFor lambdas, which cannot
            // throw IOException, as the e-mail test does with status(1).
            throw new UncheckedIOException(e);
        }
    }

    /** Opens a win as ScratchActivity does and waits until its details show. */
    private WinSelected open(long winId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinSelected.class).putExtra(WinSelected.KEY_WIN_ID, winId);
        // setup() takes the activity through create, start and resume; the details arrive later
        // from the server, which is why the next step polls for them.
        winController = Robolectric.buildActivity(WinSelected.class, intent).setup();
        WinSelected win = winController.get();
        waitFor("win details", () -> win.mWinDetails != null);
        return win;
    }

    /**
     * Looks the fragment up by the "Popup" tag and returns its view only while it is added. A
     * popup that was never shown or has been removed gives null, which tests use to see that a
     * popup closed.
     */
    private static View popup(WinSelected win) {
        PopupFragment popup = (PopupFragment) win.getSupportFragmentManager().findFragmentByTag("Popup");
        return popup == null || !popup.isAdded() ? null : popup.getView();
    }

    private static void waitForPopup(WinSelected win, String text) {
        // Each poll looks the popup up again, so this also succeeds when one popup replaces
        // another that carries the awaited text.
        waitFor("popup showing " + text, () -> popup(win) != null && shows(popup(win), text));
    }

    private static void popupButton(WinSelected win, int id) {
        // Fails with a NullPointerException when no popup is showing, so callers always wait for
        // the popup first.
        popup(win).findViewById(id).performClick();
    }

    private static void type(WinSelected win, int id, String text) {
        ((EditText) popup(win).findViewById(id)).setText(text);
    }

    private static void redeem(WinSelected win) {
        win.findViewById(R.id.redeemButton_rl_background).performClick();
    }

    private static boolean rewardShown(WinSelected win, int reward) {
        // The reward is recognised by the fragment tagged "animated_popup" showing both the
        // redeemed text and the reward number; the number is turned into text, so 5 is looked for
        // as "5".
        Fragment f = win.getSupportFragmentManager().findFragmentByTag("animated_popup");
        return f != null && f.getView() != null && shows(f.getView(), win.getString(R.string.goodyRedeemed))
                && shows(f.getView(), "" + reward);
    }

    /** The address the screen opened outside the app (ACTION_VIEW), or null. */
    private static Uri opened(WinSelected win) {
        // Drains the queue of started activities. Intents with other actions are consumed along
        // the way, so a later call cannot see them again; returns the data of the first
        // ACTION_VIEW intent.
        for (Intent i = shadowOf(win).getNextStartedActivity(); i != null; i = shadowOf(win).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i.getData();
            }
        }
        return null;
    }

    private static Intent startedForResult(WinSelected win, Class<?> type) {
        ShadowActivity.IntentForResult started;
        // Consumes started-for-result intents until one names the given class as its component.
        // Others before it are dropped, and null means the queue ran empty, so callers poll this
        // inside waitFor.
        while ((started = shadowOf(win).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && type.getName().equals(started.intent.getComponent().getClassName())) {
                return started.intent;
            }
        }
        return null;
    }

    // ---- J11, J12

    @Test
    public void codeWinOpenedFromTheWinsListRedeemsAndOpensTheShop() throws Exception {
        login("demo@example.com");
        // Page 1 of the main screen's pager holds the wins list.
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The tag follows the pattern that FragmentPagerAdapter gives its pages: the pager's id
        // followed by the page index.
        String page = "android:switcher:" + R.id.viewPager + ":1";
        waitFor("wins page", () -> main.getSupportFragmentManager().findFragmentByTag(page) != null);
        ListView list = ((PullToRefreshListView) main.getSupportFragmentManager().findFragmentByTag(page).getView()
                .findViewById(R.id.raldenoChannel_lw_ticketsList)).getRefreshableView();
        // Rows 0 and 1 are header rows, so more than 2 rows means at least one win is listed.
        waitFor("wins", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The search starts after the two headers and stops at the first row showing the voucher;
        // if no row shows it, getView eventually runs past the end of the adapter.
        int row = 2;
        while (!shows(list.getAdapter().getView(row, null, list), "Voucher 10 EUR")) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        WinSelected win = next(main, WinSelected.class);
        waitFor("win details", () -> win.mWinDetails != null);
        View body = win.findViewById(R.id.winSelected_sw_body);
        assertTrue(shows(body, "Voucher 10 EUR"));
        assertTrue(shows(body, "Ten euros off in the online shop."));
        assertTrue(shows(win.findViewById(R.id.winSelected_rb_redeem), "5"));
        // Balance before redeeming, so the award can be checked as exactly 5 more afterwards.
        int before = nuts(1, token);

        redeem(win);
        waitForPopup(win, "NUTS-CODE-1234");
        assertTrue(shows(popup(win), "Code at checkout"));
        // Showing the code also copies it to the clipboard, which is read back here.
        ClipboardManager clipboard = (ClipboardManager) win.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NUTS-CODE-1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Confirming the code popup opens the shop's address outside the app and then triggers the
        // award.
        popupButton(win, R.id.popupView_rl_rightButton);

        assertEquals(Uri.parse("https://shop.example/nutshop"), opened(win));
        waitFor("award", () -> rewardShown(win, 5));
        // The screen reloads the win after redeeming, so its own copy of the status also turns to
        // REDEEMED.
        waitFor("details reloaded", () -> WinStatus.REDEEMED.equals(win.mWinDetails.getStatus()));
        assertEquals("REDEEMED", status(1));
        assertEquals(before + 5, nuts(1, token));
        // a redeemed code win shows its code again, and earns nothing more
        redeem(win);
        waitForPopup(win, "NUTS-CODE-1234");
    }

    @Test
    public void userWithoutEmailIsAskedForAFreeOneBeforeTheCode() throws Exception {
        // a Facebook user without e-mail, given win 1 by demo
        JsonObject anonymous = serverPost("/users/anonymous.json", "{}").getAsJsonObject();
        String fbToken = anonymous.get("token").getAsString();
        long fbUser = anonymous.get("userId").getAsLong();
        serverPost("/users/" + fbUser + "/fb.json", "{\"token\":\"" + fbToken + "\",\"facebookId\":\"fb-7\",\"firstName\":\"Fay\"}");
        // User 1 gets a gift token for win 1 and the new user claims it, so win 1 now belongs to
        // the user without an e-mail.
        String gift = serverGet("/wins/1/giftToken.json?userId=1&token=demo-token").getAsString();
        serverPost("/wins/1/claim.json", "{\"token\":\"" + fbToken + "\",\"userId\":" + fbUser + ",\"giftToken\":\"" + gift + "\"}");
        // The token kept is the new user's, so status(1) below asks the server as the win's new
        // owner.
        token = storeUser(serverGet("/users/" + fbUser + ".json?token=" + fbToken), true).getToken();
        WinSelected win = open(1);

        redeem(win);
        waitForPopup(win, win.getString(R.string.popupFirstTimeWonGoodyTitle));
        // An address that another user already has brings up the already-used popup; its left
        // button closes it without redeeming.
        type(win, R.id.popupView_et_fbUserWonGoody, "demo@example.com");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitForPopup(win, win.getString(R.string.emailAlreadyUsedTitle));
        popupButton(win, R.id.popupView_rl_leftButton);
        waitFor("popup closed", () -> popup(win) == null);

        redeem(win);
        waitForPopup(win, win.getString(R.string.popupFirstTimeWonGoodyTitle));
        // A free address is accepted, and the same code popup as for any code win follows.
        type(win, R.id.popupView_et_fbUserWonGoody, "fay@example.com");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitForPopup(win, "NUTS-CODE-1234");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitFor("redeemed with that e-mail", () -> status(1).equals("REDEEMED"));
    }

    @Test
    public void unverifiedUserGetsTheVerifyScreen() throws Exception {
        login("friend@example.com");
        // Win 15 is the win that winOfAnotherUserIsNotAvailable tries to open as the demo user.
        WinSelected win = open(15);
        redeem(win);
        waitForPopup(win, "NUTS-CODE-1234");
        popupButton(win, R.id.popupView_rl_rightButton);
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] verify = new Intent[1];
        waitFor("verify screen", () -> (verify[0] = startedForResult(win, BlurredActivity.class)) != null);
        // The verify screen is told its mode through the key_mode_start_blure extra; -1 is
        // returned only when the extra is missing.
        assertEquals(LoginSignupFlow.VERIFY_START_MODE.getLoginSignupMode(), verify[0].getIntExtra("key_mode_start_blure", -1));
        BlurredActivity verifyScreen = Robolectric.buildActivity(BlurredActivity.class, verify[0]).setup().get();
        waitFor("verify screen", () -> shows(verifyScreen.getWindow().getDecorView(), "friend@example.com"));
        // Reaching the verify screen leaves the win unredeemed on the server, while the user is
        // flagged as having reached verification.
        assertEquals("OPEN", status(15));
        assertTrue(serverGet("/users/2.json?token=friend-token").getAsJsonObject().get("reachedVerify").getAsBoolean());
    }

    @Test
    public void winOfAnotherUserIsNotAvailable() throws Exception {
        login("demo@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinSelected.class).putExtra(WinSelected.KEY_WIN_ID, 15L);
        // closed at once: the header's delayed location connect must not run on the closed screen
        Robolectric.buildActivity(WinSelected.class, intent).setup().pause().stop().destroy();
        // Idling a second of main-looper time runs anything the destroyed screen left queued
        // before the second screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WinSelected win = Robolectric.buildActivity(WinSelected.class, intent).setup().get();
        waitForPopup(win, win.getString(R.string.linkNotAvailableTitle));
        // Back on the not-available popup finishes the screen rather than leaving it empty.
        win.onBackPressed();
        assertTrue(win.isFinishing());
    }

    @Test
    public void codeAnWinShowsItsCodeAndIsRedeemedWithItsAward() throws Exception {
        login("demo@example.com");
        WinSelected win = open(2);
        int before = nuts(1, token);
        redeem(win);
        waitForPopup(win, "AN-5678");
        // the popup confirms itself after 3 s
        waitFor("award", () -> rewardShown(win, 5));
        waitFor("details reloaded", () -> WinStatus.REDEEMED.equals(win.mWinDetails.getStatus()));
        assertEquals("REDEEMED", status(2));
        assertEquals(before + 5, nuts(1, token));
    }

    @Test
    public void linkWinIsRedeemedAndItsLinkOpened() throws Exception {
        login("demo@example.com");
        WinSelected win = open(5);
        redeem(win);
        waitFor("award", () -> rewardShown(win, 5));
        Uri[] link = new Uri[1];
        // opened() is polled because the link opens after the award; each poll consumes the
        // intents it passes.
        waitFor("link", () -> (link[0] = opened(win)) != null);
        assertEquals(Uri.parse("https://books.example/download/42"), link[0]);
        assertEquals("REDEEMED", status(5));
    }

    @Test
    public void eanWinShowsItsBarcodeFullScreenUntilTheTimeRunsOut() throws Exception {
        login("demo@example.com");
        WinSelected win = open(3);
        redeem(win);
        waitForPopup(win, "Barcode at the till");
        // Confirming the first popup redeems the win on the server straight away and swaps in the
        // barcode popup with its timer.
        popupButton(win, R.id.popupView_rl_rightButton);
        waitFor("barcode", () -> popup(win) != null && popup(win).findViewById(R.id.popupView_imgBarcode_timer) != null);
        assertEquals("REDEEMED", status(3));
        View timer = popup(win).findViewById(R.id.popupView_imgBarcode_timer);
        waitFor("code image", () -> ((ImageView) popup(win).findViewById(R.id.popupView_imgBarcode_image)).getDrawable() != null);
        // Ninety seconds of main-looper time pass, after which the timer text shows 03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(shows(timer, "03"));

        popup(win).findViewById(R.id.popupView_imgBarcode_image).performClick();
        // as on a device, the win's screen stops while the full-screen image shows, and its popup counts on
        ShadowChoreographer.setPaused(true);
        winController.pause();
        // A tap on the barcode image starts the full-screen image activity.
        FullScreenImageRedeem full = next(win, FullScreenImageRedeem.class);
        winController.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(full.findViewById(R.id.holder), win.getString(R.string.redeemImageTimerText)));
        assertTrue(shows(full.findViewById(R.id.fullScreen_rt_timer), "03"));
        // Four more minutes run out the time, and the full-screen screen finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(full.isFinishing());
        // Back on the win's screen, the popup whose time ran out is gone.
        winController.restart().resume();
        waitFor("popup closed", () -> popup(win) == null);

        // an image win takes the same way to its image popup
        WinSelected image = open(7);
        redeem(image);
        waitForPopup(image, "Image at the box office");
        popupButton(image, R.id.popupView_rl_rightButton);
        waitForPopup(image, image.getString(R.string.redeemImageBelowText));
        assertEquals("REDEEMED", status(7));
    }

    @Test
    public void pinWinTakesTheRightPinAfterAWrongOne() throws Exception {
        login("demo@example.com");
        WinSelected win = open(4);
        int before = nuts(1, token);
        redeem(win);
        waitForPopup(win, win.getString(R.string.popupPinEnterTitle));
        // A wrong PIN leaves the win open, and the left button of the wrong-PIN popup returns to
        // PIN entry.
        type(win, R.id.popupView_et_pinEnter, "0000");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitForPopup(win, win.getString(R.string.popupPinWrongText));
        assertEquals("OPEN", status(4));
        popupButton(win, R.id.popupView_rl_leftButton);
        waitForPopup(win, win.getString(R.string.popupPinEnterTitle));

        type(win, R.id.popupView_et_pinEnter, "1234");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitForPopup(win, win.getString(R.string.popupPinAcceptedTitle));
        assertEquals("REDEEMED", status(4));
        // The nuts are credited with the accepted PIN, before the award popup is confirmed.
        assertEquals(before + 5, nuts(1, token));
        popupButton(win, R.id.popupView_rl_rightButton);
        waitFor("award", () -> rewardShown(win, 5));
        // After redeeming, the redeem button shows the redeemed label instead of the award amount.
        assertTrue(shows(win.findViewById(R.id.winSelected_rb_redeem), win.getString(R.string.redeemedWin)));
    }

    @Test
    public void shipWinSendsTheAddressWithTheCountryPickedFromTheList() throws Exception {
        login("demo@example.com");
        WinSelected win = open(6);
        redeem(win);
        // The shipping popup comes filled with the user's stored name, and the country list is
        // loaded from the server.
        waitForPopup(win, "Dana Demo");
        waitFor("countries", () -> shows(popup(win), "Austria"));
        // wrong data: the server refuses postal code 0
        type(win, R.id.popupView_et_postalCode, "0");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitForPopup(win, win.getString(R.string.popupErrorTitleDataWrong));
        assertEquals("OPEN", status(6));
        popupButton(win, R.id.popupView_rl_leftButton);
        waitFor("popup closed", () -> popup(win) == null);

        redeem(win);
        waitFor("countries", () -> popup(win) != null && shows(popup(win), "Austria"));
        // The country field opens an alert dialog list; item 1 is the entry that shows Germany.
        popup(win).findViewById(R.id.popupView_et_country).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(shows(popup(win), "Germany"));
        type(win, R.id.popupView_et_phone, "+49 30 765432");
        popupButton(win, R.id.popupView_rl_rightButton);
        waitForPopup(win, win.getString(R.string.popupShipConfirmationTitle));
        assertEquals("REDEEMED", status(6));
        JsonObject ship = serverGet("/wins/details.json?token=demo-token&winId=6").getAsJsonObject().getAsJsonObject("userInfo");
        // Picking list item 1 stores countryId 2 on the server, and the postal code saved is 1010
        // rather than the rejected 0, because the reopened popup is filled again.
        assertEquals(2, ship.get("countryId").getAsInt());
        assertEquals(1010, ship.get("postalCode").getAsInt());
        assertEquals("+49 30 765432", ship.get("phone").getAsString());
    }

    /** The device camera of the cashback tests: its picture is a 40x20 JPEG whose EXIF says "turn 180 degrees". */
    @Implements(Camera.class)
    public static class ReceiptCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera being shadowed here, and it is handed back with the
         * picture.
         */
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // A temporary file is used because ExifInterface reads and writes its tags through
                // a file path.
                File file = File.createTempFile("receipt", ".jpg");
                ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
                ExifInterface exif = new ExifInterface(file.getPath());
                // The orientation tag is written as text and must be saved before the bytes are
                // read back.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
                exif.saveAttributes();
                jpeg.onPictureTaken(Files.readAllBytes(file.toPath()), camera);
            } catch (IOException e) {
                // takePicture cannot declare IOException, so a failure surfaces as an unchecked
                // exception in the test.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    @Config(shadows = ReceiptCamera.class)
    public void cashbackReceiptPhotoIsUploadedAndTheWinGoesInReview() throws Exception {
        login("demo@example.com");
        WinSelected win = open(8);
        Intent[] camera = new Intent[1];
        // openCamera stores the camera intent in camera[0], which is needed later to hand the
        // result back.
        CashbackCameraActivity cashback = openCamera(win, camera);

        // The first tap takes the picture and shows the picture-taken text; the second tap sends
        // it and finishes the camera screen.
        cashback.findViewById(R.id.activityCashback_rl_cameraBackground).performClick();
        assertTrue(shows(cashback.findViewById(R.id.activityCashback_rl_holder), cashback.getString(R.string.cashbackCameraPictureTakenTitle)));
        cashback.findViewById(R.id.activityCashback_rl_cameraBackground).performClick();
        waitFor("upload", cashback::isFinishing);
        assertEquals("PENDING", status(8));
        BufferedImage receipt;
        // Fetches the receipt image that the server stored for win 8.
        try (InputStream in = new URL(server.baseUrl() + "/img/receipt-8.png").openStream()) {
            receipt = ImageIO.read(in);
        }
        // turned by the photo's own EXIF orientation
        assertEquals(40, receipt.getWidth());
        assertEquals(20, receipt.getHeight());

        // Passes the camera screen's result code back to the win screen, matched by the intent
        // that started it.
        shadowOf(win).receiveResult(camera[0], shadowOf(cashback).getResultCode(), null);
        waitFor("in review", () -> shows(win.findViewById(R.id.winSelected_rb_redeem), win.getString(R.string.winInReview)));
        redeem(win);
        waitForPopup(win, win.getString(R.string.popupInReviewTitle));
    }

    @Test
    @Config(shadows = ReceiptCamera.class)
    public void cashbackPictureThatCannotBeSavedIsDropped() throws Exception {
        login("demo@example.com");
        CashbackCameraActivity cashback = openCamera(open(8), new Intent[1]);
        View button = cashback.findViewById(R.id.activityCashback_rl_cameraBackground);
        // a picture that cannot be saved (a file stands where its folder goes) is dropped: back to capture mode
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "raldenoCashbackPicture");
        // createNewFile returns false when something already exists at that path, so this confirms
        // the obstacle is really in place.
        assertTrue(folder.createNewFile());
        button.performClick();
        View holder = cashback.findViewById(R.id.activityCashback_rl_holder);
        waitFor("capture mode", () -> shows(holder, cashback.getString(R.string.cashbackCameraTitleText)));
    }

    /** Redeems the cashback win and opens its camera screen (its intent into camera[0]) with the preview running. */
    private static CashbackCameraActivity openCamera(WinSelected win, Intent[] camera) {
        redeem(win);
        waitFor("camera", () -> (camera[0] = startedForResult(win, CashbackCameraActivity.class)) != null);
        CashbackCameraActivity cashback = Robolectric.buildActivity(CashbackCameraActivity.class, camera[0]).setup().get();
        // The preview SurfaceView is the first child of the camera_preview container.
        SurfaceView preview = (SurfaceView) ((ViewGroup) cashback.findViewById(R.id.camera_preview)).getChildAt(0);
        // Under Robolectric the fake holder's callbacks run only when invoked, so each is told the
        // surface exists, as a device would do once the surface is ready.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(View.VISIBLE, cashback.findViewById(R.id.activityCashback_rl_holder).getVisibility());
        return cashback;
    }

    // ---- J19

    @Test
    public void storeMapShowsEveryStoreOfTheWin() throws Exception {
        login("demo@example.com");
        WinSelected win = open(2);
        // The map overlay on the redeem info opens the full-screen map.
        win.findViewById(R.id.redeemInfo_rl_mapOverlay).performClick();
        FullScreenMapActivity map = next(win, FullScreenMapActivity.class);
        assertTrue(shows(map.getWindow().getDecorView(), map.getString(R.string.fullScreenMapTitle)));
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fullScreenMap_mp_map))
                .getMapAsync(m -> googleMap[0] = m);
        // Two markers mean both stores of win 2 are placed; the first marker's title and the
        // second marker's snippet are checked.
        waitFor("map", () -> googleMap[0] != null && googleMap[0].getMarkers().size() == 2);
        assertEquals("Nutshop Stephansplatz", googleMap[0].getMarkers().get(0).getTitle());
        assertEquals("Europaplatz 2, 1150 Wien", googleMap[0].getMarkers().get(1).getSnippet());
        // The camera centres on the latitude 48.2085 within 1e-6, and the zoom must be exactly 15.
        assertEquals(48.2085, googleMap[0].getCameraTarget().latitude, 1e-6);
        assertEquals(15f, googleMap[0].getZoom(), 0f);
    }

    // ---- J14

    @Test
    public void giftLinkCarriesTheServersToken() throws Exception {
        login("demo@example.com");
        WinSelected win = open(1);
        // The gift button opens the gift popup, and its right button starts the share chooser.
        win.findViewById(R.id.winSelected_rl_gift).performClick();
        waitForPopup(win, win.getString(R.string.popupMakeGiftTitle));
        popupButton(win, R.id.popupView_rl_rightButton);
        waitFor("share chooser", () -> shadowOf(win).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(win).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The text to share sits in the chooser's wrapped EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Matcher link = Pattern.compile("raldeno://\\S+").matcher(text);
        assertTrue(text, link.find());
        Uri uri = Uri.parse(link.group());
        assertEquals("1", uri.getQueryParameter("winId"));
        // The link's giftToken must equal the token the server issues for user 1's win 1.
        assertEquals(serverGet("/wins/1/giftToken.json?userId=1&token=demo-token").getAsString(), uri.getQueryParameter("giftToken"));

        // a redeemed win can't be given away
        WinSelected redeemed = open(9);
        redeemed.findViewById(R.id.winSelected_rl_gift).performClick();
        // One second of main-looper time lets any popup appear; none does for the redeemed win 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(popup(redeemed));
    }
}
