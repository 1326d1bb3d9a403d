/*
 * Builds a box that shows a title, body text, a nut count and icons, filling them first from XML
 * attributes and later from setData or updateNussBox. Outside edit mode the holder starts
 * invisible, and setData is the only method here that makes it visible again. A global layout
 * listener on the body text passes the text's line count to the registered NussBoxDrawListener,
 * then clears that listener so it is called only once. The layout listener stays registered until
 * the text reports at least one line. The nussBoxText attribute is kept in boxText, and setData
 * uses it as a format pattern for the nut count.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.ViewHelper;
import com.raldeno.android.models.NussBoxViewStyle;

public class NussBoxView extends RelativeLayout {
    TextView title, text, nutsCount;
    ImageView bigIcon, nutIcon;
    RelativeLayout topBackground, holder;
    Context mContext;
    private NussBoxDrawListener nussBoxDrawListener;

    /**
     * Raw nussBoxText attribute, used by setData as a String.format pattern; it is null when the
     * view is built from code or the attribute is absent.
     */
    private String boxText;


    public NussBoxView(Context context) {
        super(context);
        init(context, null);
    }

    public NussBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.view_nuss_box, this);

        title = (TextView) findViewById(R.id.nussBox_tw_title);
        text = (TextView) findViewById(R.id.nussBox_tw_text);
        nutsCount = (TextView) findViewById(R.id.nussBox_tw_nutCount);
        bigIcon = (ImageView) findViewById(R.id.nussBox_iw_bigIcon);
        nutIcon = (ImageView) findViewById(R.id.nussBox_iw_nutIcon);
        topBackground = (RelativeLayout) findViewById(R.id.nussBox_rl_topHolder);
        holder = (RelativeLayout) findViewById(R.id.nussBox_rl_holder);


        if (attrs != null) {
            //Custom Attributes
            TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.NussBoxView);


            //get Custom attribute
            boxText = attributeArray.getString(R.styleable.NussBoxView_nussBoxText);
            String boxTitle = attributeArray.getString(R.styleable.NussBoxView_nussBoxTitle);
            Drawable iconDrawable = attributeArray.getDrawable(R.styleable.NussBoxView_nussBoxIcon);
            Drawable topBackgroundDrawable = attributeArray.getDrawable(R.styleable.NussBoxView_nussBoxTopBackground);
            ColorStateList color = attributeArray.getColorStateList(R.styleable.NussBoxView_nussBoxTitleColor);

            title.setTextColor(color);

            //Set attributes
            title.setText(boxTitle);
            text.setText(boxText);
            ViewHelper.setBackground(topBackground, topBackgroundDrawable);
            bigIcon.setImageDrawable(iconDrawable);
            // Recycled only after every attribute has been read; the TypedArray must not be used
            // after this call.
            attributeArray.recycle();
        }

        if (!isInEditMode()) {
            // Kept hidden until setData runs; updateNussBox changes content but does not show the
            // holder.
            holder.setVisibility(INVISIBLE);
            //Set fonts
            TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
            typefaceHelper.setVariableBlack(title);
            typefaceHelper.setVariableBlack(nutsCount);
            typefaceHelper.setHNRegular(text);
            typefaceHelper.close();

            final ViewTreeObserver observer = text.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The draw listener is nulled after its first call, so it fires once per
                    // registration. A listener set after the layout listener has been removed is
                    // never called.
                    if (nussBoxDrawListener != null) {
                        nussBoxDrawListener.onDrawFinished(text.getLineCount());
                        nussBoxDrawListener = null;
                    }
                    // Before the text has been laid out the line count is 0, so removal waits for
                    // a layout pass that produced lines.
                    if (text.getLineCount() > 0) {
                        removeOnGlobalLayoutListener(text, this);
                    }
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older, deprecated method name exists, which is why the deprecation
        // warning is suppressed.
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void setTextMinimumLines(int minLines) {
        text.setMinLines(minLines);
    }

    /**
     * When earned is false, the top is greyed, the title is recoloured, and the count and nut icon
     * are hidden. A positive nutCount sets the count text, but it stays invisible if earned is
     * false. A non-null options string is applied last, so it replaces any formatted text.
     */
    public void setData(boolean earned, int nutCount, String options) {
        if (!earned) {
            topBackground.setBackgroundResource(R.drawable.frame_nutplus_top_gray);
            title.setTextColor(this.getResources().getColor(R.color.light_grey2));
            nutsCount.setVisibility(INVISIBLE);
            nutIcon.setVisibility(INVISIBLE);
            nutsCount.setPadding(0,0,0,0);
        }
        if (nutCount > 0) {
            nutsCount.setText("" + nutCount);
            // A box without the text attribute keeps its text.
            if (boxText != null) {
                // With boxText "Earn %d nuts" and nutCount 5 the text becomes "Earn 5 nuts"; a
                // pattern without a specifier comes out unchanged because extra arguments are
                // ignored.
                text.setText(String.format(boxText, nutCount));
            }
        } else {
            nutsCount.setVisibility(GONE);
            // Padding is in pixels: 12 px at the bottom of the nut icon.
            nutIcon.setPadding(0,0,0,12);
        }
        if (options != null) {
            text.setText(options);
        }

        holder.setVisibility(VISIBLE);
    }

    /**
     * Replaces the background, icon, title, text and title colour using the style's resource ids,
     * and shows the nut icon. It leaves the nut count and holder visibility as they were.
     */
    public void updateNussBox(NussBoxViewStyle nussBoxViewStyle) {
        topBackground.setBackgroundResource(nussBoxViewStyle.getTopBackgroundId());
        bigIcon.setImageDrawable(this.getResources().getDrawable(nussBoxViewStyle.getBigIconId()));
        title.setText(this.getResources().getString(nussBoxViewStyle.getBoxHeadlineTextId()));
        text.setText(this.getResources().getString(nussBoxViewStyle.getBoxTextId()));
        title.setTextColor(this.getResources().getColor(nussBoxViewStyle.getTextColor()));

        nutIcon.setVisibility(VISIBLE);

        invalidate();
    }


    /**
     * Receives the body text's line count from the first global layout that happens while a
     * listener is set.
     */
    public interface NussBoxDrawListener {
        void onDrawFinished(int lineCount);
    }

    public NussBoxDrawListener getNussBoxDrawListener() {
        return nussBoxDrawListener;
    }

    public void setNussBoxDrawListener(NussBoxDrawListener nussBoxDrawListener) {
        this.nussBoxDrawListener = nussBoxDrawListener;
    }
}
