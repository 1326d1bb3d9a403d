/*
 * Shows tickets as TicketView rows and remembers across app runs which tickets the user collapsed,
 * keyed by campaign id. The constructor loads that list of ids from shared preferences as JSON; on
 * every bind the ticket's minimized flag is set from whether its campaign id is in the list. When
 * the view reports a height change, the id is added or removed, the list is saved again and the
 * flag is flipped. Because the key is the campaign id, tickets that share one collapse or expand
 * together.
 */
package com.raldeno.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldeno.android.R;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.views.BaseTicketView;
import com.raldeno.android.views.TicketView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the ticket list
 */
public class TicketAdapter extends BaseTicketAdapter {

    Activity mActivity;
    List<Ticket> tickets;
    DisplaySize displaySize;

    //campaign ids of collapsed tickets
    ArrayList<Long> history;
    /**
     * Preference key holding the collapsed campaign ids as a JSON array of numbers.
     */
    public static final String KEY_TICKET_EXPAND_HISTORY = "key_ticket_expand_history";

    public List<Ticket> getTickets() {
        return tickets;
    }

    public void setTickets(List<Ticket> tickets) {
        this.tickets = tickets;
    }

    public TicketAdapter(List<Ticket> tickets, Activity mActivity, DisplaySize displaySize) {
        this.tickets = tickets;
        this.mActivity = mActivity;
        this.displaySize = displaySize;
        this.history = getRaldenoTicketExpandHistory();
    }

    /**
     * Unlike setTickets, this also calls notifyDataSetChanged so rows redraw at once.
     */
    public void updateTickets(List<Ticket> tickets) {
        this.tickets = tickets;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives a count of 0.
        return (tickets != null) ? tickets.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolderRaldenoTicket holder;

        if (view == null) {
            holder = new ViewHolderRaldenoTicket();

            view = mActivity.getLayoutInflater().inflate(R.layout.row_ticket_list, null);

            holder.ticketView = (TicketView) view.findViewById(R.id.ticketRow_tw_ticket);

            view.setTag(holder);
        } else {
            holder = (ViewHolderRaldenoTicket) view.getTag();
        }

        // Replaced on every bind so a recycled view reports for its current position.
        holder.ticketView.setTicketActionListener(new BaseTicketView.TicketActionListener() {
            @Override
            public void ticketChangeHeight() {
                // The flag is read before it is flipped: a minimized ticket is being expanded, so
                // its id leaves the history; otherwise it is being collapsed and its id is added.
                if (tickets.get(position).isTicketMinimized()) {
                    ticketExpanded(position);
                } else {
                    ticketCollapsed(position);
                }

                tickets.get(position).setTicketMinimized(!tickets.get(position).isTicketMinimized());
            }
        });

        // The flag is rebuilt from the history on each bind, so it still holds after updateTickets
        // brings new Ticket objects: if campaign 40 was collapsed, any ticket with campaign id 40
        // binds minimized.
        if (history.contains(tickets.get(position).getCampaignId())) {
            tickets.get(position).setTicketMinimized(true);
        } else {
            tickets.get(position).setTicketMinimized(false);
        }

        // Called after the flag is set so the view draws the ticket in its stored state.
        holder.ticketView.setTicket(tickets.get(position), displaySize);

        return view;
    }

    /**
     * Remove ticket id from history, on expand
     *
     * @param position
     */
    private void ticketExpanded(int position) {
        if (history != null) {
            // Boxing to Long selects remove(Object), so one occurrence of the id value is removed
            // rather than the entry at that index.
            history.remove(Long.valueOf(tickets.get(position).getCampaignId()));
            saveRaldenoTicketExpandHistory();
        }
    }

    /**
     * Load history
     */
    private ArrayList<Long> getRaldenoTicketExpandHistory() {
        String historyStr = HelperSharedPreferences.getSharedPreferencesString(mActivity, KEY_TICKET_EXPAND_HISTORY);
        Gson gson = new Gson();

        // An empty stored value yields an empty list. Gson builds an ArrayList for a List type,
        // which the list type here relies on.
        ArrayList<Long> list = (historyStr.equals("")) ? new ArrayList<Long>() : gson.fromJson(historyStr, new TypeToken<List<Long>>() {
        }.getType());

        return list;
    }

    /**
     * Save history
     */
    private void saveRaldenoTicketExpandHistory() {
        // Ids are appended at the end, so the first entries are the oldest ones.
        if (history != null) {
            Gson gson = new Gson();
            //drop the oldest 100 entries once more than 1000 are stored
            if (history.size() > 1000) {
                // Clearing the subList view removes those entries from history itself, e.g. 1001
                // ids become 901.
                history.subList(0, 100).clear();
            }
            HelperSharedPreferences.putSharedPreferenceString(mActivity, KEY_TICKET_EXPAND_HISTORY, gson.toJson(history));
        }
    }

    /**
     * Add to history that ticket was collapsed
     *
     * @param position
     */
    private void ticketCollapsed(int position) {
        if (history != null) {
            // Added at the end of the list, which keeps the oldest ids first for trimming.
            history.add(Long.valueOf(tickets.get(position).getCampaignId()));
            saveRaldenoTicketExpandHistory();
        }
    }

    /**
     * holder for raldeno ticket
     */
    private class ViewHolderRaldenoTicket {
        private TicketView ticketView;
    }
}
