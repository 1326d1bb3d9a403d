/*
 * Card that shows one notification: a title, a relative age built from string resources, and a
 * message whose placeholders become clickable labels. setNotification stores the notification,
 * gives it a default channel type, and refreshes the text, the click spans and the colors.
 * Placeholders are a numeric key between $$ markers. Each key is looked up among the
 * notification's message segments, and the span reports the matching segment to the registered
 * click listener.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.enums.ChannelType;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.Notification;
import com.raldeno.android.models.NotificationMessageSegment;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class NotificationView extends RelativeLayout {

	/**
	 * Marks both ends of a placeholder, as in $$12$$.
	 */
	public static final String SPLIT_BY = "$$";
	Context mContext;
	TextView title;
	TextView time;
	TextView message;
	RelativeLayout colorHolder;

	RelativeLayout frameHolder;

	RelativeLayout verLine;

	private Notification notification;
	OnNotificationMessageSegmentClick onNotificationMessageSegmentClick;
	/**
	 * Bold typeface captured in loadFonts and applied by each clickable span when it draws.
	 */
	private Typeface typefaceBold;

	public OnNotificationMessageSegmentClick getOnNotificationMessageSegmentClick() {
		return onNotificationMessageSegmentClick;
	}

	public void setOnNotificationMessageSegmentClick(OnNotificationMessageSegmentClick onNotificationMessageSegmentClick) {
		this.onNotificationMessageSegmentClick = onNotificationMessageSegmentClick;
	}

	public NotificationView(Context context) {
		super(context);
		init(context, null);

	}

	public NotificationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mContext = context;

		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(R.layout.view_notification, this);

		title = (TextView) findViewById(R.id.notificationView_tw_title);
		time = (TextView) findViewById(R.id.notificationView_tw_time);
		message = (TextView) findViewById(R.id.notificationView_tw_msg);

		colorHolder = (RelativeLayout) findViewById(R.id.notificationView_rl_baseHolder);
		frameHolder = (RelativeLayout) findViewById(R.id.notificationView_rl_frameHolder);
		verLine = (RelativeLayout) findViewById(R.id.notificationView_rl_div);

		if (!this.isInEditMode()){
			loadFonts();
		}


	}

	private void loadFonts() {

		TypefaceHelper typeface = new TypefaceHelper(mContext);
		typeface.setHNBold(title);
		typeface.setHNRegular(message);
		typeface.setHNRegular(time);
		typefaceBold = typeface.getHNBold();
		typeface.close();
	}

	public void setNotification(Notification notification) {
		this.notification = notification;

		// A null channel is replaced with NOTIFICATIONS on the passed object itself, so the equals
		// calls in refreshColors always have a receiver.
		if (notification.getChannelType() == null) {
			notification.setChannelType(ChannelType.NOTIFICATIONS);
		}
		refreshNotificationView(notification);
	}

	private void refreshNotificationView(Notification notification) {
		title.setText(notification.getTitle());
		time.setText(calculateTimePassed(notification.getCreatedAt()));
		// This plain text is replaced right after by makeMessageClickable, which sets either the
		// spanned text or an empty string.
		message.setText("" + notification.getMessage());
		makeMessageClickable(notification);
		refreshColors();
	}

	private void refreshColors() {

		// Yellow is the color for NOTIFICATIONS and for any channel not matched below.
		int color = getResources().getColor(R.color.yellow);
		LogHelper.printInfoMsg(" " + notification.getChannelType() + " " + notification.getMessage());
		if (notification.getChannelType().equals(ChannelType.RALDENO)) {
			color = getResources().getColor(R.color.green);
		}
		else if (notification.getChannelType().equals(ChannelType.GOODIES)) {
			color = getResources().getColor(R.color.blue);
		}
		else if (notification.getChannelType().equals(ChannelType.GOODIES_FAILED)) {
			color = getResources().getColor(R.color.red);
		}
		else if (notification.getChannelType().equals(ChannelType.FAVOURITES)) {
			color = getResources().getColor(R.color.orange);
		}
		else if (notification.getChannelType().equals(ChannelType.NUTS)) {
			color = getResources().getColor(R.color.purple);
		}


		// Read notifications show the channel color on the title over white; unread ones fill the
		// background with it and draw the title, time and divider in white.
		if (notification.isRead()) {
			title.setTextColor(color);
			time.setTextColor(getResources().getColor(R.color.light_grey1));
			colorHolder.setBackgroundColor(Color.WHITE);
			verLine.setBackgroundColor(getResources().getColor(R.color.light_grey1));

		}
		else {
			title.setTextColor(Color.WHITE);
			time.setTextColor(Color.WHITE);
			colorHolder.setBackgroundColor(color);
			verLine.setBackgroundColor(Color.WHITE);

		}

	}


	/**
	 * createdAt is in epoch milliseconds. The largest nonzero unit wins: 25 hours gives one day,
	 * 90 minutes gives one hour, and under a minute, or a time in the future, keeps the just-now
	 * text. A count of exactly 1 uses the singular string.
	 */
	private String calculateTimePassed(long createdAt) {
		DateTime created = new DateTime(createdAt, DateTimeZone.forID("UTC"));
		DateTime now = DateTime.now(DateTimeZone.forID("UTC"));

		int days = Days.daysBetween(created, now).getDays();
		int hours = Hours.hoursBetween(created, now).getHours();
		int minutes = Minutes.minutesBetween(created, now).getMinutes();

		String timePassed = getResources().getString(R.string.justNowNotificationText);
		if (days > 0) {
			if (days == 1) {
				timePassed = String.format(getResources().getString(R.string.dayFromNotification), days);

			}
			else {
				timePassed = String.format(getResources().getString(R.string.daysFromNotification), days);

			}
		}
		else if (hours > 0) {
			if (hours == 1) {
				timePassed = String.format(getResources().getString(R.string.hourFromNotification), hours);

			}
			else {
				timePassed = String.format(getResources().getString(R.string.hoursFromNotification), hours);
			}
		}
		else if (minutes > 0) {
			if (minutes == 1) {
				timePassed = String.format(getResources().getString(R.string.minuteFromNotification), minutes);

			}
			else {
				timePassed = String.format(getResources().getString(R.string.minutesFromNotification), minutes);
			}
		}

		return timePassed;
	}



	private void makeMessageClickable(Notification notification){

		// Starts true, so a null segment list still takes the clickable path. Any segment with a
		// null label clears the message instead, which keeps addClickablePart from reading the
		// length of a null label.
		boolean click = true;
		if(notification != null && notification.getMessageSegments() != null){
			for (NotificationMessageSegment nms : notification.getMessageSegments()) {
				if(nms.getLabel() == null){
					click = false;
					break;
				}
			}
		}

		if(click) {
			// LinkMovementMethod is what lets taps on ClickableSpan ranges reach their onClick.
			message.setMovementMethod(LinkMovementMethod.getInstance());
			message.setText(addClickablePart(notification.getMessage()),  TextView.BufferType.SPANNABLE);

		}
		else { //not labeled
			message.setText("");
		}
	}



	private SpannableStringBuilder addClickablePart(String str) {

		// Positions below are indexes into s; ssb starts as the same text but changes length as
		// placeholders are replaced.
		final String s = str + "  ";
		SpannableStringBuilder ssb = new SpannableStringBuilder(s);

		int idx1 = s.indexOf(SPLIT_BY);
		// Running difference between the label lengths and the placeholders they replaced, added
		// to each later index in s to get the matching index in ssb.
		int error = 0;
		while (idx1 != -1) {
			LogHelper.printInfoMsg("idx1 ( $$ ) = " + idx1);
			// The closing marker is searched from idx1 + 1, and 2 is added for its length. For s =
			// Hi $$12$$ there, idx1 is 3 and the closing marker is at 7, so idx2 is 9 and
			// clickString is $$12$$.
			int idx2 = s.indexOf(SPLIT_BY, idx1 + 1) + 2;

			LogHelper.printInfoMsg("idx1 = " + idx2);

			final String clickString = s.substring(idx1, idx2);
			LogHelper.printInfoMsg("click string  = " + clickString);

			final NotificationMessageSegment segment = getNotificationMessageSegmentById(getSegmentIdFromString(clickString));
			// A placeholder that no segment matches stays as it is.
			if (segment == null) {
				idx1 = s.indexOf(SPLIT_BY, idx2);
				continue;
			}

			LogHelper.printInfoMsg("before replace  = " + ssb);
			int keyDiff = idx2-idx1;
			LogHelper.printInfoMsg("diff "+keyDiff+" "+ ssb + " "+ segment.getLabel());
			// With the label Shop, ssb range 3 to 9 becomes Shop and the span covers 3 to 7; error
			// then becomes 4 - 6 = -2 for the next placeholder.
			ssb.replace(idx1 + error, idx2 + error, segment.getLabel(), 0, segment.getLabel().length());


			ssb.setSpan(new MyClickableSpan() {

				@Override
				public void onClick(View view) {
					if(onNotificationMessageSegmentClick != null){
						onNotificationMessageSegmentClick.onNotificationMessageSegmentClick(segment);
					}
				}
			}, idx1 + error, idx1 + error + segment.getLabel().length(), 0);


			LogHelper.printInfoMsg("label and text diff "+keyDiff+" "+ segment.getLabel().length());
			error = error + (segment.getLabel().length() - keyDiff);
			LogHelper.printInfoMsg("error "+(error));
			// The next search in s starts after this placeholder's closing marker.
			idx1 = s.indexOf(SPLIT_BY, idx2);

		}

		LogHelper.printInfoMsg("finished replace  = " + ssb);
		return ssb;
	}


	/**
	 * Linear scan that returns the first segment whose key matches, or null when none does or the
	 * list is null.
	 */
	private NotificationMessageSegment getNotificationMessageSegmentById(long key) {

		if (notification.getMessageSegments() != null) {
			for (NotificationMessageSegment segment : notification.getMessageSegments()) {
				if (segment.getKey() == key) {
					return segment;
				}
			}
		}
		return null;
	}

    private static long getSegmentIdFromString(String keyWithSplit) {

		// Drops every non-digit character and parses the rest, so $$12$$ gives 12; when no digits
		// are left, parseLong throws NumberFormatException.
		String key = keyWithSplit.replaceAll("[^\\d]", "");

		return Long.parseLong(key);
	}


	/**
	 * Clickable span drawn without underline and in the bold typeface; the anonymous subclass in
	 * addClickablePart supplies the click action.
	 */
	class MyClickableSpan extends ClickableSpan {

		String clicked;

		public MyClickableSpan(String string) {
			clicked = string;
		}

		public MyClickableSpan() {
		}

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
            ds.setTypeface(typefaceBold);

		}
	}


	/**
	 * Receives the segment whose label was tapped.
	 */
	public interface OnNotificationMessageSegmentClick {
		public void onNotificationMessageSegmentClick(NotificationMessageSegment segment);
	}

	public Notification getNotification() {
		return notification;
	}

}
