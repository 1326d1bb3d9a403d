/*
 * Base layout for a ticket card. It inflates view_ticket, finds its child views, sets fonts and
 * tracks a minimized or maximized state. setTicketDesign sizes the ticket from the display width
 * and picks the starting state. The collapse button switches between minimizeTicket and the
 * subclass's maximizeTicket, and a tap on the image while minimized maximizes it; after either
 * change the TicketActionListener, if set, is told so the host can lay out again. checkTicketType
 * chooses between the social layout with its colored value button and the normal footer and
 * buttons.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.enums.SocialActivityType;
import com.raldeno.android.enums.TicketType;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.DisplaySize;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public abstract class BaseTicketView extends RelativeLayout {
	protected RelativeLayout infoHolderTicket;
	Context mContext;
	ImageView favorite;
	ImageView overlay;
	protected RelativeLayout buttonsHolder;
	protected TableLayout infoHolder;
	protected TableLayout nutsCostHolder;
	protected TableLayout cashbackHolder;
	CompanyLogoView companyLogoView;
	ResizableImageView ticketImage;
	TextView infoText;
	TextView nutsCost;
	TextView headline;
	TextView headlineCollapsed;
	TextView daysValue;
	TextView cashbackValue;
	ImageView infoIcon;
	ImageView costIcon;
	ImageView collapse;
	/**
	 * Image height for the maximized state, computed in setTicketDesign by
	 * DisplayHelper.calculateHeight from the image's height and width and ticketSize;
	 * refreshTicketState restores the image to it.
	 */
	int ticketHeight;
	/**
	 * A fifth of ticketHeight, e.g. 500 gives 100.
	 */
	int logoHeight;
	DisplaySize displaySize;
	TicketActionListener ticketActionListener;
	/**
	 * Subtracted from the display width in setTicketDesign to give ticketSize, e.g. a width of
	 * 1080 gives 1032.
	 */
	static int LEFT_AND_RIGHT_TICKET_SPACE = 48;
	protected RelativeLayout maximizedTicketHolder;
	Picasso picasso;
	/**
	 * Built on first use by sharedPicasso and then reused by every instance for the rest of the
	 * process.
	 */
	private static Picasso sharedInstance;
	TextView socialInfoText;
	float radiusInDp;
	protected RelativeLayout socialInfo;
	protected RelativeLayout shadow;
	protected TableLayout daysHolder;
	private static final int INFO_SIZE_EXTRA_SPACE = 25;
	/** This boolean show the actual state of ticket. */
	boolean isTicketMinimized = false;
	/**
	 * Footer row height in pixels, read from R.dimen.infoSize in setTicketDesign; it also sets the
	 * image height when minimized and the buttons holder's height and bottom margin.
	 */
	int infoSize;
	int ticketSize;

	public BaseTicketView(Context context) {
		super(context);
		init(context, null);
	}

	public BaseTicketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The Picasso instance, with an OkHttp image fetcher, that ticket and winner views share
	 * instead of using Picasso.with; the first view builds it. OkHttpDownloader's size argument is
	 * the disk cache limit in bytes.
	 */
	static Picasso sharedPicasso(Context context) {
		// Only the first call builds the instance; later calls ignore their context and return the
		// same object.
		if (sharedInstance == null) {
			Downloader okHttpDownloader = new OkHttpDownloader(context, Integer.MAX_VALUE);
			Picasso.Builder builder = new Picasso.Builder(context);
			builder.downloader(okHttpDownloader);
			sharedInstance = builder.build();
		}
		return sharedInstance;
	}

	/**
	 * Main init method.
	 * 
	 * @param context
	 *            context of activity
	 * @param attrs
	 *            attrs inflater
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this layout itself, so the findViewById calls below find the children of
		// view_ticket.
		inflater.inflate(R.layout.view_ticket, this);
		picasso = sharedPicasso(mContext);
		// get radius from Resource and convert to Dp
		float radiusInPixels = getResources().getDimension(R.dimen.imgRadius);
		// The dp value is what setCornerRadiiDP receives in minimizeTicket and checkTicketType.
		radiusInDp = DisplayHelper.convertPixelsToDp(radiusInPixels, context);
		ticketImage = (ResizableImageView) findViewById(R.id.ticketView_iw_campaignImage);
		// main ticket holder
		maximizedTicketHolder = (RelativeLayout) findViewById(R.id.ticketView_rl_maximized);
		// buttons & info icon holder
		infoHolderTicket = (RelativeLayout) findViewById(R.id.ticketView_rl_footerTicketHolder);
		companyLogoView = (CompanyLogoView) findViewById(R.id.ticketView_iw_companyLogo);
		headline = (TextView) findViewById(R.id.ticketView_tw_headline);
		headlineCollapsed = (TextView) findViewById(R.id.ticketView_tw_headlineCollapsed);
		shadow = (RelativeLayout) findViewById(R.id.shadow);
		socialInfoText = (TextView) findViewById(R.id.ticketView_tw_socialEarn);
		cashbackValue = (TextView) findViewById(R.id.ticketView_tw_cashbackValue);
		daysValue = (TextView) findViewById(R.id.ticketView_tw_daysValue);
		daysHolder = (TableLayout) findViewById(R.id.ticketView_rl_daysInfo);
		nutsCost = (TextView) findViewById(R.id.ticketView_tw_cost);
		infoText = (TextView) findViewById(R.id.ticketView_tw_info);
		overlay = (ImageView) findViewById(R.id.ticketView_iw_overlay);
		favorite = (ImageView) findViewById(R.id.ticketView_iw_favorite);
		buttonsHolder = (RelativeLayout) findViewById(R.id.ticketView_rl_buttons);
		costIcon = (ImageView) findViewById(R.id.ticketView_iw_nutsIcon);
		infoText = (TextView) findViewById(R.id.ticketView_tw_info);
		infoHolder = (TableLayout) findViewById(R.id.ticketView_rl_infoHolder);
		nutsCostHolder = (TableLayout) findViewById(R.id.ticketView_rl_costHolder);
		cashbackHolder = (TableLayout) findViewById(R.id.ticketView_rl_cashbackInfo);
		socialInfo = (RelativeLayout) findViewById(R.id.ticketView_rl_socialInfo);
		infoIcon = (ImageView) findViewById(R.id.ticketView_iw_infoIcon);
		collapse = (ImageView) findViewById(R.id.ticketView_iw_collapse);
		// Must run after the lookups above, because it attaches listeners to collapse and
		// favorite.
		loadUI();

		// Acts only while minimized. It consumes DOWN and MOVE so that the UP reaches this
		// listener, and on UP it maximizes the ticket the same way changeTicketState does. When
		// the ticket is maximized it returns false and leaves the touch to the image.
		ticketImage.setOnTouchListener(new OnTouchListener() {
			private static final int MAX_CLICK_DURATION = 200;
			private long startClickTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (isTicketMinimized) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						LogHelper.printInfoMsg("DOWN DISTANCE -> " + getDistance(event.getX(), event.getY(), event));
						return true;

					}
					else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						LogHelper.printInfoMsg("MOVE DISTANCE -> " + getDistance(event.getX(), event.getY(), event));
						return true;
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						LogHelper.printInfoMsg("FINISH DISTANCE -> " + getDistance(event.getX(), event.getY(), event));
						isTicketMinimized = false;
						maximizeTicket();
						if (ticketActionListener != null) {
							ticketActionListener.ticketChangeHeight();
						}
						collapse.setVisibility(View.VISIBLE);
						return true;
					}
				}
				return false;
			}
		});
		loadFonts();
	}

	/**
	 * Sums the straight segments of the first pointer's path, from (xa, ya) through each
	 * historical point batched in the event to its current point. For example, a start of (0,0),
	 * one historical point at (3,4) and a current point at (3,10) give 5 + 6 = 11. With no history
	 * the result is just the distance from (xa, ya) to the current point.
	 */
	float getDistance(float xa, float ya, MotionEvent e) {
		float totalDistance = 0;
		int N = e.getHistorySize();
		for (int i = 0; i < N; i++) {
			float x = e.getHistoricalX(0, i);
			float y = e.getHistoricalY(0, i);
			totalDistance += Math.sqrt((x - xa) * (x - xa) + (y - ya) * (y - ya));
			xa = x;
			ya = y;
		}
		float x = e.getX(0);
		float y = e.getY(0);
		totalDistance += Math.sqrt((x - xa) * (x - xa) + (y - ya) * (y - ya));
		return totalDistance;
	}

	private void loadFonts() {
		TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
		typefaceHelper.setVariableBlack(nutsCost);
		typefaceHelper.setVariableBlack(infoText);
		typefaceHelper.setHNBold(headline);
		typefaceHelper.setHNRegular(socialInfoText);
		typefaceHelper.setHNBold(headlineCollapsed);
		typefaceHelper.setVariableBlack(cashbackValue);
		typefaceHelper.setVariableBlack(daysValue);
		typefaceHelper.close();
	}

	private void loadUI() {
		collapse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeTicketState();
			}
		});
		favorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				changeFavoriteTicketState();
			};
		});
	}

	/**
	 * Prepare ticket to change favorite state. (Add to favorite or remove)
	 */
	protected void changeFavoriteTicketState() {

	}

	/**
	 * Ticket change state.
	 */
	private void changeTicketState() {
		// The flag flips first, so the branch below enters the new state; the collapse button is
		// made visible in both cases.
		isTicketMinimized = !isTicketMinimized;
		if (isTicketMinimized) {
			minimizeTicket();
		}
		else {
			maximizeTicket();
		}
		if (ticketActionListener != null) {
			ticketActionListener.ticketChangeHeight();
		}
		collapse.setVisibility(View.VISIBLE);
	}

	/**
	 * ticketHeight and infoSize stay 0 until this runs, so it must come before the minimize and
	 * maximize paths that use them. It sizes the footer and buttons holder to infoSize and lifts
	 * the buttons by half of it (an infoSize of 120 gives a 60 bottom margin), then resets the
	 * background. The requested state is applied last: minimized goes through minimizeTicket,
	 * otherwise refreshTicketState restores the full image height without calling maximizeTicket.
	 */
	protected void setTicketDesign(int height, int width, boolean isMinimized, DisplaySize displaySize) {
		ticketSize = displaySize.getWidth() - LEFT_AND_RIGHT_TICKET_SPACE;
		ticketHeight = DisplayHelper.calculateHeight(height, width, ticketSize);
		logoHeight = ticketHeight / 5;
		infoSize = (int) getResources().getDimension(R.dimen.infoSize);
		// Set before the branch so that later toggles start from the requested state.
		isTicketMinimized = isMinimized;
		// set height of ticket holder
		RelativeLayout.LayoutParams ticketHolderParams = (RelativeLayout.LayoutParams) infoHolderTicket.getLayoutParams();
		ticketHolderParams.height = infoSize;
		infoHolderTicket.setLayoutParams(ticketHolderParams);
		// change ticket design into normal.
		maximizedTicketHolder.setBackgroundResource(R.drawable.img_ticket_holder);
		// change margins of buttons holder
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonsHolder.getLayoutParams();
		params.height = infoSize;
		params.setMargins(0, 0, 0, infoSize / 2);
		buttonsHolder.setLayoutParams(params);

		if (isMinimized) {
			minimizeTicket();
		}
		else {
			refreshTicketState();
		}
	}

	/**
	 * Minimize ticket.
	 */
	public void minimizeTicket() {
		// Collapses the card to a strip. The image is cropped to infoSize high and full width with
		// all four corners rounded, the footer and buttons are hidden and the collapse icon points
		// down. Subclasses finish the change in refreshMinimizedTicketOverlay.
		maximizedTicketHolder.setBackgroundResource(R.drawable.img_ticket_holder_minimized);
		collapse.setImageResource(R.drawable.icon_ticket_collapse_down);
		infoHolderTicket.setVisibility(View.GONE);
		buttonsHolder.setVisibility(View.GONE);
		collapse.setVisibility(View.VISIBLE);
		ticketImage.setSkip(true);
		ticketImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// change ticket image size in minimized state
		RelativeLayout.LayoutParams pImg = (RelativeLayout.LayoutParams) ticketImage.getLayoutParams();
		pImg.height = infoSize;
		pImg.width = LayoutParams.MATCH_PARENT;
		ticketImage.setLayoutParams(pImg);
		ticketImage.setCornerRadiiDP(radiusInDp, radiusInDp, radiusInDp, radiusInDp);
		refreshMinimizedTicketOverlay();
	}

	/**
	 * Empty hook called at the end of minimizeTicket; subclasses override it to update their
	 * overlay for the minimized state.
	 */
	protected void refreshMinimizedTicketOverlay() {

	}

	public TicketActionListener getTicketActionListener() {
		return ticketActionListener;
	}

	public void setTicketActionListener(TicketActionListener ticketActionListener) {
		this.ticketActionListener = ticketActionListener;
	}

	/**
	 * Refresh ticket state to original state, after minimize it.
	 */
	protected void refreshTicketState() {
		// Reverses only part of minimizeTicket: the image height goes back to ticketHeight, the
		// collapsed headline is hidden and the icon points up. Width, scale type, corners and
		// footer visibility are not changed here.
		ticketImage.setSkip(false);
		RelativeLayout.LayoutParams pImg = (RelativeLayout.LayoutParams) ticketImage.getLayoutParams();
		pImg.height = ticketHeight;
		ticketImage.setLayoutParams(pImg);
		headlineCollapsed.setVisibility(View.GONE);
		collapse.setImageResource(R.drawable.icon_ticket_collapse_up);
	}

	/**
	 * type must not be null, since equals is called on it. SOCIAL tickets hide the footer,
	 * buttons, collapse, overlay and shadow, round every image corner and show the value button.
	 * Every other type shows the footer, buttons, collapse and shadow and hides the social button,
	 * and leaves the overlay as it is.
	 */
	protected void checkTicketType(TicketType type, SocialActivityType socialType, int nuts) {
		if (type.equals(TicketType.SOCIAL)) {
			ticketImage.setCornerRadiiDP(radiusInDp, radiusInDp, radiusInDp, radiusInDp);
			infoHolderTicket.setVisibility(View.GONE);
			collapse.setVisibility(View.GONE);
			buttonsHolder.setVisibility(View.GONE);
			overlay.setVisibility(View.GONE);
			shadow.setVisibility(View.GONE);
			showSocialValueButton(nuts, socialType);
		}
		else {
			infoHolderTicket.setVisibility(View.VISIBLE);
			buttonsHolder.setVisibility(View.VISIBLE);
			collapse.setVisibility(View.VISIBLE);
			buttonsHolder.setVisibility(View.VISIBLE);
			shadow.setVisibility(View.VISIBLE);
			socialInfo.setVisibility(View.GONE);
		}
	}

	/**
	 * Show correct button type.
	 */
	private void showSocialValueButton(int nuts, SocialActivityType socialType) {
		// Shown first and hidden again when nuts is 0, so a zero value never shows the button.
		socialInfo.setVisibility(View.VISIBLE);
		if (nuts == 0) {
			socialInfo.setVisibility(View.GONE);
		}
		else {
			// LIKE and INVITE share the extraNuts text but use different backgrounds, and
			// AD_NETWORK uses the nutsLeft text. Any other type, including null, gets the purple
			// background and the bare number, e.g. 5 shows as "5".
			if (SocialActivityType.LIKE.equals(socialType)) {
				String textToShow = String.format(getResources().getString(R.string.extraNuts), nuts);
				socialInfo.setBackgroundResource(R.drawable.btn_fb_short);
				socialInfoText.setText(textToShow);
			}
			else if (SocialActivityType.INVITE.equals(socialType)) {
				String textToShow = String.format(getResources().getString(R.string.extraNuts), nuts);
				socialInfo.setBackgroundResource(R.drawable.btn_orange_short);
				socialInfoText.setText(textToShow);
			}
			else if (SocialActivityType.AD_NETWORK.equals(socialType)) {
				// If this is ad network ticket use different display text
				String textToShow = String.format(getResources().getString(R.string.nutsLeft), nuts);
				socialInfo.setBackgroundResource(R.drawable.btn_yellow_short);
				socialInfoText.setText(textToShow);
			}
			else {
				socialInfo.setBackgroundResource(R.drawable.btn_purple_short);
				socialInfoText.setText("" + nuts);
			}
		}

	}

	/**
	 * Implemented by the host so it can lay out again when the ticket changes height; it is called
	 * after each toggle from the collapse button or a tap on the image.
	 */
	public interface TicketActionListener {
		/** When change ticket, it's size or content show in activity. */
		void ticketChangeHeight();
	}

	/** Maximize ticket. */
	public abstract void maximizeTicket();

}
