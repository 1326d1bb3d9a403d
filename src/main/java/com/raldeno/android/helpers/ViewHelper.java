package com.raldeno.android.helpers;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RelativeLayout;

/**
 * Used to assist we properly render views from older SDK versions on newer ones.
 */
public class ViewHelper {

    /**
     * Proper handling of the deprecated function of RelativeLayout
     * @param layout layout to draw on.
     * @param background the background drawable.
     */
	public static void setBackground(RelativeLayout layout, Drawable background) {
		// setBackground only exists from API 16 (Jelly Bean). Older devices must use
		// setBackgroundDrawable, which later SDKs deprecate.
		if(apiVersionJellyBeanOrHigher()) {
			layout.setBackground(background);
		} else {
			layout.setBackgroundDrawable(background);
		}
	}

    /**
     * Determines if on older or newer SDK.
     * @return true if newer, otherwise false.
     */
	public static boolean apiVersionJellyBeanOrHigher() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
}
