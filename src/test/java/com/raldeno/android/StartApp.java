/*
 * Starts the app from its splash activity against a locally started server and waits until the
 * main screen's ticket list has real rows. It then prints every visible non-empty text on that
 * screen and draws the window into a PNG file. The qualifiers fix the screen at 360 by 640 dp at
 * xhdpi, which is 720 by 1280 pixels. The native graphics mode makes the drawing produce real
 * pixels.
 */
package com.raldeno.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.activities.SplashScreen;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (not run by `mvn test`): opens the app from its launcher against the server stand-in,
 * prints what MainScreen shows and saves a screenshot as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTest {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + server.baseUrl());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so next() below can still take it.
        waitFor("MainScreen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainScreen main = next(splash, MainScreen.class);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.raldenoChannel_lw_ticketsList)).getRefreshableView();
        // The adapter counts two entries ahead of the tickets, so a count above 2 means at least
        // one ticket has arrived from the server.
        waitFor("tickets", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // Items in the adapter are not yet drawn rows; the rows must exist as child views before
        // the screen is captured.
        waitFor("rows", () -> list.getChildCount() > 2);

        View screen = main.getWindow().getDecorView();
        System.out.println("MainScreen shows:");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        // Only checks that something was written; the image is not compared with anything.
        assertTrue(file.length() > 0);
    }

    private static void print(View view) {
        // A view that is invisible or gone is skipped together with all its children, so hidden
        // texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
