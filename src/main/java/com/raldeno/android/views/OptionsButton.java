/*
 * Shows a button with an icon and a label, inflated from a layout and filled from the optionsText
 * and optionsIcon attributes. Outside the layout editor, TypefaceHelper styles the label and is
 * then closed.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;

public class OptionsButton extends RelativeLayout {

    private Context mContext;
    ImageView icon;
    TextView text;

    public OptionsButton(Context context) {
        super(context);
        init(context, null);
    }

    public OptionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view as root attaches the icon and text views directly, so
        // findViewById can reach them.
        inflater.inflate(R.layout.view_options_button, this);
        icon = (ImageView) findViewById(R.id.options_iw_icon);
        text = (TextView) findViewById(R.id.options_tw_text);

        if (attrs != null) {
            //Custom Attributes
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.OptionsButton);

            //get Custom attribute
            String buttonText = attributeArray.getString(R.styleable.OptionsButton_optionsText);
            Drawable iconDrawable = attributeArray.getDrawable(R.styleable.OptionsButton_optionsIcon);

            //Set attributes
            icon.setImageDrawable(iconDrawable);
            text.setText(buttonText);
        }

        // The editor preview skips the typeface helper, so there the label keeps the layout's
        // font.
        if (!isInEditMode()) {
            //Set fonts
            TypefaceHelper typefaceHelper = new TypefaceHelper(context);
            typefaceHelper.setHNBold(text);
            typefaceHelper.close();
        }

    }
}
