package com.raldeno.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldeno.android.R;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.WinnerRow;
import com.raldeno.android.views.WinnerView;

import java.util.List;

/**
 * Backs a list of winner rows. The list passed in is held by reference, not copied, so changes
 * made to it through getWinners or by the caller show on the next bind.
 */
public class WinnersAdapter extends BaseAdapter {

    private List<WinnerRow> winners;
    private Activity mActivity;
    private WinnerView.OnImageClickListener onImageClickListener;
    private DisplaySize displaySize;

    public List<WinnerRow> getWinners() {
        return winners;
    }

    /**
     * Adapter constructor
     *
     * @param winners     the winners list information
     * @param activity    the {@link Activity Activity}.
     * @param displaySize the {@link DisplaySize DisplaySize}
     */
    public WinnersAdapter(List<WinnerRow> winners, Activity activity, DisplaySize displaySize) {
        this.winners = winners;
        mActivity = activity;
        this.displaySize = displaySize;
    }

    /**
     * update the information from a new list at runtime
     *
     * @param winnersTicketsList new winners tickets information
     */
    public void updateTickets(List<WinnerRow> winnersTicketsList) {
        // Swaps the reference and forces a rebind. A null list shows no rows, because getCount
        // counts null as zero.
        winners = winnersTicketsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return winners != null ? winners.size() : 0;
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
        ViewHolderWinnersTicket holder;

        // Check for reusable view
        if (convertView == null) {
            holder = new ViewHolderWinnersTicket();

            // With a null parent, the layout parameters declared on the row's root in XML are not
            // applied.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.row_winners_list, null);

            holder.winnerView = (WinnerView) convertView.findViewById(R.id.winnerRow_wv_winnerTicket);

            // attach the reference and tag in the view
            convertView.setTag(holder);
        }
        // Try to restore earlier tag saved
        else {
            holder = (ViewHolderWinnersTicket) convertView.getTag();
        }

        // update the view with the WinnerRow information
        holder.winnerView.setWinnerTicket(winners.get(position), displaySize);
        // Set on every bind so that a recycled row takes the adapter's current listener, even when
        // that listener is null.
        holder.winnerView.setOnImageClickListener(onImageClickListener);

        return convertView;
    }

    public void setOnImageClickListener(WinnerView.OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    /**
     * A "view holder" that keeps the row's {@link WinnerView WinnerView}
     */
    private class ViewHolderWinnersTicket {

        private WinnerView winnerView;

    }
}
