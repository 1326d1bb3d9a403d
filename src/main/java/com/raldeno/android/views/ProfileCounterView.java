/*
 * Shows a count with a caption below it, inflated from a layout. Outside edit mode, both views are
 * styled through TypefaceHelper before the XML attributes are applied. The setCounter overloads
 * turn int and long values into plain decimal text. For double values, formatting is left to
 * FormatUtils.formatNumber. setTextViewBackground chooses the background call that the running API
 * level supports.
 */
package com.raldeno.android.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.util.FormatUtils;

public class ProfileCounterView extends RelativeLayout {

    TextView count, counterName;
    private double counter;

    public ProfileCounterView(Context context) {
        super(context);
        init(null);
    }

    public ProfileCounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_profile_counter, this);
        count = (TextView) findViewById(R.id.counterView_tw_count);
        counterName = (TextView) findViewById(R.id.counterView_tw_counterName);

        if (!isInEditMode()) {
            TypefaceHelper typefaceHelper = new TypefaceHelper(getContext());
            typefaceHelper.setHNBold(count);
            typefaceHelper.setHNBold(counterName);
            typefaceHelper.close();
        }
        // Attributes are read after the fonts are applied; a null set, from the code constructor,
        // leaves the layout defaults.
        loadAttrs(attrs);
    }

    /**
     * The count background, caption colour and caption text are each applied only when present,
     * so the layout defaults stay otherwise.
     */
    private void loadAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ProfileCounterView);
            ColorStateList color = array.getColorStateList(R.styleable.ProfileCounterView_counterNameColor);
            Drawable backgroundDrawable = array.getDrawable(R.styleable.ProfileCounterView_counterBackground);
            String countNameText = array.getString(R.styleable.ProfileCounterView_counterName);

            if (backgroundDrawable != null) {
                setTextViewBackground(count, backgroundDrawable);
            }
            if (color != null) {
                counterName.setTextColor(color);
            }
            if (countNameText != null) {
                counterName.setText(countNameText);
            }
        }
    }

    public void setCounter(int counterValue) {
        // Concatenation gives plain decimal text, for example 1500 becomes "1500".
        count.setText("" + counterValue);
    }

    public void setCounter(long counterValue) {
        count.setText("" + counterValue);
    }

    /**
     * The NewApi lint is silenced because the runtime check below makes sure setBackground is
     * called only on API 16 or later.
     */
    @SuppressLint("NewApi")
    public void setTextViewBackground(TextView textView, Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            textView.setBackground(background);
        } else {
            textView.setBackgroundDrawable(background);
        }
    }

    public void setCounter(double counterValue) {
        // Unlike the integer overloads, the display form here comes entirely from
        // FormatUtils.formatNumber.
        String cash = FormatUtils.formatNumber(counterValue);
        count.setText(cash);
    }
}
