/*
 * Linkifies a TextView's web, email and map addresses, then turns phone-like digit runs into tel:
 * links drawn in the text's own color.
 */
package com.raldeno.android.helpers;

import android.text.util.Linkify;
import android.widget.TextView;

import java.util.regex.Pattern;

public class TextHelper {

    /**
     * Matches 9 to 14 digits, optionally after a plus, so an 8-digit run stays plain text.
     */
    public static String phoneRegex = "\\d{9,14}|[+]\\d{9,14}";

    public static void linkifyTextView(TextView mTextView) {
        Linkify.addLinks(mTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        Pattern pattern = Pattern.compile(phoneRegex);

        mTextView.setLinkTextColor(mTextView.getCurrentTextColor());
        Linkify.addLinks(mTextView, pattern, "tel:");
    }
}
