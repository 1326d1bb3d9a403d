/*
 * Binds a list of Win models to WinView rows and reuses inflated rows through a view holder kept
 * in each row's tag. A list of win IDs is read from shared preferences as JSON when the adapter is
 * built and held in memory. That list is written back after every toggle. On every bind, a row's
 * minimized flag is overwritten from that list. The row's height-change callback flips the flag
 * and adds or removes the ID, so the state survives view recycling and restarts.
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
import com.raldeno.android.models.Win;
import com.raldeno.android.views.BaseTicketView;
import com.raldeno.android.views.WinView;

import java.util.ArrayList;
import java.util.List;

public class WinsAdapter extends BaseTicketAdapter {

    /**
     * Shared-preferences key for the JSON array of win IDs whose rows are shown minimized.
     */
    public static final String KEY_TICKET_EXPAND_HISTORY = "key_wins_expand_history";
    List<Win> wins;
    Activity mActivity;
    DisplaySize displaySize;
    /**
     * IDs of minimized wins, loaded once in the constructor. Membership in this list decides each
     * row's minimized state in getView.
     */
    ArrayList<Long> history;

    public List<Win> getWins() {
        return this.wins;
    }

    /**
     * Optional. When it is null, getView leaves a recycled row with whatever listener it was given
     * before.
     */
    WinView.OnWinClickListener onWinFavoriteButtonClick;

    public WinView.OnWinClickListener getOnWinFavoriteButtonClick() {
        return this.onWinFavoriteButtonClick;
    }

    public void setOnWinFavoriteButtonClick(WinView.OnWinClickListener listener) {
        this.onWinFavoriteButtonClick = listener;
    }

    public WinsAdapter(List<Win> wins, Activity activity, DisplaySize displaySize) {
        this.wins = wins;
        this.mActivity = activity;
        this.displaySize = displaySize;
        // Reads preferences through mActivity, so mActivity must be assigned before this call.
        history = getWinExpandHistory();
    }

    public void updateTickets(List<Win> ticketsList) {
        wins = ticketsList;
        notifyDataSetChanged();
    }

    public void setWins(List<Win> wins) {
        this.wins = wins;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wins != null ? wins.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderWin holder;

        // Check for reusable view
        if (convertView == null) {
            holder = new ViewHolderWin();

            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_win_list, null);
            holder.winView = (WinView) convertView.findViewById(R.id.ticketRow_wv_win);
            // attach the reference and tag in the view
            convertView.setTag(holder);
        }
        // Try to restore earlier tag saved
        else {
            holder = (ViewHolderWin) convertView.getTag();
        }

        // A new listener is set on each bind so the callback sees this row's position. It reads
        // wins when it fires, so it acts on whichever list the adapter holds at that moment. A
        // minimized row gets its ID removed, any other row gets its ID added, and then the flag is
        // flipped.
        holder.winView.setTicketActionListener(new BaseTicketView.TicketActionListener() {
            @Override
            public void ticketChangeHeight() {
                // update the expand history
                if (wins.get(position).isTicketMinimized()) {
                    ticketExpanded(position);
                } else {
                    ticketCollapsed(position);
                }

                wins.get(position).setTicketMinimized(!wins.get(position).isTicketMinimized());
            }
        });
        if (onWinFavoriteButtonClick != null) {
            holder.winView.setOnWinClickListener(onWinFavoriteButtonClick);
        }

        // The stored list overrides the model's flag on every bind. For example, a win whose ID is
        // in history binds minimized even if its model said otherwise.
        if (history.contains(wins.get(position).getWinId())) {
            wins.get(position).setTicketMinimized(true);
        } else {
            wins.get(position).setTicketMinimized(false);
        }

        holder.winView.setWin(wins.get(position), displaySize);

        return convertView;
    }

    /**
     * Long.valueOf forces the remove(Object) overload, so the ID itself is removed rather than the
     * element at that index. Only the first matching entry goes.
     */
    private void ticketExpanded(int position) {
        if (history != null) {
            //remove item
            history.remove(Long.valueOf(wins.get(position).getWinId()));
            saveWinExpandHistory();
        }
    }

    /**
     * A stored value equal to the empty string gives a new empty list. Any other value is parsed
     * by Gson as a JSON array of Long values.
     */
    private ArrayList<Long> getWinExpandHistory() {
        String history = HelperSharedPreferences.getSharedPreferencesString(mActivity, KEY_TICKET_EXPAND_HISTORY);

        Gson gson = new Gson();
        ArrayList<Long> historyList;

        if (history.equals("")) {
            historyList = new ArrayList<>();
        } else {
            TypeToken<List<Long>> token = new TypeToken<List<Long>>() {
            };
            historyList = gson.fromJson(history, token.getType());
        }

        return historyList;
    }

    /**
     * Stores the whole list as JSON after trimming. For example, 1001 entries lose their first
     * 100, leaving 901.
     */
    private void saveWinExpandHistory() {
        if (history != null) {
            Gson gson = new Gson();

            // keep the stored history bounded by dropping the oldest entries
            if (history.size() > 1000)
                history.subList(0, 100).clear();

            HelperSharedPreferences.putSharedPreferenceString(mActivity, KEY_TICKET_EXPAND_HISTORY, gson.toJson(history));
        }

    }

    /**
     * Appends the ID and saves at once, so the collapse is persisted immediately.
     */
    private void ticketCollapsed(int position) {
        if (history != null) {
            // add item
            history.add(wins.get(position).getWinId());
            saveWinExpandHistory();
        }
    }

    /**
     * A "view holder" that keeps the row's {@link WinView WinView}
     */
    private class ViewHolderWin {
        private WinView winView;
    }

}
