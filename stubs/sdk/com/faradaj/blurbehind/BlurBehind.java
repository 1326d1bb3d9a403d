// Stand-in for the app's own modified BlurBehind library: captures the activity on screen, blurs it and
// sets it (with alpha and filter colour) as the background of the next screen or of a view.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

public class BlurBehind {

    private static final BlurBehind INSTANCE = new BlurBehind();
    /** The capture is drawn at 1/SCALE of the screen size, then box-blurred with this radius. */
    private static final int SCALE = 8;
    private static final int RADIUS = 3;

    private Bitmap cachedImage;
    private int alpha = 255;
    private int filterColor = Color.TRANSPARENT;

    private BlurBehind() {
    }

    /** The shared instance. The fork's flag is taken as it is passed; every capture here is blurred alike. */
    public static BlurBehind getInstance(boolean flag) {
        return INSTANCE;
    }

    /**
     * Captures and blurs the activity's screen into the cached image, then runs the runnable (on the UI thread).
     * sameActivity: true when the runnable adds a fragment to this activity, false when it starts another one.
     * A screen of zero size leaves no image.
     */
    public void execute(final Activity activity, final Runnable runnable, boolean sameActivity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cachedImage = capture(activity.getWindow().getDecorView());
                runnable.run();
            }
        });
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    public void setBackground(Activity activity) {
        activity.getWindow().setBackgroundDrawable(background(activity.getResources()));
    }

    public void setBackground(View view) {
        view.setBackground(background(view.getResources()));
    }

    public void removeImageCache() {
        cachedImage = null;
    }

    /** The cached image at the set alpha, under a layer of the filter colour. */
    private Drawable background(Resources resources) {
        ColorDrawable filter = new ColorDrawable(filterColor);
        if (cachedImage == null) {
            return filter;
        }
        BitmapDrawable image = new BitmapDrawable(resources, cachedImage);
        image.setAlpha(alpha);
        return new LayerDrawable(new Drawable[]{image, filter});
    }

    private static Bitmap capture(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        int w = Math.max(1, view.getWidth() / SCALE);
        int h = Math.max(1, view.getHeight() / SCALE);
        Bitmap small = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale((float) w / view.getWidth(), (float) h / view.getHeight());
        view.draw(canvas);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        pixels = boxBlur(boxBlur(pixels, w, h, true), w, h, false);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static int[] boxBlur(int[] in, int w, int h, boolean horizontal) {
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int d = -RADIUS; d <= RADIUS; d++) {
                    int xx = horizontal ? x + d : x;
                    int yy = horizontal ? y : y + d;
                    if (xx < 0 || yy < 0 || xx >= w || yy >= h) {
                        continue;
                    }
                    int c = in[yy * w + xx];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
