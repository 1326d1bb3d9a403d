package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raldeno.android.adapters.PrizeAdapter;
import com.raldeno.android.models.Prize;

/**
 * Vertical list of a ticket's prizes built from PrizeAdapter rows. It does not scroll, so it can
 * sit inside a ScrollView.
 */
public class PrizeView extends LinearLayout {

    public PrizeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public PrizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows shown. Null shows no rows.
     */
    public void setPrizes(Prize[] prizes) {
        removeAllViews();
        if (prizes == null) {
            return;
        }
        PrizeAdapter prizeAdapter = new PrizeAdapter(prizes, getContext());
        for (int i = 0; i < prizeAdapter.getCount(); i++) {
            addView(prizeAdapter.getView(i, null, this), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
