package com.raldeno.android.helpers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Gives a mutable ARGB_8888 copy of a loaded scratch image, so ScratchView can clear pixels in it.
 */
public class ScratchTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scratch()";
    }
}
