/*
 * Pages through tutorial images given as drawable resource ids. Each page is a RelativeLayout that
 * fills the pager and centres a HeightResizableImageView horizontally, which Picasso fills from
 * the resource while skipping the memory cache, with all four corner radii set to zero. The holder
 * layout, not the image, is added to the pager and returned as the key object, so destroyItem and
 * isViewFromObject both work on the holder.
 */
package com.raldeno.android.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.views.HeightResizableImageView;
import com.squareup.picasso.Picasso;

public class TutorialImageAdapter extends PagerAdapter {

    Context context;
    int[] images;
    DisplaySize displaySize;
    float radiusInDp;

    public TutorialImageAdapter(int[] images, Context context, DisplaySize displaySize) {
        this.images = images;
        this.context = context;
        this.displaySize = displaySize;
        this.radiusInDp = DisplayHelper.convertPixelsToDp(context.getResources().getDimension(R.dimen.imgRadius), context);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        HeightResizableImageView img = new HeightResizableImageView(context);
        RelativeLayout imgHolder = new RelativeLayout(context);

        // The holder fills the page so that horizontal centring places the image in the middle of
        // the pager's width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imgHolder.setLayoutParams(params);
        imgHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        imgHolder.addView(img);
        Picasso builder = Picasso.with(context);

        // Loaded by resource id rather than by URL.
        builder.load(images[position]).skipMemoryCache().into(img);

        img.setCornerRadiiDP(0, 0, 0, 0);

        ((ViewPager) parent).addView(imgHolder, 0);

        // The holder is returned so it matches the view that was added to the pager.
        return imgHolder;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object view) {
        ((ViewPager) parent).removeView((RelativeLayout) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }
}
