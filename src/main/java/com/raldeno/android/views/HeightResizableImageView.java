/*
 * Image view that, unless skipping is turned on, sizes itself from its drawable's aspect ratio. It
 * takes the full height it is offered and derives the width from it, then shrinks both when that
 * width would overflow the offered width.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.joooonho.SelectableRoundedImageView;

public class HeightResizableImageView extends SelectableRoundedImageView {

    /**
     * When true, onMeasure hands measuring to the superclass instead of using the drawable's
     * proportions; a null drawable has the same effect.
     */
    boolean skip  = false;



    public void setSkip(boolean skip) {
        this.skip = skip;
    }


    public HeightResizableImageView(Context context) {
        super(context);
    }

    public HeightResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null && !skip) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // Example: a 200x100 drawable offered 500 wide and 300 high gives ceil(300*200/100) =
            // 600, which is over 500, so the width becomes 500 and the height ceil(500*100/200) =
            // 250.
            int measuredWidth =  (int) Math.ceil((float) height * (float) d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
            if(measuredWidth > width){
                measuredWidth =  MeasureSpec.getSize(widthMeasureSpec);
                height =  (int) Math.ceil((float) measuredWidth * (float) d.getIntrinsicHeight() / (float)d.getIntrinsicWidth());
            }
            setMeasuredDimension(measuredWidth, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
