/*
 * Shows an icon, a count and a caption from an inflated layout. XML attributes set the icon, its
 * background, the caption and an optional shared colour. Outside edit mode, fonts are applied
 * through TypefaceHelper. setCount writes an integer into the count view.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;

public class NutsEarnedView extends RelativeLayout {

    private Context mContext;
    ImageView icon;
    TextView count, text;

    public NutsEarnedView(Context context) {
        super(context);
        init(context, null);
    }

    public NutsEarnedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view as root attaches the inflated children directly, so the lookups below
        // find them.
        inflater.inflate(R.layout.view_nuts_earned, this);
        icon = (ImageView) findViewById(R.id.nutsEarnedView_iw_icon);
        count = (TextView) findViewById(R.id.nutsEarnedView_tw_count);
        text = (TextView) findViewById(R.id.nutsEarnedView_tw_text);

        if (attrs != null) {
            //Custom Attributes
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.NutsEarnedView);

            //get Custom attribute
            String earnedText = attributeArray.getString(R.styleable.NutsEarnedView_nutsEarnedText);
            Drawable iconDrawable = attributeArray.getDrawable(R.styleable.NutsEarnedView_nutsEarnedIcon);
            // This drawable is applied as the icon's own background, not to the layout.
            Drawable topBackground = attributeArray.getDrawable(R.styleable.NutsEarnedView_nutsEarnedIconBackground);
            ColorStateList color = attributeArray.getColorStateList(R.styleable.NutsEarnedView_nutsEarnedColor);

            //Set attributes
            icon.setImageDrawable(iconDrawable);
            icon.setBackground(topBackground);
            text.setText(earnedText);
            // Without the colour attribute the layout's colour stays.
            if (color != null) {
                // The same colour is applied to both the caption and the count, so the two always
                // match when the attribute is set.
                text.setTextColor(color);
                count.setTextColor(color);
            }
        }

        // isInEditMode is true in the layout editor preview, so typeface loading is skipped there.
        if (!isInEditMode()) {
            loadFonts();
        }
    }

    /**
     * The helper is closed right after both views have been styled.
     */
    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNBold(count);
        typefaceHelper.setHNRegular(text);
        typefaceHelper.close();
    }

    public void setCount(int value) {
        // String concatenation gives the plain decimal form, for example 42 becomes "42", and -3
        // keeps its minus sign.
        count.setText("" + value);
    }
}
