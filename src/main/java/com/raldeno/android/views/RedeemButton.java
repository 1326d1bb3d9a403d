/*
 * Turns a won item's status and redeem type into the look of a redeem button. setWin picks the
 * icon, text, background and nuts count and decides buttonClickable.
 * setRedeemButtonOnClickListener then attaches the click handler only if that flag and the win
 * allow it. setWin has to run before the listener is set, because the listener check reads both
 * the stored win and the flag.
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
import com.raldeno.android.enums.RedeemType;
import com.raldeno.android.enums.WinStatus;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.WinDetails;

import java.util.Arrays;
import java.util.List;

public class RedeemButton extends RelativeLayout {

    RedeemType mRedeemType;
    WinDetails mWinDetails;

    RelativeLayout mBackground;
    ImageView mButtonIcon;
    TextView mButtonText;
    TextView nutsCount;

    Context mContext;

    /**
     * Set by setWin: true for wins that are neither expired nor redeemed, and for redeemed wins
     * whose type may be opened again.
     */
    boolean buttonClickable;

    /**
     * Redeem types whose redeemed wins can still be opened, provided the win is still redeemable.
     */
    private List<RedeemType> openMoreThanOnceRedeemTypes = Arrays.asList(RedeemType.EAN, RedeemType.IMAGE, RedeemType.CODE, RedeemType.CODE_AN, RedeemType.LINK);

    public RedeemButton(Context context) {
        super(context);
        init(context, null);
    }

    public RedeemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_redeem_button, this);

        mBackground = (RelativeLayout) findViewById(R.id.redeemButton_rl_background);
        mButtonIcon = (ImageView) findViewById(R.id.redeemButton_iw_icon);
        mButtonText = (TextView) findViewById(R.id.redeemButton_tw_buttonText);
        nutsCount = (TextView) findViewById(R.id.redeemButton_tw_nutsCount);

        loadFonts();
    }

    private void loadFonts(){
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);

        typefaceHelper.setVariableBlack(mButtonText);
        typefaceHelper.setVariableBlack(nutsCount);

        typefaceHelper.close();
    }

    public void setWin(WinDetails winDetails, RedeemType redeemType) {
        this.mWinDetails = winDetails;
        this.mRedeemType = redeemType;
        this.buttonClickable = true;

        // Default icon; it stays only for wins that are neither expired nor redeemed and carry no
        // nuts award, unless the cashback check below clears it.
        mButtonIcon.setImageResource(R.drawable.icon_popup_goody_redeemed);

        if (WinStatus.EXPIRED.equals(mWinDetails.getStatus())) {
            mButtonIcon.setImageResource(R.drawable.icon_goody_expired_sad_winselected);
            mButtonText.setText(getResources().getString(R.string.expired));
            mBackground.setBackgroundResource(R.drawable.btn_gray_long);
            nutsCount.setText("");
            buttonClickable = false;
        }else if(WinStatus.REDEEMED.equals(mWinDetails.getStatus())) {
            mBackground.setBackgroundResource(R.drawable.btn_grey_medium);
            mButtonIcon.setImageResource(R.drawable.icon_goody_redeemed_selected_screen);
            mButtonText.setText(getResources().getString(R.string.redeemedWin));
            nutsCount.setText("");
            buttonClickable = false;

            // For example, a redeemed CODE win that is still redeemable gets the blue selector and
            // stays clickable, while a redeemed PIN win stays grey and unclickable.
            if (openMoreThanOnceRedeemTypes.contains(redeemType) && mWinDetails.isRedeemable()){
                mBackground.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_blue);
                buttonClickable = true;

            }

        } else {
            // Text and background are not set on this path, so they keep the layout's values or
            // whatever an earlier setWin call left; a zero or negative award also leaves the nuts
            // count unchanged.
            if (mWinDetails.getRedeemNutsAward() > 0) {
                nutsCount.setVisibility(VISIBLE);
                mButtonIcon.setImageResource(R.drawable.icon_nut_plus_winselected);
                nutsCount.setText("" + mWinDetails.getRedeemNutsAward());
            }
        }


        // Runs after the status branches and overrides the icon and text they set; buttonClickable
        // stays true here, so a pending cashback win can still get a click listener.
        if (RedeemType.CASHBACK.equals(mRedeemType) && WinStatus.PENDING.equals(mWinDetails.getStatus())){
            mButtonIcon.setImageDrawable(null);
            nutsCount.setText("");
            mButtonText.setText(getResources().getString(R.string.winInReview));
        }

    }

    public void setRedeemButtonOnClickListener(View.OnClickListener onClickListener) {

        // The listener is attached only for clickable wins that are redeemable or cashback.
        // Otherwise the background gets no listener from here.
        if (buttonClickable && (mWinDetails.isRedeemable() || RedeemType.CASHBACK.equals(mRedeemType))) {
            mBackground.setOnClickListener(onClickListener);
        }

    }

}
