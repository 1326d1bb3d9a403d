/*
 * Shows one campaign ticket as a card that can switch between a maximized layout and a minimized
 * one, coloured by the ticket's type. setTicket stores the ticket and display size, logs a
 * campaign view, and passes the campaign image height, width and minimized flag to setTicketDesign
 * in the base class. maximizeTicket runs refreshTicketState, which fills the image, logo,
 * headline, nuts cost, overlay and info badge, days and cashback badges, then hands type and
 * social activity data to checkTicketType. minimizeTicket hides the detail views and applies a
 * smaller colour-coded overlay. Both refresh paths read the ticket field, so setTicket has to run
 * before either of them.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.raldeno.android.R;
import com.raldeno.android.enums.TicketType;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Ticket;
import com.squareup.picasso.MemoryPolicy;

public class TicketView extends BaseTicketView {

    /**
     * Ticket currently displayed; written by setTicket and read by every refresh and minimize step
     * below.
     */
    Ticket ticket;

    public TicketView(Context context) {
        super(context);
    }

    public TicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void maximizeTicket() {
        refreshTicketState();
    }

    @Override
    public void minimizeTicket() {
        super.minimizeTicket();
        headlineCollapsed.setVisibility(GONE);
        // Picasso's skipMemoryCache makes the campaign image bypass the in-memory cache, so it is
        // fetched again rather than reused from memory.
        picasso.load(ticket.getCampaignImage().getUrl()).skipMemoryCache().into(ticketImage);
        socialInfo.setVisibility(GONE);
        // Clearing the bitmap removes the lock, clock or other icon left from the maximized state,
        // so only the coloured background remains; the overlay is made visible here and
        // refreshMinimizedTicketOverlay hides it again for STANDARD tickets.
        overlay.setImageBitmap(null);
        overlay.setVisibility(VISIBLE);
        refreshMinimizedTicketOverlay();
    }

    @Override
    protected void refreshMinimizedTicketOverlay() {
        maximizedTicketHolder.setBackgroundResource(R.drawable.img_ticket_holder_minimized);
        // Each locked or blocked type gets its own minimized colour; UNLOCKED_INVITE and
        // UNLOCKED_FYBER match no branch, so the overlay keeps its visibility and whatever
        // background it already had.
        if(ticket.getTicketType().equals(TicketType.STANDARD)) {
            overlay.setVisibility(GONE);
        }else if(ticket.getTicketType().equals(TicketType.LOCKED_FYBER)) {
            overlay.setBackgroundResource(R.drawable.ticket_overlay_yellow_minimized);
        } else if(ticket.getTicketType().equals(TicketType.LOCKED_INVITE)) {
            overlay.setBackgroundResource(R.drawable.ticket_overlay_orange_minimized);
        } else if(ticket.getTicketType().equals(TicketType.LOCKED_TIMER)) {
            overlay.setBackgroundResource(R.drawable.ticket_overlay_blue_minimized);
        } else if(ticket.getTicketType().equals(TicketType.SCRATCHED_OUT)) {
            overlay.setBackgroundResource(R.drawable.ticket_overlay_red_minimized);
        } else if(ticket.getTicketType().equals(TicketType.NOT_ENOUGH_NUTS)) {
            overlay.setBackgroundResource(R.drawable.ticket_overlay_purple_minimized);
        }
        shadow.setVisibility(GONE);
    }

    public void setTicket(Ticket ticket, DisplaySize displaySize) {
        // The campaign view is logged only when a ticket is given.
        if(ticket != null) KpiHelper.getmInstance().logCampaignView(ticket.getCampaignId());
        this.ticket = ticket;
        this.displaySize = displaySize;
        // The base design call takes the image height before its width, together with the
        // minimized flag and display size.
        setTicketDesign(ticket.getCampaignImage().getHeight(), ticket.getCampaignImage().getWidth(), ticket.isTicketMinimized(), displaySize);
    }

    @Override
    protected void refreshTicketState() {
        super.refreshTicketState();
        // Only the two top corners are rounded by radiusInDp; the bottom corners stay square.
        ticketImage.setCornerRadiiDP(radiusInDp, radiusInDp, 0, 0);
        // MemoryPolicy.NO_CACHE makes Picasso neither read from nor write to its memory cache for
        // this load.
        picasso.load(ticket.getCampaignImage().getUrl()).memoryPolicy(MemoryPolicy.NO_CACHE).into(ticketImage);
        if (ticket.getCompanyImage() != null) {
            companyLogoView.showCompanyLogo(picasso, ticket.getCompanyImage(), logoHeight);
            companyLogoView.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the logo's space in the layout when the ticket has
            // no company image.
            companyLogoView.setVisibility(INVISIBLE);
        }
        // A null or empty headline leaves the text blank, so a headline from an earlier ticket is
        // not kept.
        if (ticket.getCampaignHeadline() != null && ticket.getCampaignHeadline().length() > 0) {
            headline.setText(""+ ticket.getCampaignHeadline());
        } else {
            headline.setText("");
        }
        // Concatenating with an empty string turns the number into text, so TextView shows it
        // instead of treating it as a string resource id.
        nutsCost.setText(""+ticket.getNutsRequired());

        // A cost of 0 gets the purple button with the selected-nut icon; any other cost, for
        // example 50, gets the green button with the minus icon.
        if(ticket.getNutsRequired() == 0) {
            nutsCostHolder.setBackgroundResource(R.drawable.btn_purple_short);
            costIcon.setImageResource(R.drawable.icon_nut_selected_button);
        } else {
            nutsCostHolder.setBackgroundResource(R.drawable.btn_green_short);
            costIcon.setImageResource(R.drawable.icon_nuts_minus);
        }

        // A missing type is written back into the ticket as STANDARD, so the equals checks below
        // and checkTicketType get a non-null value.
        if(ticket.getTicketType() == null) {
            ticket.setTicketType(TicketType.STANDARD);
        }

        if(ticket.getTicketType().equals(TicketType.STANDARD)) { // standard, available
            nutsCostHolder.setVisibility(VISIBLE);
            overlay.setVisibility(GONE);
            infoHolder.setVisibility(GONE);
        } else if(ticket.getTicketType().equals(TicketType.LOCKED_FYBER)) { // fyber locked
            overlay.setBackgroundResource(R.drawable.ticket_overlay_yellow);
            overlay.setImageResource(R.drawable.icon_lock);
            infoIcon.setImageResource(R.drawable.icon_locked_small);
            infoText.setText(getResources().getString(R.string.locked));
            infoHolder.setBackgroundResource(R.drawable.btn_yellow_short);

            nutsCostHolder.setVisibility(GONE);
            overlay.setVisibility(VISIBLE);
            infoHolder.setVisibility(VISIBLE);

        } else if(ticket.getTicketType().equals(TicketType.LOCKED_INVITE)) { // invite locked
            overlay.setBackgroundResource(R.drawable.ticket_overlay_orange);
            overlay.setImageResource(R.drawable.icon_lock);
            infoIcon.setImageResource(R.drawable.icon_locked_small);
            infoText.setText(getResources().getString(R.string.locked));
            infoHolder.setBackgroundResource(R.drawable.btn_orange_short);

            overlay.setVisibility(VISIBLE);
            infoHolder.setVisibility(VISIBLE);

        } else if(ticket.getTicketType().equals(TicketType.LOCKED_TIMER)) { // timer locked
            overlay.setBackgroundResource(R.drawable.ticket_overlay_blue);
            overlay.setImageResource(R.drawable.icon_clock);
            infoIcon.setImageResource(R.drawable.icon_timer_small);
            String textInfo = "";
            // The remaining time must be non-null for timer tickets; the value "TOMORROW" selects
            // a fixed string, and any other value, for example "5h", is substituted into the
            // availableIn format string.
            if(ticket.getRemainingTime().equals("TOMORROW")) {
                textInfo = getResources().getString(R.string.tomorrow);
            } else {
                textInfo = String.format(getResources().getString(R.string.availableIn), ticket.getRemainingTime());
            }
            infoText.setText(textInfo);
            infoHolder.setBackgroundResource(R.drawable.btn_blue_short);

            overlay.setVisibility(VISIBLE);
            infoHolder.setVisibility(VISIBLE);

        } else if(ticket.getTicketType().equals(TicketType.UNLOCKED_INVITE)) { // invite unlocked
            infoIcon.setImageResource(R.drawable.icon_unlocked_small);
            infoText.setText(getResources().getString(R.string.unlocked));
            infoHolder.setBackgroundResource(R.drawable.btn_orange_short);

            nutsCostHolder.setVisibility(VISIBLE);
            overlay.setVisibility(GONE);

            overlay.setVisibility(GONE);
            infoHolder.setVisibility(VISIBLE);

        } else if(ticket.getTicketType().equals(TicketType.UNLOCKED_FYBER)) { // fyber unlocked
            infoIcon.setImageResource(R.drawable.icon_unlocked_small);
            infoText.setText(getResources().getString(R.string.unlocked));
            infoHolder.setBackgroundResource(R.drawable.btn_yellow_short);

            nutsCostHolder.setVisibility(VISIBLE);
            overlay.setVisibility(GONE);

            overlay.setVisibility(GONE);
            infoHolder.setVisibility(VISIBLE);

        } else if(ticket.getTicketType().equals(TicketType.SCRATCHED_OUT)) { // scratched out
            overlay.setBackgroundResource(R.drawable.ticket_overlay_red);
            overlay.setImageResource(R.drawable.icon_sad);
            infoIcon.setImageResource(R.drawable.icon_sad_small);
            infoText.setText(getResources().getString(R.string.scratchedOut));
            infoHolder.setBackgroundResource(R.drawable.btn_red_short);
            nutsCostHolder.setVisibility(GONE);

            overlay.setVisibility(VISIBLE);
            infoHolder.setVisibility(VISIBLE);

        } else if(ticket.getTicketType().equals(TicketType.NOT_ENOUGH_NUTS)) { // not enough nuts
            overlay.setBackgroundResource(R.drawable.ticket_overlay_purple);
            overlay.setImageResource(R.drawable.icon_not_enough_nuts_big);
            infoIcon.setImageResource(R.drawable.icon_not_enough_nuts_small);
            infoText.setText(getResources().getString(R.string.notEnoughNuts));
            infoHolder.setBackgroundResource(R.drawable.btn_purple_short);

            overlay.setVisibility(VISIBLE);
            overlay.setVisibility(VISIBLE);
            infoHolder.setVisibility(VISIBLE);
        }


        // The days badge is hidden when no day count exists or when the ticket is NOT_ENOUGH_NUTS;
        // otherwise the count is formatted into days_remaining.
        if(ticket.getDaysRemaining() == null || ticket.getTicketType().equals(TicketType.NOT_ENOUGH_NUTS)) {
            daysHolder.setVisibility(GONE);
        } else {
            String daysValueString = String.format(getResources().getString(R.string.days_remaining), ticket.getDaysRemaining());
            daysValue.setText(daysValueString);
            daysHolder.setVisibility(VISIBLE);
        }

        if(ticket.isCashbackTicket()) {
            // Cashback tickets show a fixed string without any amount.
            String cashbackValueString = getResources().getString(R.string.winCashbackValueWithoutDigits);
            cashbackValue.setText(cashbackValueString);
            cashbackHolder.setVisibility(VISIBLE);
        } else {
            cashbackHolder.setVisibility(GONE);
        }

        // Runs last so the base class sees the type after any STANDARD default was applied.
        checkTicketType(ticket.getTicketType(), ticket.getSocialActivityType(), ticket.getSocialActivityNutsAward());

    }

}
