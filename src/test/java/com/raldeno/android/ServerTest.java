package com.raldeno.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.UserProfile;
import com.raldeno.server.RaldenoServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Base of the tests that run the app's jobs against the server stand-in, a fresh one per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected RaldenoServer server;

    @Before
    public void startServer() throws IOException {
        server = RaldenoServer.start(0);
        System.setProperty("raldeno.endpoint", server.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // the device's mobile network is Austria's, which gives the app its country code
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("at");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("raldeno.endpoint");
    }

    /** What the server answers to a GET of the path below its base URL (the test's own look at its state). */
    protected JsonElement serverGet(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } finally {
            connection.disconnect();
        }
    }

    /** What the server answers (an error's body too) to a POST of the JSON to the path, as another client would send it. */
    protected JsonElement serverPost(String path, String json) throws IOException {
        return serverSend("POST", path, json);
    }

    /** What the server answers (an error's body too) to a request with the JSON as its body. */
    protected JsonElement serverSend(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } finally {
            connection.disconnect();
        }
    }

    /** Logs the seeded user in on the server (password secret1) and stores the answer as the app does. */
    protected UserProfile logIn(String email) throws IOException {
        return logIn(email, false);
    }

    /** As logIn, with the day's nuts collected first, so that no daily-nuts popup shows later. */
    protected UserProfile logInNutsCollected(String email) throws IOException {
        return logIn(email, true);
    }

    private UserProfile logIn(String email, boolean collectNuts) throws IOException {
        return storeUser(serverPost("/users/login.json", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}"), collectNuts);
    }

    /** A new anonymous user on the server, stored as SplashScreen stores it. */
    protected void anonymous() throws IOException {
        JsonObject user = serverPost("/users/anonymous.json", "{\"signupId\":\"test\"}").getAsJsonObject();
        storeUser(serverGet("/users/" + user.get("userId") + ".json?token=" + user.get("token").getAsString()), false);
    }

    /**
     * Stores the server's profile as the app does after a login: id, token and profile. With collectNuts the
     * day's nuts are collected on the server first.
     */
    protected UserProfile storeUser(JsonElement profile, boolean collectNuts) throws IOException {
        UserProfile user = new Gson().fromJson(profile, UserProfile.class);
        if (collectNuts) {
            serverGet("/users/" + user.getId() + "/nutsCount.json?token=" + user.getToken());
        }
        RaldenoApplication app = (RaldenoApplication) RuntimeEnvironment.getApplication();
        UserHelper.loginUser(user, app, app);
        return user;
    }

    /** The user's nut count on the server. */
    protected int nuts(long userId, String token) {
        try {
            return serverGet("/users/" + userId + "/nutsCount.json?token=" + token).getAsJsonObject().get("nutsCount").getAsInt();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds; the server answers on other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether a TextView in the tree shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            fail(type.getSimpleName() + " was not started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }
}
