/*
 * Shows tutorial images in a swipeable pager with a page indicator below. The three setImages
 * overloads take drawable ids, Image objects, or a Tutorial list reduced to its Images; each
 * stores the display size and calls loadView. loadView uses TutorialImageAdapter for a non-empty
 * id array, otherwise MultipleImageAdapter for the Image array. The indicator and page listener
 * are set up only for more than one image, and each page change goes to the indicator and to the
 * optional OnPageChanged callback.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.adapters.MultipleImageAdapter;
import com.raldeno.android.adapters.TutorialImageAdapter;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Image;
import com.raldeno.android.models.Tutorial;

import java.util.List;

public class TutorialView extends RelativeLayout {

    private int[] images;
    private Image[]  imagesUrls;
    ViewPager imagePager;
    PageControlView mPageControl;
    Context mContext;

    OnPageChanged onPageChanged;
    DisplaySize displaySize;
    /**
     * Horizontal margin subtracted from the display width in calculateHeight.
     */
    private int LEFT_AND_RIGHT_TICKET_SPACE = 48;

    public interface OnPageChanged {
        void pageActive(int active);
    }

    public TutorialView(Context context) {
        super(context);
        init(context, null);
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OnPageChanged getOnPageChanged() {
        return onPageChanged;
    }

    public void setOnPageChanged(OnPageChanged onPageChanged) {
        this.onPageChanged = onPageChanged;
    }

    /**
     * Only inflates the layout; pager and indicator are looked up in loadView once images are
     * known.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_tutorial, this);
    }


    public int[] getImages() {
        return images;
    }

    public void setImages(int[] images, DisplaySize displaySize) {
        this.displaySize = displaySize;
        this.images = images;
        loadView();
    }

    public void setImages(Image[] images, DisplaySize displaySize) {
        this.displaySize = displaySize;
        this.imagesUrls = images;
        loadView();
    }

    public void setImages(List<Tutorial> tutorialList, DisplaySize displaySize) {
        // The array keeps the list order; an empty list yields an empty array.
        Image[] tutorialImages = new Image[tutorialList.size()];
        int i = 0;
        for(Tutorial tutorial : tutorialList) {
            tutorialImages[i] = tutorial.getImage();
            i++;
        }
        setImages(tutorialImages, displaySize);
    }

    private void loadView() {
        imagePager = (ViewPager)findViewById(R.id.tutorialImage_vp_pager);

        PagerAdapter imageAdapter;

        // Drawable ids take precedence: setting one kind of images does not clear the other field,
        // so once a non-empty id array is set it wins over any Image array.
        if(images != null && images.length > 0) {
            imageAdapter = new TutorialImageAdapter(images, mContext, displaySize);
        } else {
            imageAdapter = new MultipleImageAdapter(imagesUrls, mContext, displaySize);
        }

        imagePager.setAdapter(imageAdapter);

        mPageControl = (PageControlView)findViewById(R.id.tutorialImage_pcw_pager);
        // With zero or one image the indicator is hidden and no page listener is registered, so
        // pageActive is not called.
        if(images != null && images.length > 1) {
            mPageControl.initCount(images.length);
            imagePager.setOnPageChangeListener(onPageChangeListener);
        } else
        if(imagesUrls != null && imagesUrls.length > 1) {
            mPageControl.initCount(imagesUrls.length);
            imagePager.setOnPageChangeListener(onPageChangeListener);
        } else {
            mPageControl.setVisibility(GONE);
        }
    }

    /**
     * Scales the image to the display width less the margin, keeping its aspect ratio; for a
     * 600x300 image on a 1080-wide display, ratio is 2 and the result is (1080 - 48) / 2 = 516,
     * truncated to int.
     */
    protected int calculateHeight(int height, int width) {
        float ratio = ((float) width) / ((float) height);
        return (int) ((displaySize.getWidth() - LEFT_AND_RIGHT_TICKET_SPACE) / ratio);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The callback is optional, but the indicator is updated on every selected page.
            if(onPageChanged != null)
                onPageChanged.pageActive(position);
            mPageControl.setActive(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

}
