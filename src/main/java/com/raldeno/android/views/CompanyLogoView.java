package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raldeno.android.models.Image;
import com.squareup.picasso.Picasso;

/**
 * Company logo shown at a given height; its width follows the logo's aspect ratio.
 */
public class CompanyLogoView extends ImageView {

    public CompanyLogoView(Context context) {
        super(context);
    }

    public CompanyLogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A logo without a known size is shown square, heightPx by heightPx.
     */
    public void showCompanyLogo(Picasso picasso, Image logo, int heightPx) {
        int width = heightPx;
        if (logo.getWidth() > 0 && logo.getHeight() > 0) {
            width = heightPx * logo.getWidth() / logo.getHeight();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = heightPx;
        setLayoutParams(params);
        picasso.load(logo.getUrl()).resize(width, heightPx).into(this);
    }
}
