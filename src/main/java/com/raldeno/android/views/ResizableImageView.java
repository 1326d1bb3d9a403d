/*
 * Sizes a rounded image to fill the given width while keeping the image's aspect ratio, and
 * reports each computed height to an optional pager listener. setSkip turns this off so the parent
 * class measures as usual.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.joooonho.SelectableRoundedImageView;
import com.raldeno.android.adapters.MultipleImageAdapter;

public class ResizableImageView extends SelectableRoundedImageView {

    MultipleImageAdapter.ViewPagerSizeListener viewPagerSizeListener;
    boolean skip = false;

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // With no drawable yet, or with skip set, default measuring applies.
        if (d != null && !skip) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is width times intrinsic height over intrinsic width, rounded up. A width
            // of 1080 with an 800x600 image gives ceil(810.0) = 810.
            int height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
            // Only positive heights reach the listener.
            if(viewPagerSizeListener != null &&  height > 0){
                viewPagerSizeListener.heightChanged(height);
            }
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    public void setViewPagerSizeListener(MultipleImageAdapter.ViewPagerSizeListener viewPagerSizeListener){
        this.viewPagerSizeListener = viewPagerSizeListener;
    }
}
