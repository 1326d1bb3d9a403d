/*
 * Shows one won ticket on the widgets inherited from BaseTicketView. setWin stores the Win and
 * display size, sizes the ticket through the base setTicketDesign and paints the favourite icon.
 * refreshTicketState then picks a status badge from the win's flags, and minimizeTicket and
 * maximizeTicket both read that stored win, so setWin has to run before either of them. Toggling
 * the favourite flips the flag and icon at once, sends the change through WinsService, and either
 * tells the listener on success or flips back on failure.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.enums.RedeemType;
import com.raldeno.android.enums.TicketType;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.BasicBodyRequest;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.User;
import com.raldeno.android.models.Win;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WinView extends BaseTicketView {

    /**
     * Callback for a favourite change the server has accepted; it receives the id of the win that
     * changed.
     */
    public interface OnWinClickListener {
        void onFavoriteToggle(long winId);
    }

    /**
     * The ticket being shown; every rendering method reads it without a null check except
     * changeFavoriteTicketState.
     */
    Win win;
    OnWinClickListener onWinClickListener;

    /**
     * Getter for {@link OnWinClickListener onWinClickListener}
     *
     * @return {@link OnWinClickListener onWinClickListener}
     */
    public OnWinClickListener getOnWinClickListener() {
        return onWinClickListener;
    }

    /**
     * Setter for {@link OnWinClickListener onWinClickListener}
     *
     * @param onWinClickListener - new value
     */
    public void setOnWinClickListener(OnWinClickListener onWinClickListener) {
        this.onWinClickListener = onWinClickListener;
    }

    public WinView(Context context) {
        super(context);
    }

    public WinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void maximizeTicket() {
        refreshTicketState();
        // The favourite button stays visible whether the ticket is maximized or minimized.
        favorite.setVisibility(VISIBLE);
    }


    @Override
    public void minimizeTicket() {
        super.minimizeTicket();

        // The collapse arrow points down to show that the ticket can be expanded again.
        collapse.setImageResource(R.drawable.icon_ticket_collapse_down);
        headlineCollapsed.setVisibility(GONE);
        favorite.setVisibility(VISIBLE);

        picasso.load(win.getProductImage().getUrl()).skipMemoryCache().into(ticketImage);

        // The social info stays hidden when the win pays no nuts on redeeming; otherwise it keeps
        // whatever state the base class gave it.
        if (win.getRedeemNutsAward() <= 0) {
            socialInfo.setVisibility(GONE);
        }

        shadow.setVisibility(GONE);
    }


    @Override
    protected void refreshTicketState() {
        super.refreshTicketState();

        picasso.load(win.getProductImage().getUrl()).skipMemoryCache().into(ticketImage);

        // A win without a company image keeps its slot as INVISIBLE rather than GONE, so the
        // surrounding layout does not shift.
        if (win.getCompanyImage() != null) {
            companyLogoView.showCompanyLogo(picasso, win.getCompanyImage(), logoHeight);
            companyLogoView.setVisibility(VISIBLE);
        } else {
            companyLogoView.setVisibility(INVISIBLE);
        }

        if (win.getProductTitle() != null && win.getProductTitle().length() > 0) {
            headline.setText("" + win.getProductTitle());
        } else {
            headline.setText("");
        }

        // Only standard tickets, or wins with no ticket type, get a status badge. The checks run
        // in order, so an expired win shows the expired badge even if it is also redeemed.
        if (win.getTicketType() == null || win.getTicketType().equals(TicketType.STANDARD)) {
            if (win.isExpired()) {
                infoIcon.setImageResource(R.drawable.icon_sad_small);
                infoText.setText(getResources().getString(R.string.expiredWin));
                infoHolder.setBackgroundResource(R.drawable.btn_red_short);
                nutsCostHolder.setVisibility(GONE);
                overlay.setVisibility(GONE);
                cashbackHolder.setVisibility(GONE);
                infoHolder.setVisibility(VISIBLE);
            } else if (win.isRedeemed()) {
                infoIcon.setImageResource(R.drawable.icon_goody_redeemed);
                infoText.setText(getResources().getString(R.string.redeemedWin));
                infoHolder.setBackgroundResource(R.drawable.btn_blue_short);
                nutsCostHolder.setVisibility(GONE);
                cashbackHolder.setVisibility(GONE);
                overlay.setVisibility(GONE);
                infoHolder.setVisibility(VISIBLE);

            } else if (win.isExpiringSoon()) {
                costIcon.setImageResource(R.drawable.icon_timer_small);
                // A null redeem time turns into the text "null" here, but the holder is then
                // hidden a few lines below.
                nutsCost.setText("" + win.getRedeemTime());
                nutsCostHolder.setBackgroundResource(R.drawable.btn_orange_short);
                infoHolder.setVisibility(GONE);
                cashbackHolder.setVisibility(GONE);
                overlay.setVisibility(GONE);
                if (win.getRedeemTime() != null) {
                    nutsCostHolder.setVisibility(VISIBLE);
                } else {
                    nutsCostHolder.setVisibility(GONE);
                }
                // This runs after infoHolder has been set to GONE, so the award badge can bring it
                // back for wins that are still open.
                checkTicketAward();
            } else {
                costIcon.setImageResource(R.drawable.icon_timer_small);
                nutsCost.setText("" + win.getRedeemTime());
                nutsCostHolder.setBackgroundResource(R.drawable.btn_green_short);
                infoHolder.setVisibility(GONE);
                overlay.setVisibility(GONE);
                cashbackHolder.setVisibility(GONE);
                if (win.getRedeemTime() != null) {
                    nutsCostHolder.setVisibility(VISIBLE);
                } else {
                    nutsCostHolder.setVisibility(GONE);
                }
                checkTicketAward();
            }
            checkTicketFavourite();
            favorite.setVisibility(VISIBLE);
            infoHolderTicket.setVisibility(VISIBLE);
            buttonsHolder.setVisibility(VISIBLE);
        }

        // This runs for every ticket type, whether or not a status badge was chosen above.
        checkTicketType(win.getTicketType(), win.getSocialActivityType(), win.getSocialActivityNutsAward());
    }


    /**
     * Draws the purple nuts-award badge over the info slot and shows the cashback strip. Both
     * refreshTicketState branches for wins that are not expired and not redeemed call it.
     */
    private void checkTicketAward() {

        if (win.getRedeemNutsAward() > 0 && !win.isRedeemed()) {
            infoHolder.setBackgroundResource(R.drawable.btn_purple_short);
            infoText.setText("" + win.getRedeemNutsAward());
            infoIcon.setImageResource(R.drawable.icon_social_nut_plus);
            infoHolder.setVisibility(VISIBLE);
        }

        // A null redeem type simply fails this test. The strip shows a fixed string and never the
        // cashback amount itself.
        if (RedeemType.CASHBACK.equals(win.getRedeemType()) && win.getCashbackAmount() != null) {
            String cashbackValueString = getResources().getString(R.string.winCashbackValueWithoutDigits);

            cashbackValue.setText(cashbackValueString);
            cashbackHolder.setVisibility(VISIBLE);
        } else {
            cashbackHolder.setVisibility(GONE);
        }

    }


    /**
     * Matches the favourite icon to the flag on the win. It is called after every change to that
     * flag.
     */
    private void checkTicketFavourite() {
        if (win.isFavourite()) {
            favorite.setImageResource(R.drawable.btn_favorite_active);
        } else {
            favorite.setImageResource(R.drawable.btn_favorite_not_active);
        }
    }


    /**
     * The flag and icon flip locally before the request is sent, and back if it fails. The listener
     * hears about it only when the request succeeds.
     */
    @Override
    protected void changeFavoriteTicketState() {
        if (win == null || favorite == null) {
            return;
        }

        win.setFavourite(!win.isFavourite());
        checkTicketFavourite();

        toggleFavoriteApi();
    }


    private void toggleFavoriteApi() {
        // The request carries the stored user's token, and the path carries the win id.
        WinsService winsService = ServiceBuilder.getWinsService(null);

        BasicBodyRequest basicBodyRequest = new BasicBodyRequest();

        User user = UserHelper.getUser(mContext);
        basicBodyRequest.setToken(user.getToken());

        winsService.toggleWinFavoriteState(win.getWinId(), basicBodyRequest, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                // The callback reads the field win at the moment the response arrives, not when
                // the request was sent.
                if (onWinClickListener != null) {
                    onWinClickListener.onFavoriteToggle(win.getWinId());
                }
            }


            @Override
            public void failure(RetrofitError retrofitError) {
                // The server kept the old state, so the flag and icon flip back.
                win.setFavourite(!win.isFavourite());
                checkTicketFavourite();
            }
        });
    }


    /**
     * Expects a win with a product image, because its height and width size the ticket.
     */
    public void setWin(Win win, DisplaySize displaySize) {
        this.win = win;
        this.displaySize = displaySize;

        setTicketDesign(win.getProductImage().getHeight(), win.getProductImage().getWidth(), win.isTicketMinimized(), displaySize);
        checkTicketFavourite();
    }
}
