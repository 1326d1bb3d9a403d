/*
 * Hides the soft keyboard for the window a view is in, and moves focus onto a layout; the focus
 * methods do nothing when given null.
 */
package com.raldeno.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class KeyboardUtil {

    /**
     * All three overloads do the same thing: they hide the keyboard for the window that holds the
     * given view, with no extra hide flags.
     */
    public static void hideKeyboard(final View holder, final Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.getWindowToken(), 0);
    }

    public static void hideKeyboard(final RelativeLayout holder, final Context context) {

        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.getWindowToken(), 0);
    }

    public static void hideKeyboard(final FrameLayout holder, final Context context) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(holder.getWindowToken(), 0);
    }

    /**
     * Returns at once for null. Otherwise focus moves to the layout, which takes focus away from
     * an input field only if the layout can be focused.
     */
    public static void requestFocus(final FrameLayout frameLayout) {
        if (frameLayout != null) {
            frameLayout.requestFocus();
        }
    }

    public static void requestFocus(final RelativeLayout relativeLayout) {
        if (relativeLayout != null) {
            relativeLayout.requestFocus();
        }
    }

}
