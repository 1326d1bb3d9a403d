/*
 * Compound button that inflates its own layout, styles its labels, and reports taps on its
 * background through a no-argument listener. Construction runs inflation, view lookup, XML
 * attributes, fonts and click wiring in that order, so the attribute and font steps find their
 * target views already in place. Callers can later change the text, icon and background, and set a
 * remaining-count badge.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.ViewHelper;

public class LongButtonView extends RelativeLayout {

	Context mContext;
	TextView text;
	TextView nuts;
	ImageView icon;
	RelativeLayout background;

	/**
	 * Typed with the nested OnClickListener, which shadows View.OnClickListener inside this class,
	 * so setOnClickListener below overloads the View method rather than overriding it.
	 */
	OnClickListener onClickListener;

	public LongButtonView(Context context) {
		super(context);
		init(context, null);
	}

	public LongButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.view_long_button, this);
        background = (RelativeLayout) findViewById(R.id.longButtonView_rl_background);
		icon = (ImageView) findViewById(R.id.longButtonView_iw_icon);
		text = (TextView) findViewById(R.id.longButtonView_tw_text);
		nuts = (TextView) findViewById(R.id.longButtonView_tw_nuts);
		loadAttrs(attrs);
		

		loadFonts();
		loadUI();
	}

	private void loadUI(){
		// The View listener sits on the inner background layout and forwards each tap to the
		// stored listener; it does nothing while none is set.
		background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(onClickListener != null){
					onClickListener.onClick();
				}
			}
		});
	}
	
	public OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private void loadFonts() {

		// Skipped in the layout editor preview, where isInEditMode is true.
		if(!this.isInEditMode()){
			TypefaceHelper typeface = new TypefaceHelper(mContext);

			typeface.setVariableBlack(text);
			typeface.setVariableBlack(nuts);
			typeface.close();
		}
	}
	
	private void loadAttrs(AttributeSet attrs) {
		if(attrs != null){
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LongButtonView);
			
			// Each attribute is applied only when it is set.
			String buttonText = a.getString(R.styleable.LongButtonView_longButtonText);
			Drawable buttonIcon = a.getDrawable(R.styleable.LongButtonView_longButtonIcon);
			Drawable buttonBackground = a.getDrawable(R.styleable.LongButtonView_longButtonBackground);

			
			if(buttonText != null){
				setButtonText(buttonText);
			}
			if(buttonBackground != null){
				ViewHelper.setBackground(background, buttonBackground);
			}
			if(buttonIcon != null){
				icon.setImageDrawable(buttonIcon);
			}
			a.recycle();
	
		}
	}

	public void setButtonText(String buttonText) {
		if(text != null){
			// Concatenating with an empty string turns a null argument into the text null instead
			// of passing null to the TextView.
			text.setText("" + buttonText);
		}
	}
	
	public void setButtonIcon(int resource){
		if(icon != null){
			icon.setImageResource(resource);
		}
	}
	
	public void setButtonBackground(int resource){
		if(background != null){
			background.setBackgroundResource(resource);
		}
		
	}



    public void setRemainingNuts(int remainingNuts) {

        // A positive count is shown in the badge, so 3 shows 3; zero or a negative count hides the
        // badge and switches the icon to the profile user drawable.
        if(remainingNuts>0) {
            nuts.setText("" + remainingNuts);
            nuts.setVisibility(VISIBLE);
        }
        else
        {
            nuts.setVisibility(View.GONE);
            icon.setImageResource(R.drawable.icon_profile_user);
        }
    }

    public interface OnClickListener{
		public void onClick();
	}
	
}
