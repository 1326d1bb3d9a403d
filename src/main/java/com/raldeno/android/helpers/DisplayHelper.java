package com.raldeno.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.raldeno.android.models.DisplaySize;

/**
 * Display size and pixel/dp conversions.
 */
public class DisplayHelper {

    public static DisplaySize getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return new DisplaySize(size.x, size.y);
    }

    /**
     * Height an image of imgWidth x imgHeight gets when scaled to targetWidth, keeping its aspect
     * ratio. For example, 400x300 scaled to 800 gives 600.
     */
    public static int calculateHeight(int imgHeight, int imgWidth, int targetWidth) {
        return imgHeight * targetWidth / imgWidth;
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
