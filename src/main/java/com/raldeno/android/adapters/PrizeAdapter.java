/*
 * Lists a ticket's prizes, one row per array element, with the prize name, a value text and a won
 * marker. Main prizes get larger text styles and a bold typeface, other prizes a side size and a
 * regular typeface. A won prize shows the marker and hides the value; otherwise the value shows
 * "x" and the quantity when it is above 0, and stays empty otherwise.
 */
package com.raldeno.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.Prize;

/**
 * Class for displaying prizes in tickets
 */
public class PrizeAdapter extends BaseAdapter {

    Prize[] prizes;
    Context mContext;

    public PrizeAdapter(Prize[] prizes, Context context) {
        this.prizes = prizes;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Assumes a non-null array; its length is the row count.
        return prizes.length;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderPrize holder;

        // Inflate and look up child views only for a new row; a recycled row reuses the holder
        // from its tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            holder = new ViewHolderPrize();

            view = inflater.inflate(R.layout.row_prize, null);

            holder.prizeName = (TextView) view.findViewById(R.id.prizeRow_tw_prizeName);
            holder.prizeValue = (TextView) view.findViewById(R.id.prizeRow_tw_prizeValue);
            holder.goodyWon = (ImageView) view.findViewById(R.id.prizeRow_iw_goodyWon);
            view.setTag(holder);
        } else {
            holder = (ViewHolderPrize) view.getTag();
        }

        // Typefaces are applied after the text appearance in each branch, so that a typeface from
        // the style cannot replace them.
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);

        // Both branches set style and typeface on both text views, because a recycled row may
        // still carry the look of a main prize.
        if (prizes[position].isMain()) {
            holder.prizeName.setTextAppearance(mContext, R.style.MainPrizeView);
            holder.prizeValue.setTextAppearance(mContext, R.style.BigTextSize);

            typefaceHelper.setHNBold(holder.prizeName);
            typefaceHelper.setHNBold(holder.prizeValue);

        } else {
            holder.prizeName.setTextAppearance(mContext, R.style.SidePrizeTextSize);
            holder.prizeValue.setTextAppearance(mContext, R.style.SidePrizeTextSize);

            typefaceHelper.setHNRegular(holder.prizeName);
            typefaceHelper.setHNRegular(holder.prizeValue);
        }

        typefaceHelper.close();

        holder.prizeName.setText(prizes[position].getTitle());

        // Each branch sets the visibility of both the marker and the value, so a recycled row
        // never keeps the other state.
        if (prizes[position].isWon()) {
            holder.goodyWon.setVisibility(View.VISIBLE);
            holder.prizeValue.setVisibility(View.INVISIBLE);
        } else {
            // Quantity 3 gives "x3"; 0 or a negative number gives empty text, which also clears
            // text left on a recycled row.
            if (prizes[position].getQuantity() > 0) {
                holder.prizeValue.setText("x" + prizes[position].getQuantity());
            } else {
                holder.prizeValue.setText("");
            }

            holder.prizeValue.setVisibility(View.VISIBLE);
            holder.goodyWon.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private class ViewHolderPrize {
        private TextView prizeName;
        private TextView prizeValue;
        private ImageView goodyWon;
    }
}
