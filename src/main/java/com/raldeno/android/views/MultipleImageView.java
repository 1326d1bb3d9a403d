/*
 * Compound view that shows an array of images in a pager with a page indicator. setImages stores
 * the images and display size and rebuilds the pager. It first gives the pager an estimated
 * height, then hands the images to an adapter whose first height report replaces that estimate and
 * fires the ready listener. The indicator is shown only when there is more than one image.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.adapters.MultipleImageAdapter;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Image;

public class MultipleImageView extends RelativeLayout {

    /**
     * Subtracted from the display width in calculateHeight; 2 * 24 gives 48.
     */
    private int LEFT_AND_RIGHT_TICKET_SPACE = 2 * 24;
    Context mContext;
    private Image[] images;
    ViewPager imagePager;
    DisplaySize displaySize;
    MultipleImageViewHeightListener multipleImageViewHeightListener;


    public MultipleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public MultipleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Guards the adapter callback so that only the first reported height is applied; setImages
     * resets it, so each new image set gets one resize.
     */
    boolean heightSet = false;
    public MultipleImageViewHeightListener getMultipleImageViewHeightListener() {
        return multipleImageViewHeightListener;
    }

    public void setMultipleImageViewHeightListener(MultipleImageViewHeightListener multipleImageViewHeightListener) {
        this.multipleImageViewHeightListener = multipleImageViewHeightListener;
    }

    private void init(Context context, AttributeSet attrs) {

        mContext = context;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(R.layout.view_multiple_image, this);

    }

    public Image[] getImages() {
        return images;
    }

    public void setImages(Image[] images, DisplaySize displaySize) {
        this.displaySize = displaySize;
        this.images = images;
        heightSet=false;
        loadView();
    }

    private void loadView() {
        imagePager = (ViewPager) findViewById(R.id.multipleImage_vp_pager);
        try {

            // Reading the first element throws for an empty array, and the catch then applies the
            // same estimated height, so the pager is sized either way.
            Image img = images[0];

            // Both arguments are the display width, so the ratio is 1 and the height becomes the
            // display width minus 48; for example, 1080 gives 1032.
            RelativeLayout.LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    calculateHeight(displaySize.getWidth(),
                            displaySize.getWidth()));
            imagePager.setLayoutParams(pagerParams);
        }catch (Exception ex){
            ex.printStackTrace();
            RelativeLayout.LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    calculateHeight(displaySize.getWidth(),
                            displaySize.getWidth()));
            imagePager.setLayoutParams(pagerParams);
        }
        MultipleImageAdapter multipleImageAdapter = new MultipleImageAdapter(images, mContext, displaySize);
        multipleImageAdapter.setViewPagerSizeListener(new MultipleImageAdapter.ViewPagerSizeListener() {
            @Override
            public void heightChanged(int height) {
                // Later height reports are ignored until setImages resets the flag, so the ready
                // call fires at most once per image set.
                if(!heightSet){
                    heightSet=true;
                    RelativeLayout.LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
                    imagePager.setLayoutParams(pagerParams);
                    if(multipleImageViewHeightListener!=null){
                        multipleImageViewHeightListener.multipleImageViewReady();
                    }
                }
            }
        });
        imagePager.setAdapter(multipleImageAdapter);

        final PageControlView pageControl = (PageControlView) findViewById(R.id.multipleImage_pcw_pager);

        // With a single image the indicator is hidden with GONE and no page listener is attached.
        if (images.length > 1) {
            pageControl.initCount(images.length);

            imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Marks the selected page as active in the indicator.
                    pageControl.setActive(position);

                }
            });
        } else {
            pageControl.setVisibility(View.GONE);
        }
    }

    /**
     * Divides width by height to get a ratio, then divides the display width minus 48 by that
     * ratio; height 500 and width 1000 give a ratio of 2, so a 1080 display gives 516.
     */
    protected int calculateHeight(int height, int width) {

        float ratio = (float) width / (float) height;
        return (int) (((float) (displaySize.getWidth() - LEFT_AND_RIGHT_TICKET_SPACE) / ratio));
    }

    public interface MultipleImageViewHeightListener{

        void multipleImageViewReady();
    }
}
