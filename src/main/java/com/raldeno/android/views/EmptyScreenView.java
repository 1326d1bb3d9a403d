/*
 * Inflates a title, a body text and a sign-up hint into itself and starts hidden.
 * setEmptyScreenType picks the texts for a type and makes the view visible, and hide makes it
 * hidden again. The anonymous flag is stored separately and only read when a type is set; the hint
 * can show only for the two empty-channel types.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.enums.EmptyScreenType;

/**
 * Message shown in place of a channel's list: empty channel, nothing nearby, no internet or no
 * server. Hidden until a type is set.
 */
public class EmptyScreenView extends RelativeLayout {

    TextView title;
    TextView text;
    TextView anonymousText;
    private boolean userAnonymous;

    public EmptyScreenView(Context context) {
        super(context);
        init(context);
    }

    public EmptyScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_empty_screen, this);
        title = (TextView) findViewById(R.id.emptyScreen_tw_title);
        text = (TextView) findViewById(R.id.emptyScreen_tw_text);
        anonymousText = (TextView) findViewById(R.id.emptyScreen_tw_anonymous);
        // In the layout editor the view stays visible so it can be designed; at run time it starts
        // gone.
        if (!isInEditMode()) {
            setVisibility(GONE);
        }
    }

    /**
     * Shows the message for the type. An anonymous user also sees the sign-up hint on an empty
     * channel.
     */
    public void setEmptyScreenType(EmptyScreenType emptyScreenType) {
        // emptyScreenType must not be null, because equals is called on it. Only EMPTY_CHANNEL and
        // EMPTY_RALDENO set this flag. A type no branch matches keeps the previous texts but still
        // makes the view visible.
        boolean empty = false;
        if (emptyScreenType.equals(EmptyScreenType.EMPTY_CHANNEL)) {
            show(R.string.emptyChannelTitle, R.string.emptyChannelText);
            empty = true;
        } else if (emptyScreenType.equals(EmptyScreenType.EMPTY_RALDENO)) {
            show(R.string.emptyChannelTitle, R.string.emptyRaldenoText);
            empty = true;
        } else if (emptyScreenType.equals(EmptyScreenType.EMPTY_NEARBY)) {
            show(R.string.emptyNearbyTitle, R.string.emptyNearbyText);
        } else if (emptyScreenType.equals(EmptyScreenType.NO_INTERNET)) {
            show(R.string.noInternetTitle, R.string.noInternetText);
        } else if (emptyScreenType.equals(EmptyScreenType.NO_SERVER)) {
            show(R.string.noServerTitlePopup, R.string.noServerTextPopup);
        }
        // For example, EMPTY_RALDENO with an anonymous user shows the hint, while EMPTY_NEARBY
        // with the same user hides it.
        anonymousText.setVisibility(empty && userAnonymous ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    private void show(int titleId, int textId) {
        title.setText(titleId);
        text.setText(textId);
    }

    /**
     * Takes effect on the next setEmptyScreenType.
     */
    public void setUserAnonymous(boolean userAnonymous) {
        this.userAnonymous = userAnonymous;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
