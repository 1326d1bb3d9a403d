/*
 * Popup that presents a purchase offer from a ScratchDetails: a title, body text, two buttons and
 * a product image over a blurred background. init inflates view_buynow_popup and, outside the
 * layout editor, hides the content holder, sets fonts and applies the blur. setScratchDetails
 * fills in texts and colors and then loads the image. The holder becomes visible only once that
 * image loads, so a failed load leaves the popup hidden. The caller supplies the button actions
 * through the two listener setters.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.raldeno.android.R;
import com.raldeno.android.helpers.TextHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.Image;
import com.raldeno.android.models.ScratchDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BuyNowPopupView extends RelativeLayout {
	TextView title;
	TextView text;
	TextView leftButtonText;
	TextView rightButtonText;
	ResizableImageView image;
	Context mContext;
	ScratchDetails scratchDetails;
	FrameLayout holder;
	RelativeLayout leftButton;
	RelativeLayout rightButton;
	ImageView rightButtonIcon;

	public BuyNowPopupView(Context context) {
		super(context);
		init(context, null);
	}

	public BuyNowPopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_buynow_popup, this);
		title = (TextView) findViewById(R.id.buyNow_tw_title);
		text = (TextView) findViewById(R.id.buyNow_tw_text);
		leftButtonText = (TextView) findViewById(R.id.buyNow_tw_leftBtnText);
		rightButtonText = (TextView) findViewById(R.id.buyNow_tw_rightBtnText);
		image = (ResizableImageView) findViewById(R.id.buyNow_iw_image);
		holder = (FrameLayout) findViewById(R.id.popup_holder);
		leftButton = (RelativeLayout) findViewById(R.id.buyNow_rl_leftButton);
		rightButton = (RelativeLayout) findViewById(R.id.buyNow_rl_rightButton);
		rightButtonIcon = (ImageView) findViewById(R.id.buyNow_iw_rightBtnIcon);
		// In the layout editor preview the holder stays visible and no fonts or blur are applied.
		if (!isInEditMode()) {
			holder.setVisibility(INVISIBLE);
			loadFonts();
			blurBehindBackground();
		}
	}

	private void blurBehindBackground() {
		BlurBehind.getInstance(false).withAlpha(80).withFilterColor(mContext.getResources().getColor(R.color.blurred_background_color)).setBackground(holder);
		// The empty listener makes the holder clickable, so it consumes taps instead of letting
		// them reach views behind the popup.
		holder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void loadFonts() {
		TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
		typefaceHelper.setHNRegular(title);
		typefaceHelper.setHNRegular(text);
		typefaceHelper.setVariableBlack(leftButtonText);
		typefaceHelper.setVariableBlack(rightButtonText);
		typefaceHelper.close();
	}

	public ScratchDetails getScratchDetails() {
		return scratchDetails;
	}

	public void setScratchDetails(ScratchDetails scratchDetails) {
		this.scratchDetails = scratchDetails;
		// The Facebook check runs after the shop link check, so when both are set the Facebook
		// background and title color win; only the Facebook case changes the icon.
		if (scratchDetails.getShopLink() != null) {
			rightButton.setBackgroundResource(R.drawable.custom_selector_popup_btn_green);
			title.setTextColor(getResources().getColor(R.color.green));
		}
		if (scratchDetails.getBuyNowFacebookId() != null) {
			rightButton.setBackgroundResource(R.drawable.selector_custom_popup_btn_fb);
			rightButtonIcon.setImageResource(R.drawable.icon_facebook);
			title.setTextColor(getResources().getColor(R.color.com_facebook_blue));
		}
		if (scratchDetails.getBuyNowButtonBuy() != null) {
			rightButtonText.setText(scratchDetails.getBuyNowButtonBuy() + "");
		}
		if (scratchDetails.getBuyNowButtonCancel() != null) {
			leftButtonText.setText(scratchDetails.getBuyNowButtonCancel() + "");
		}
		if (scratchDetails.getBuyNowText() != null) {
			text.setText(scratchDetails.getBuyNowText() + "");
		}
		if (scratchDetails.getBuyNowTitle() != null) {
			title.setText(scratchDetails.getBuyNowTitle() + "");
		}
		// Runs after the text is set so that links in it become clickable; any text whose value is
		// null keeps the layout's default.
		TextHelper.linkifyTextView(text);
		// getProductImage must not return null, since loadData reads its URL.
		loadData(scratchDetails.getProductImage());
	}

	public void setOnRightButtonClickListener(OnClickListener onClickListener) {
		rightButton.setOnClickListener(onClickListener);
	}

	public void setOnLeftButtonClickListener(OnClickListener onClickListener) {
		leftButton.setOnClickListener(onClickListener);
	}

	public void loadData(Image productImage) {
		// Uses Picasso.with, not the shared instance from the ticket views, and bypasses Picasso's
		// memory cache. A successful load reveals the holder; onError does nothing, so the popup
		// stays invisible.
		Picasso.with(mContext).load(productImage.getUrl()).skipMemoryCache().into(image, new Callback() {
			@Override
			public void onSuccess() {
				holder.setVisibility(VISIBLE);
			}

			@Override
			public void onError() {
			}
		});
	}
}
