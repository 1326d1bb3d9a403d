/*
 * Pages through an array of remote images, creating for each position a ResizableImageView that
 * Picasso fills from the image URL, skipping the memory cache. Each view has its first two corner
 * radii set and the last two set to zero, and it receives the shared ViewPagerSizeListener so
 * height changes reach the caller; the listener must be set before pages are created, because each
 * view copies it then. The page view itself is the key object, so isViewFromObject compares
 * identity and destroyItem removes that same view.
 */
package com.raldeno.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raldeno.android.R;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Image;
import com.raldeno.android.views.ResizableImageView;
import com.squareup.picasso.Picasso;

public class MultipleImageAdapter extends PagerAdapter {

    Context context;
    Image[] images;
    DisplaySize displaySize;
    float radiusInDp;

    ViewPagerSizeListener viewPagerSizeListener;

    public ViewPagerSizeListener getViewPagerSizeListener() {
        return viewPagerSizeListener;
    }

    public void setViewPagerSizeListener(ViewPagerSizeListener viewPagerSizeListener) {
        this.viewPagerSizeListener = viewPagerSizeListener;
    }

    public MultipleImageAdapter(Image[] images, Context context, DisplaySize displaySize) {
        this.images = images;
        this.context = context;
        this.displaySize = displaySize;
        // The dimension resource is read in pixels and converted to dp because setCornerRadiiDP
        // takes dp values.
        this.radiusInDp = DisplayHelper.convertPixelsToDp(context.getResources().getDimension(R.dimen.imgRadius), context);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        ResizableImageView img = new ResizableImageView(context);
        // Copied into the view at creation; a listener set afterwards reaches only pages created
        // later.
        img.setViewPagerSizeListener(viewPagerSizeListener);

        Picasso builder = Picasso.with(context);

        builder.load(images[position].getUrl()).skipMemoryCache().into(img);

        // The first two corners get the radius and the last two stay square.
        img.setCornerRadiiDP(radiusInDp, radiusInDp, 0, 0);

        ((ViewPager) parent).addView(img, 0);

        return img;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object view) {
        ((ViewPager) parent).removeView((ResizableImageView) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ResizableImageView) object);
    }

    /**
     * Interface for height change
     */
    public interface ViewPagerSizeListener {
        /**
         * Viewpager height change call back
         *
         * @param height
         */
        void heightChanged(int height);
    }
}
