/*
 * Shows a collapsible card with a colored header, a date line and legal info text for one
 * WinDetails. Construction inflates the layout, binds the child views, sets typefaces and makes a
 * tap on the collapse holder toggle the info text. setData then fills color, title, date and info
 * from the details and their status.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.enums.WinStatus;
import com.raldeno.android.helpers.TextHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.WinDetails;

public class RedeemUntilView extends RelativeLayout {
    TextView redeemUntilTitle;
    TextView redeemUntilDate;
    TextView redeemUntilInfo;
    ImageView collapseIcon;
    RelativeLayout holder, coloredHolder;
    private Context mContext;

    public RedeemUntilView(Context context) {
        super(context);
        init(context, null);
    }

    public RedeemUntilView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_redeem_until, this);

        redeemUntilTitle = (TextView) findViewById(R.id.redeemUntil_tw_title);
        redeemUntilDate = (TextView) findViewById(R.id.redeemUntil_tw_titleDate);
        redeemUntilInfo = (TextView) findViewById(R.id.redeemUntil_tw_info);
        holder = (RelativeLayout) findViewById(R.id.redeemUntil_rl_collapseHŁolder);
        coloredHolder = (RelativeLayout) findViewById(R.id.redeemUntil_rl_holder);
        collapseIcon = (ImageView) findViewById(R.id.redeemUntil_iw_collapse);

        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNRegular(redeemUntilTitle);
        typefaceHelper.setHNRegular(redeemUntilInfo);
        typefaceHelper.setHNBold(redeemUntilDate);
        // The helper is closed only after all three views have their typefaces.
        typefaceHelper.close();


        holder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeState();
            }
        });
    }

    /**
     * The info text's visibility is the only state kept. GONE means collapsed, so a tap expands it
     * and flips the arrow up; any other value collapses it and shows the down arrow.
     */
    private void changeState() {
        if (redeemUntilInfo.getVisibility() == View.GONE) {
            redeemUntilInfo.setVisibility(View.VISIBLE);
            collapseIcon.setImageResource(R.drawable.icon_collapse_up);
        } else {
            redeemUntilInfo.setVisibility(View.GONE);
            collapseIcon.setImageResource(R.drawable.icon_collapse_down);
        }
    }

    public void setData(WinDetails details, boolean isExpiredSoon) {
        String date = null;
        int[] validUntilNum = details.getRedeemUntil();

        // Redeemed details get a blue header, the redeemed title and the redeemed-at date in place
        // of the redeem-until date. Expired ones get red and the expired title, and keep the
        // redeem-until date.
        if(WinStatus.REDEEMED.equals(details.getStatus()) && !WinStatus.EXPIRED.equals(details.getStatus())){
            coloredHolder.setBackgroundColor(getResources().getColor(R.color.blue));
            redeemUntilTitle.setText(""+getResources().getString(R.string.redeemTextRedeemUntil));
            validUntilNum = details.getRedeemedAt();
        }else if (WinStatus.EXPIRED.equals(details.getStatus())){
            coloredHolder.setBackgroundColor(getResources().getColor(R.color.red));
            redeemUntilTitle.setText(""+getResources().getString(R.string.expiredTextRedeemUntil));
        }else {
            // For other statuses only the expiring-soon flag changes anything. Nothing is reset
            // here, so a color or title left by the layout or an earlier call stays.
            if(isExpiredSoon){
                coloredHolder.setBackgroundColor(getResources().getColor(R.color.orange));
            }
        }
        // Elements are read in the order 2, 1, 0 and joined by dots with no padding, so {x, 4, 9}
        // gives "9.4.x". The array needs at least three elements.
        if (validUntilNum != null) {
            date = validUntilNum[2] + "." + validUntilNum[1] + "." + validUntilNum[0];
        } else {
            date = getResources().getString(R.string.noDateText);
        }
        redeemUntilDate.setText("" + date);
        if (details.getProductLegal() != null) {
            redeemUntilInfo.setText("" + details.getProductLegal());
        } else {
            redeemUntilInfo.setText(getResources().getString(R.string.noDateInfoText));
        }
        // Linkifying runs after the text is set, so links in the legal text become clickable.
        TextHelper.linkifyTextView(redeemUntilInfo);
    }
}
