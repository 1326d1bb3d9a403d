/*
 * A footer bar of six tab buttons and two red badge indicators. A tab click reports the clicked
 * tab to FooterStateChange, then redraws the buttons through changeState using the stored tab. The
 * highlight therefore follows whatever changeState was last given, which the listener can update
 * during the callback. The badges are separate state, set through their own setters, and clicking
 * the notifications tab also hides its badge.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raldeno.android.R;
import com.raldeno.android.enums.FooterSelected;

public class FooterView extends LinearLayout {

    /**
     * Last badge state requested through the setters; the views show whatever the layout sets
     * until a setter runs.
     */
    boolean redIndicatorWinsVisible = false;
    boolean redIndicatorNotificationVisible = false;
    ImageView raldeno;
    ImageView wins;
    ImageView notifications;
    ImageView favorites;
    ImageView nussPlus;
    ImageView winners;
    ImageView redIndicatorWins;
    ImageView redIndicatorNotifications;
    /**
     * Highlighted tab, set only by changeState, which replaces null with RALDENO.
     */
    FooterSelected footerSelected;
    /**
     * Optional; when null, clicks still redraw the footer but nothing is notified.
     */
    private FooterStateChange footerStateChange;

    public FooterView(Context context) {
        super(context);
        init(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FooterStateChange getFooterStateChange() {
        return footerStateChange;
    }

    public void setFooterStateChange(FooterStateChange footerStateChange) {
        this.footerStateChange = footerStateChange;
    }

    /**
     * Looks up every view before init() attaches listeners and draws the first state, which needs
     * them non-null.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_footer_menu, this);
        raldeno = (ImageView) findViewById(R.id.footerView_iw_raldeno);
        wins = (ImageView) findViewById(R.id.footerView_iw_wins);
        notifications = (ImageView) findViewById(R.id.footerView_iw_notifications);
        favorites = (ImageView) findViewById(R.id.footerView_iw_favorites);
        nussPlus = (ImageView) findViewById(R.id.footerView_iw_nutsplus);
        winners = (ImageView) findViewById(R.id.footerView_iw_winners);
        redIndicatorWins = (ImageView) findViewById(R.id.footerView_iw_redIndicatorWins);
        redIndicatorNotifications = (ImageView) findViewById(R.id.footerView_iw_redIndicatorNotifications);
        init();
    }

    private void init() {
        raldeno.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterSelected(FooterSelected.RALDENO);
            }
        });

        wins.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterSelected(FooterSelected.WINS);
            }
        });

        favorites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterSelected(FooterSelected.FAVORITE);
            }
        });
        notifications.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterSelected(FooterSelected.NOTIFICATIONS);
                // Hides the notifications badge after the listener has run.
                setRedIndicatorNotificationsVisibility(false);
            }
        });
        nussPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterSelected(FooterSelected.NUT_PLUS);
            }
        });
        winners.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFooterSelected(FooterSelected.WINNERS);
            }
        });
        // Starts with RALDENO highlighted.
        changeState(FooterSelected.RALDENO);
    }


    public FooterSelected getFooterSelected() {
        return footerSelected;
    }

    public void setFooterSelected(FooterSelected footerSelected) {

        if (this.footerStateChange != null) {
            this.footerStateChange.onFooterClick(footerSelected);
        }

        // The listener gets the clicked tab, but changeState gets the stored field, not the
        // argument. The highlight moves only if the listener calls changeState with the new tab
        // during the callback; otherwise the previous highlight is redrawn.
        changeState(this.footerSelected);
    }

    /**
     * changes the selected entry
     *
     * @param footerSelected the entry to show as selected
     */
    public void changeState(FooterSelected footerSelected) {

        // Null falls back to RALDENO so the equals calls below never run on null.
        if (footerSelected == null) {
            footerSelected = FooterSelected.RALDENO;
        }

        // All six buttons below are checked against this one value, so at most one gets a white
        // icon on its colour, and the rest show a coloured icon on white. For example, WINS turns
        // wins white on blue and raldeno green on white.
        this.footerSelected = footerSelected;

        if (this.footerSelected.equals(FooterSelected.RALDENO)) {
            this.raldeno.setImageResource(R.drawable.icon_menu_raldeno_white);
            this.raldeno.setBackgroundResource(R.drawable.btn_footer_green);
        } else {
            this.raldeno.setImageResource(R.drawable.icon_menu_raldeno_green);
            this.raldeno.setBackgroundResource(R.drawable.btn_footer_white);
        }

        if (this.footerSelected.equals(FooterSelected.WINS)) {
            this.wins.setImageResource(R.drawable.icon_menu_goody_white);
            this.wins.setBackgroundResource(R.drawable.btn_footer_blue);
        } else {
            this.wins.setImageResource(R.drawable.icon_menu_goody_blue_small);
            this.wins.setBackgroundResource(R.drawable.btn_footer_white);
        }

        if (this.footerSelected.equals(FooterSelected.FAVORITE)) {
            this.favorites.setImageResource(R.drawable.icon_menu_favorite_white);
            this.favorites.setBackgroundResource(R.drawable.btn_footer_orange);
        } else {
            this.favorites.setImageResource(R.drawable.icon_menu_favorite_orange);
            this.favorites.setBackgroundResource(R.drawable.btn_footer_white);
        }

        if (this.footerSelected.equals(FooterSelected.NOTIFICATIONS)) {
            this.notifications.setImageResource(R.drawable.icon_notification_w);
            this.notifications.setBackgroundResource(R.drawable.btn_footer_yellow);
        } else {
            this.notifications.setImageResource(R.drawable.icon_notification);
            this.notifications.setBackgroundResource(R.drawable.btn_footer_white);
        }

        if (this.footerSelected.equals(FooterSelected.NUT_PLUS)) {
            this.nussPlus.setImageResource(R.drawable.icon_menu_nutsplus_white);
            this.nussPlus.setBackgroundResource(R.drawable.btn_footer_purple);
        } else {
            this.nussPlus.setImageResource(R.drawable.icon_menu_nutsplus_purple);
            this.nussPlus.setBackgroundResource(R.drawable.btn_footer_white);
        }

        if (this.footerSelected.equals(FooterSelected.WINNERS)) {
            this.winners.setImageResource(R.drawable.icon_menu_winners_white);
            this.winners.setBackgroundResource(R.drawable.btn_footer_red);
        } else {
            this.winners.setImageResource(R.drawable.icon_menu_winners_red);
            this.winners.setBackgroundResource(R.drawable.btn_footer_white);
        }

    }

    public boolean isRedIndicatorWinsVisible() {
        return redIndicatorWinsVisible;
    }

    /**
     * Stores the flag and updates the view; false uses INVISIBLE, so the badge keeps its space in
     * the layout.
     */
    public void setRedIndicatorWinsVisibility(boolean redIndicatorVisible) {
        this.redIndicatorWinsVisible = redIndicatorVisible;
        refreshRedIndicatorWins(redIndicatorVisible);
    }

    public void setRedIndicatorNotificationsVisibility(boolean redIndicatorVisible) {
        this.redIndicatorNotificationVisible = redIndicatorVisible;
        refreshRedIndicatorNotifications(redIndicatorVisible);
    }

    /**
     * shows or hides the red indicator on the notifications tab
     */
    private void refreshRedIndicatorNotifications(boolean redIndicatorVisible) {
        if (redIndicatorVisible) {
            redIndicatorNotifications.setVisibility(VISIBLE);
        } else {
            redIndicatorNotifications.setVisibility(INVISIBLE);
        }
    }

    /**
     * Same as for notifications: true shows the badge and false makes it INVISIBLE.
     */
    private void refreshRedIndicatorWins(boolean redIndicatorVisible) {
        if (redIndicatorVisible) {
            redIndicatorWins.setVisibility(VISIBLE);
        } else {
            redIndicatorWins.setVisibility(INVISIBLE);
        }
    }

    /**
     * Called with the clicked tab before the footer redraws, so an implementation that calls
     * changeState here decides the highlight.
     */
    public interface FooterStateChange {
        public void onFooterClick(FooterSelected footerSelected);
    }


}
