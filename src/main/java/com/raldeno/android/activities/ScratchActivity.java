/*
 * Runs one scratch-card round for the ticket held by the application. It fetches the round's
 * details from the ticket service, hands them to the scratch view, and when scratching finishes
 * plays win or lose animations before opening the win screen, showing a buy-now popup or closing.
 * Failed fetches are retried up to twice with growing delays, unless the server answered with a
 * 4xx status. scratchDetails and scratchOpened, set on success, are shared by the popup,
 * navigation and onPause timing code.
 */
package com.raldeno.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.faradaj.blurbehind.BlurBehind;
import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.TicketService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.enums.TicketOutcome;
import com.raldeno.android.fragments.PopupFragment;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.AnimatedPopupDescription;
import com.raldeno.android.models.PopupExtraInfo;
import com.raldeno.android.models.ScratchDetails;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.models.WebsiteInAppDescription;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.BuyNowPopupView;
import com.raldeno.android.views.ScratchView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScratchActivity extends BaseActivity implements
        PopupFragment.OnActionButtonClick {

    private ScratchView scratchView;
    ScratchDetails scratchDetails;
    /**
     * Count of failed fetches so far; it is sent with each request and capped by retry().
     */
    private int retryCount;
    /**
     * Time of the successful fetch in milliseconds. 0 means the details never loaded, which
     * onPause uses to skip logging.
     */
    long scratchOpened = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_scratch);
        // loadUI must run first: it binds scratchView, which the fetch callback uses in
        // scratchDetailsLoaded.
        loadUI();
        loadScratchingDetails();
        setFlags();
    }

    private void setFlags() {

        if (UserHelper.isFirstScratch(this)) {
            UserHelper.firstScratched(this);
        }

        // Sets the filter overlay flag only in the user's second session, and only if that overlay
        // has not been seen.
        if (UserHelper.getUserSessionCount(this) == 2 && !UserHelper.showFilterOverlaySeen(this)) {
            UserHelper.setFilterOverlayFlag(this, true);
        }
    }

    private void loadScratchingDetails() {

        TicketService ticketService = ServiceBuilder
                .getTicketService(raldenoApplication.getMetaDataRaldeno());

        // The selected ticket, user and mLastLocation are dereferenced without checks, so all must
        // be set before this activity starts.
        Ticket ticketSelected = raldenoApplication.getTicketSelected();

        // retryCount is sent as text, so each request carries its attempt number: 0 first, then 1
        // and 2 on retries.
        ticketService.getScratchingDetails(user.getToken(), user.getUserId(),
                ticketSelected.getCampaignId(), displaySize.getHeight(),
                displaySize.getWidth(), mLastLocation.getLatitude(),
                mLastLocation.getLongitude(), raldenoApplication.getCc(), tz, lang, retryCount + "",
                new retrofit.Callback<ScratchDetails>() {

                    @Override
                    public void success(ScratchDetails model, Response response) {

                        scratchOpened = System.currentTimeMillis();

                        scratchDetails = model;
                        scratchDetailsLoaded();

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {

                        if (retrofitError != null
                                && retrofitError.getResponse() != null) {

                            int retrofitStatus = retrofitError.getResponse()
                                    .getStatus();

                            // Client errors are not retried: 489 shows the scratched-out popup,
                            // and any other 4xx shows an API error at once. Other statuses, such
                            // as 500, go through retry() and show the error only after retries run
                            // out.
                            if (retrofitStatus >= 400 && retrofitStatus <= 499) {

                                if (retrofitStatus == 489) {

                                    showScratchedOutPopup();

                                } else {

                                    showApiError(retrofitStatus);
                                }
                            } else {

                                if (!retry()) {

                                    showApiError(retrofitStatus);
                                }
                            }
                        } else {

                            // A failure without a response is retried too, then reported with
                            // status 0.
                            if (!retry()) {

                                showApiError(0);
                            }
                        }
                    }
                });
    }

    private void showScratchedOutPopup() {

        showPopup(PopupDescriptionFactory
                .getErrorPopupDescription(this,
                        PopupErrorType.ERROR_TYPE_SCRATCHED_OUT, null));

    }

    protected void scratchDetailsLoaded() {
        
        scratchView.activate(this,
                displaySize.getWidth(), displaySize.getHeight());
        scratchView.setScratchDetails(scratchDetails);

        scratchView
                .setScratchedAreaListener(new ScratchView.NewScratchedAreaListener() {

                    @Override
                    public void onScratchFinished() {

                        // runOnUiThread makes afterScratching, which shows popups and creates
                        // Handlers bound to the calling thread's looper, run on the main thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                afterScratching();

                            }
                        });

                    }
                });
       
        checkNutsOverlay();
    }

    /**
     * Arms the nuts overlay only for an anonymous user with at most 10 new nuts who lost this
     * round in their first session. The user profile must be non-null here, as it is read without
     * a check.
     */
    private void checkNutsOverlay() {
        
        boolean isRegistered = !raldenoApplication.getUserProfile().isAnonymous();

        if (!isRegistered) {

            if (raldenoApplication.getNewNutsCount() <= 10) {

                if (scratchDetails.getOutcome()
                        .equals(TicketOutcome.LOSE)) {

                    if (UserHelper.getUserSessionCount(this) == 1) {

                        UserHelper.setNutsOverlayFlagValue(this, true);

                        raldenoApplication.setShowNutsOverlay(true);
                    }
                }
            }
        }        
    }

    private void afterScratching() {

        // show win popup/ animation - lose popup/animation
        TicketOutcome outcome = scratchDetails.getOutcome();

        // For a lose, the sign of getNutsWon picks the animation: 0 is a plain lose, positive
        // shows nuts won, negative shows nuts lost with the magnitude as the reward, so -5 shows
        // 5.
        if (outcome.equals(TicketOutcome.LOSE)) {

            // check nuts won / lost
            if (scratchDetails.getNutsWon() == 0) {

                showAnimatedPopup(new AnimatedPopupDescription(
                        AnimatedPopupType.LOSE));

            } else if (scratchDetails.getNutsWon() > 0) {

                // nuts won
                AnimatedPopupDescription nutsWon = new AnimatedPopupDescription(
                        AnimatedPopupType.NUTS_WON);
                nutsWon.setReward(Math.abs(scratchDetails.getNutsWon()));

                showAnimatedPopup(nutsWon);

            } else {

                // nuts lost
                AnimatedPopupDescription nutsLost = new AnimatedPopupDescription(
                        AnimatedPopupType.NUTS_LOST);
                nutsLost.setReward(Math.abs(scratchDetails.getNutsWon()));

                showAnimatedPopup(nutsLost);
            }

            // check if buy now info is available
            if (scratchDetails.getProductImage() != null) {
                // show buy now screen
                showBuyNowPopupWithDelay();

            } else {

                finishWithDelay();
            }

        } else {

            // check nuts won / lost
            if (scratchDetails.getNutsWon() > 0) {

                // nuts won
                AnimatedPopupDescription nutsWon = new AnimatedPopupDescription(
                        AnimatedPopupType.NUTS_WON);
                nutsWon.setReward(Math.abs(scratchDetails.getNutsWon()));

                showAnimatedPopup(nutsWon);

                showGoodyWonWithDelay();

            } else {

                showAnimatedPopup(new AnimatedPopupDescription(
                        AnimatedPopupType.GOODY_WON));

                goToGoodyScreenWithDelay();

            }
        }

        // Anonymous users get their profile reloaded after each round.
        if (raldenoApplication.getUserProfile() != null) {
            if (raldenoApplication.getUserProfile().isAnonymous()) {
                loadUserProfile();
            }
        }

    }

    private void showGoodyWonWithDelay() {

        // show goody won animation
        // intent to wins selected screen after animation
        Handler han = new Handler();
        han.postDelayed(new Runnable() {

            @Override
            public void run() {

                showAnimatedPopup(new AnimatedPopupDescription(
                        AnimatedPopupType.GOODY_WON));

                goToGoodyScreenWithDelay();

            }
        }, 2300);
    }

    private void showBuyNowPopupWithDelay() {

        Handler han = new Handler();
        han.postDelayed(new Runnable() {

            @Override
            public void run() {

                // show hidden popup view with blurred background
                showBuyNowPopup();
            }

        }, 1300);
    }

    private void showBuyNowPopup() {

        Runnable onBackgroundBluredRunnable = new Runnable() {

            @Override
            public void run() {

                initBuyNowPopup();

            }
        };

        // initBuyNowPopup runs as the completion runnable of this BlurBehind call, so the popup is
        // only shown once that call reports back.
        BlurBehind.getInstance(true).execute(this,
                onBackgroundBluredRunnable, false);
    }

    BuyNowPopupView buyNowPopupView;

    private void initBuyNowPopup() {

        buyNowPopupView = (BuyNowPopupView) findViewById(R.id.scratch_by_buyNow);
        buyNowPopupView.setVisibility(View.VISIBLE);
        buyNowPopupView.setScratchDetails(scratchDetails);
        buyNowPopupView.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                adjustEventTrack(AdjustTokens.LOSE_BUY_POPUP_CANCEL_CLICK);

                onBackPressed();

            }
        });
        buyNowPopupView.setOnRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                adjustEventTrack(AdjustTokens.LOSE_BUY_POPUP_LINK_CLICK);

                // open the shopping-link intent
                if (scratchDetails.getBuyNowFacebookId() != null) {

                    openFacebookPageAndClose();

                } else {

                    openWebsiteAndClose();
                }
            }
        });
    }

    private void openFacebookPageAndClose() {

        openFacebookPage(scratchDetails.getBuyNowFacebookId());

        closeActivitySlideOutRight();
    }

    private void openWebsiteAndClose() {

        Intent websiteIntent = new Intent(this, WebsiteInApp.class);

        WebsiteInAppDescription desc = new WebsiteInAppDescription();
        desc.setFooterSelected(FooterSelected.RALDENO);
        desc.setUrl(scratchDetails.getShopLink());
        desc.setLoseBuyPopup(true);

        // The description travels as JSON under KEY_WEBSITE; the lose-buy flag marks the page as
        // opened from this popup.
        Gson gson = new Gson();
        String json = gson.toJson(desc);

        websiteIntent.putExtra(WebsiteInApp.KEY_WEBSITE, json);

        openActivitySlideInFromRight(websiteIntent, true);

    }

    private void goToGoodyScreenWithDelay() {

        Handler han = new Handler();
        han.postDelayed(new Runnable() {

            @Override
            public void run() {

                Intent winIntent = new Intent(ScratchActivity.this,
                        WinSelected.class);

                // The win id comes from the loaded details, so this path needs a successful fetch
                // first.
                winIntent.putExtra(WinSelected.KEY_WIN_ID,
                        scratchDetails.getWinId());

                openActivitySlideInFromRight(winIntent, true);

            }
        }, 1300);
    }

    private void finishWithDelay() {

        // finish activity
        Handler han = new Handler();
        han.postDelayed(new Runnable() {

            @Override
            public void run() {

                onBackPressed();
            }
        }, 1300);
    }

    /**
     * @return true if we initialized a new attempt to load scratching details.
     *         false if we reached the desired number of retries
     */
    private boolean retry() {

        // Worked example: the first failure makes retryCount 1 and refetches after 400 ms, and the
        // second makes it 2 and waits 800 ms. The third makes it 3 and returns false, so at most
        // three requests are made.
        retryCount++;

        if (retryCount < 3) {

            Handler han = new Handler();
            han.postDelayed(new Runnable() {

                @Override
                public void run() {

                    loadScratchingDetails();
                }
            }, retryCount * 400);

            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        closeActivitySlideOutRight();
    }

    private void loadUI() {
        // Registers this activity for popup button callbacks, so cancelling a popup closes the
        // activity through onPopupCancel.
        mActionButtonClickListener = this;
        scratchView = (ScratchView) findViewById(R.id.scratch_nsw_scratch);
    }

    @Override
    public void onPopupCancel(PopupExtraInfo popupExtraInfo) {
        onBackPressed();
    }

    @Override
    public void onPopupConfirm(PopupExtraInfo popupExtraInfo) {
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Exceptions from the logging are caught, so they cannot interrupt onPause.
        try {
            Ticket t = raldenoApplication.getTicketSelected();

            // Logs whole seconds since the details loaded: 12,345 ms gives 12. scratchOpened is
            // not reset, so each pause logs the time from the same start.
            if(t != null && scratchOpened > 0){
                int scratchingDuration = (int) ((System.currentTimeMillis() - scratchOpened) / 1000);
                KpiHelper.getmInstance().logTicketScratch(t.getCampaignId(), scratchingDuration);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
