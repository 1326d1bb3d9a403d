/*
 * Applies OTF fonts bundled in assets to TextViews, using a Context it holds. Each call loads the
 * font file again with Typeface.createFromAsset. close() drops the Context, after which the
 * setters return without effect.
 */
package com.raldeno.android.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceHelper {

    Context context;

    public TypefaceHelper(Context c) {
        context = c;
    }

    public void setVariableBlack(TextView tw) {
        // A null context, as after close(), or a null view makes the setter do nothing.
        if (context == null || tw == null) {
            return;
        }
        Typeface font = Typeface.createFromAsset(
                context.getAssets(), "fonts/VariableBlack.otf");
        tw.setTypeface(font);
    }

    public void setHNRegular(TextView tw) {
        if (context == null || tw == null) {
            return;
        }
        Typeface font = Typeface.createFromAsset(
                context.getAssets(), "fonts/HelveticaNeueRegular.otf");
        tw.setTypeface(font);
    }

    public void setHNMedium(TextView tw) {
        if (context == null || tw == null) {
            return;
        }
        Typeface font = Typeface.createFromAsset(
                context.getAssets(), "fonts/HelveticaNeueMedium.otf");
        tw.setTypeface(font);
    }

    public void setHNBold(TextView tw) {
        if (context == null || tw == null) {
            return;
        }

        Typeface font =getHNBold();
        tw.setTypeface(font);
    }

    /**
     * Unlike the setters, this does not check context, so it needs a non-null Context and must not
     * be called after close().
     */
    public Typeface getHNBold() {
        return  Typeface.createFromAsset(
                context.getAssets(), "fonts/HelveticaNeueBold.otf");
    }

    public void close() {
        context = null;
    }
}
