/*
 * Shows the details of one campaign ticket and starts the scratch flow or a matching popup when
 * the main button is pressed. onCreate reads an optional campaign id from the intent, wires the
 * views and builds the ticket service, then starts loading. With no id it asks for details of the
 * ticket held by the application object. With an id it first fetches the ticket list for that
 * campaign and then its details. Once details arrive, loadData fills the views and changeButton
 * styles the button by ticket type. Popup confirm and cancel choices either close the screen with
 * a result code or start a follow-up action.
 */
package com.raldeno.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.TicketService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.LinkType;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.enums.TicketType;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.fragments.PopupFragment;
import com.raldeno.android.helpers.DateHelper;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.PermissionHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.PopupDescription;
import com.raldeno.android.models.PopupExtraInfo;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.models.TicketDetails;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.WebsiteInAppDescription;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.CompanyInfoView;
import com.raldeno.android.views.FbShareButton;
import com.raldeno.android.views.MultipleImageView;
import com.raldeno.android.views.PrizeView;
import com.raldeno.android.views.RefreshView;
import com.raldeno.android.views.TermsView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for popup buttons and for runtime permission results, so both popup choices
 * and the storage permission answer come back into this activity.
 */
public class RaldenoSelected extends SelectedBaseActivity implements PopupFragment.OnActionButtonClick,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra key whose long value is the campaign id; the value is read into campaignId.
     */
    public static final String KEY_TICKET_ID = "key_campaing_id_selected";

    RefreshView refreshView;
    ScrollView scrollBody;
    FbShareButton facebookShare;
    MultipleImageView multipleImageView;
    RelativeLayout buttons;
    RelativeLayout mainButton;
    HeaderFragment header;
    Ticket ticketSelected;
    TicketDetails ticketDetails;

    private TextView nutCost;
    private TextView buttonText;
    private ImageView buttonIcon;
    /**
     * Stays null when the intent has no such extra, which sends nextStep down the details-only
     * path.
     */
    private Long campaignId = null;

    /**
     * Counts failed detail requests; it is sent with each request as a string, drives the backoff
     * in retry, and is reset to 0 on success.
     */
    int getTicketDetailsRetryCount;
    private int loadTicketRetryCount;

    private TicketService ticketService;

    /**
     * Set when the campaign lookup returned no tickets, so that back closes the screen instead of
     * only hiding the popup.
     */
    private boolean popupError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_raldeno_selected);

        adjustEventTrack(AdjustTokens.CLICK_ON_CHANNEL_TICKET);
        // Extras are read before nextStep, because campaignId decides which request runs first.
        checkExtras();

        // Starts at 0 so the first detail request reports no retries and retry allows two more
        // attempts.
        getTicketDetailsRetryCount = 0;

        // May be replaced in loadTicket when a campaign id was passed in the intent.
        ticketSelected = raldenoApplication.getTicketSelected();
        // loadUI must run before nextStep because it creates ticketService, which both request
        // paths use.
        loadUI();
        nextStep();
    }

    /**
     * Chooses the first request: campaignId of null or 0 goes straight to loadTicketDetails for
     * the application's ticket, while any other value first runs loadTicket to find the ticket for
     * that campaign.
     */
    private void nextStep() {

        if (campaignId == null || campaignId == 0) {
            LogHelper.printInfoMsg("details");
            loadTicketDetails();
        } else {
            LogHelper.printInfoMsg("tickets");
            loadTicket();
        }
    }

    /**
     * Asks for tickets filtered by campaignId with the default filter type, sending the user
     * token, screen size, location, country code and time zone. Unlike the detail request, a
     * failure here is not retried.
     */
    private void loadTicket() {

        ticketService.getTickets(
                user.getToken(),
                user.getUserId(),
                displaySize.getHeight(),
                displaySize.getWidth(),
                mLastLocation.getLatitude(),
                mLastLocation.getLongitude(),
                raldenoApplication.getCc(),
                tz,
                campaignId,
                TicketFilterType.DEFAULT,
                loadTicketRetryCount + "",
                new Callback<List<Ticket>>() {
                    @Override
                    public void success(List<Ticket> tickets, Response response) {

                        // An empty list means the campaign has no ticket for this user; popupError
                        // is set before linkNotAvailable so back leaves the screen.
                        if (tickets.size() == 0) {
                            refreshView.hide();
                            popupError = true;
                            linkNotAvailable();
                        } else {
                            // Only the first ticket of the list is used; its campaign id keys the
                            // detail request that follows.
                            ticketSelected = tickets.get(0);
                            loadTicketDetails();
                        }
                    }

                    // Passes the HTTP status to showApiError, or 0 when the error carries no
                    // response, such as a network failure.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        refreshView.hide();
                        showApiError(retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : 0);
                    }
                }
        );
    }

    /**
     * Only sets campaignId when the key is present, so an intent without extras keeps the null
     * default.
     */
    private void checkExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey(KEY_TICKET_ID)) {
                campaignId = extras.getLong(KEY_TICKET_ID);
            }
        }
    }

    private void loadUI() {
        // Registers this activity as the popup button listener used by the base class.
        mActionButtonClickListener = this;

        mainButton = (RelativeLayout) findViewById(R.id.raldenoSelected_rl_mainButton);
        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.raldenoSelected_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        scrollBody = (ScrollView) findViewById(R.id.raldenoSelected_sw_body);
        refreshView = (RefreshView) findViewById(R.id.raldenoSelected_rw_refreshIndicator);
        // The refresh indicator stays visible until the first image view reports it is ready in
        // loadData, or until a request fails.
        refreshView.show();

        // Scratching needs WRITE_EXTERNAL_STORAGE: if it is granted the scratch starts at once, if
        // a rationale is due a popup explains it, and otherwise the system request is made.
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                int result = PermissionHelper.checkRuntimePermission(RaldenoSelected.this, permission);

                if (result == PermissionHelper.PERMISSION_GRANTED) {
                    scratchEventTrackAndBeginScratch();
                } else if (result == PermissionHelper.PERMISSION_REQUEST_RATIONALE) {

                    // Keeps only the text after the last dot, so
                    // android.permission.WRITE_EXTERNAL_STORAGE becomes WRITE_EXTERNAL_STORAGE in
                    // the popup text.
                    String permissionName = permission.substring(permission.lastIndexOf(".") + 1);

                    showRaldenoPermissionPopup(getResources().getString(R.string.permissionDetailsPopupTitle), getResources()
                            .getString(R.string.runtimePermissionDialogText) + permissionName);
                } else {
                    // Request code 103 must match the check in onRequestPermissionsResult so that
                    // a grant resumes the scratch.
                    PermissionHelper.requestPermission(103, permission, RaldenoSelected.this);
                }
            }
        });

        ticketService = ServiceBuilder.getTicketService(raldenoApplication.getMetaDataRaldeno());
    }

    /**
     * Records the daily and total scratch events before scratch decides which screen or popup to
     * show, so both are logged even when the ticket turns out locked.
     */
    private void scratchEventTrackAndBeginScratch() {
        checkDailyScratch();
        adjustEventTrack(AdjustTokens.SCRATCH_TOTAL);
        scratch();
    }

    /**
     * Only a grant for request 103 continues the scratch; a denial or an empty result array does
     * nothing, leaving the user on this screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 103) {

            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                scratchEventTrackAndBeginScratch();
            }
        }
    }

    /**
     * Sends the SCRATCH event at most once per calendar date, keeping the last date under the
     * preference key date_scratch.
     */
    private void checkDailyScratch() {

        String todayDate = getTodaysDate();
        String oldDate = HelperSharedPreferences.getSharedPreferencesString(this, "date_scratch", "");
        // No stored date means the event has never been sent on this device, so it is sent and
        // today's date is saved.
        if (oldDate.equals("")) {
            adjustEventTrack(AdjustTokens.SCRATCH);
            HelperSharedPreferences.putSharedPreferencesString(this, "date_scratch", todayDate);
        } else {
            // A stored date is only replaced when DateHelper reports a change, so a second press
            // on the same day sends no SCRATCH event.
            if (DateHelper.isDateChanged(oldDate, todayDate)) {
                adjustEventTrack(AdjustTokens.SCRATCH);
                HelperSharedPreferences.putSharedPreferencesString(this, "date_scratch", todayDate);
            }
        }
    }

    /**
     * Requests details for ticketSelected's campaign with the user, screen, location, country,
     * time zone, language and current retry count. Success stores the result and calls loadData;
     * failure goes through retry before any error is shown.
     */
    private void loadTicketDetails() {

        // Publishes the current ticket to the application object before the request, so the stored
        // ticket matches one loaded from the campaign list.
        raldenoApplication.setTicketSelected(ticketSelected);

        ticketService.getTicketDetails(
                user.getToken(),
                user.getUserId(),
                ticketSelected.getCampaignId(),
                displaySize.getHeight(),
                displaySize.getWidth(),
                mLastLocation.getLatitude(),
                mLastLocation.getLongitude(),
                raldenoApplication.getCc(),
                tz,
                lang,
                getTicketDetailsRetryCount + "",
                new Callback<TicketDetails>() {
                    @Override
                    public void success(TicketDetails ticketDetails, Response response) {

                        // Resetting here means a later reload starts with a full set of attempts.
                        RaldenoSelected.this.getTicketDetailsRetryCount = 0;
                        RaldenoSelected.this.ticketDetails = ticketDetails;

                        loadData();
                    }

                    // Both branches try retry first; only once it declines is a popup shown.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (retrofitError != null && retrofitError.getResponse() != null) {
                            if (!retry()) {
                                // After retries run out, status 489 shows the no-ticket-left
                                // popup, while every other status goes to the generic API error.
                                if (retrofitError.getResponse().getStatus() == 489) {
                                    showNoMoreTicketPopup();
                                } else {
                                    showApiError(retrofitError.getResponse().getStatus());
                                }
                            }
                        } else {
                            // No response, such as a network failure, is reported as status 0 once
                            // retries are used up.
                            if (!retry()) {
                                showApiError(0);
                            }
                        }
                    }
                }
        );
    }

    private void showNoMoreTicketPopup() {
        showPopup(PopupDescriptionFactory.getErrorPopupDescription(this, PopupErrorType.ERROR_TYPE_NO_TICKET_LEFT, null));
    }

    /**
     * Increments the count, then schedules another detail request only while the count is below 3,
     * with a delay of count times 400 ms. Example: first failure gives count 1 and a retry after
     * 400 ms, second gives count 2 and 800 ms, third gives count 3 and returns false so the caller
     * shows an error.
     */
    private boolean retry() {
        LogHelper.printInfoMsg("Load ticket details, retry count -> " + getTicketDetailsRetryCount);
        getTicketDetailsRetryCount++;
        boolean retried = false;
        if (getTicketDetailsRetryCount < 3) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTicketDetails();
                }
            }, getTicketDetailsRetryCount * 400);
            retried = true;
        }
        return retried;
    }

    /**
     * Dispatches on ticket type: STANDARD and both UNLOCKED types open ScratchActivity when the
     * details say scratchable and show the nuts-plus popup otherwise, each locked or finished type
     * shows its own popup, and any other type falls back to nuts-plus.
     */
    private void scratch() {

        TicketType ticketType = ticketSelected.getTicketType();

        if (ticketType.equals(TicketType.STANDARD)
                || ticketType.equals(TicketType.UNLOCKED_FYBER) || ticketType.equals(TicketType.UNLOCKED_INVITE)) {
            if (ticketDetails.isScratchable()) {
                checkNutsOverlay();

                Intent scratchIntent = new Intent(this, ScratchActivity.class);
                openActivitySlideInFromRight(scratchIntent, true);
            } else {
                showNutsPlusPopup();
            }
        } else {
            if (ticketType.equals(TicketType.LOCKED_FYBER)) {
                showFyberPopup();
            } else if (ticketType.equals(TicketType.LOCKED_INVITE)) {
                showInvitePopup();
            } else if (ticketType.equals(TicketType.SCRATCHED_OUT)) {
                showFinishedPopup();
            } else if (ticketType.equals(TicketType.LOCKED_TIMER)) {
                showLockedTimerPopup();
            } else if (ticketType.equals(TicketType.NOT_ENOUGH_NUTS)) {
                // Shows how many nuts are missing, for example 30 required with 12 in the header
                // gives 18.
                int desiredNuts = ticketSelected.getNutsRequired() - header.getNutsCount();
                showNotEnoughNutsPopup(desiredNuts);
            } else {
                showNutsPlusPopup();
            }
        }
    }

    /**
     * Stores the nut balance expected after this scratch in the application object and sets the
     * nuts overlay flag for registered users who will be left with 10 or fewer.
     */
    private void checkNutsOverlay() {

        // Example: 25 nuts held and 15 required gives 10, which sets the overlay for a registered
        // user; 26 held would give 11 and leave it unset.
        int newNutsCount = UserHelper.getNutsCount(this) - ticketDetails.getNutsRequired();
        raldenoApplication.setNewNutsCount(newNutsCount);

        boolean isUserRegistered = !raldenoApplication.getUserProfile().isAnonymous();
        if (newNutsCount <= 10 && isUserRegistered) {
            UserHelper.setNutsOverlayFlagValue(this, true);
            raldenoApplication.setShowNutsOverlay(true);
        }
    }

    /**
     * Opens the login/signup screen in the NUSS_PLUS_LOCKED mode through blurBehind.
     */
    private void showLoginOverlay() {
        Intent intent = new Intent(RaldenoSelected.this, BlurredActivity.class);
        intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode());
        blurBehind(intent);
    }

    /**
     * Picks the anonymous variant of the popup only when a user profile exists and says anonymous;
     * a missing profile is treated as registered.
     */
    private void showNotEnoughNutsPopup(int desiredNuts) {

        boolean isAnonymous = false;

        if (raldenoApplication.getUserProfile() != null) {
            isAnonymous = raldenoApplication.getUserProfile().isAnonymous();
        }

        PopupDescription popupDescription;
        if (isAnonymous) {
            popupDescription = PopupDescriptionFactory.getNutsPopupDescription(this, PopupType.NOT_ENOUGH_NUTS_ANONYMOUS, desiredNuts);
        } else {
            popupDescription = PopupDescriptionFactory.getNutsPopupDescription(this, PopupType.NOT_ENOUGH_NUTS, desiredNuts);
        }

        showPopup(popupDescription);
    }

    private void showNutsPlusPopup() {
        showPopup(PopupDescriptionFactory.getErrorPopupDescription(this, PopupErrorType.ERROR_TYPE_NUTS_PLUS, null));
    }

    private void showLockedTimerPopup() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.TICKET_AVAILABLE));
    }

    private void showFinishedPopup() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.SCRATCHED_OUT));
    }

    private void showFyberPopup() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.FYBER_UNLOCK));
    }

    private void showInvitePopup() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.INVITE_UNLOCK));
    }

    /**
     * Runs only after details arrive, because every view set up here is filled from ticketDetails.
     * The body stays hidden while the images load.
     */
    private void loadData() {

        multipleImageView = (MultipleImageView) findViewById(R.id.raldenoSelected_miw_productImages);
        PrizeView prizes = (PrizeView) findViewById(R.id.raldenoSelected_pw_prizes);
        prizes.setPrizes(ticketDetails.getPrizes());
        TypefaceHelper typefaceHelper = new TypefaceHelper(this);
        buttons = (RelativeLayout) findViewById(R.id.raldenoSelected_rl_buttons);
        TermsView terms = (TermsView) findViewById(R.id.raldenoSelected_tw_terms);
        nutCost = (TextView) findViewById(R.id.raldenoSelected_tw_nutsCount);
        buttonText = (TextView) findViewById(R.id.raldenoSelected_tw_buttonText);
        buttonIcon = (ImageView) findViewById(R.id.raldenoSelected_iw_buttonIcon);
        facebookShare = (FbShareButton) findViewById(R.id.raldenoSelected_fb_facebookShare);
        final CompanyInfoView companyInfoView = (CompanyInfoView) findViewById(R.id.raldenoSelected_ci_companyInfo);

        terms.setTicketDetails(ticketDetails);
        companyInfoView.setCompanyInfo(ticketDetails, ticketSelected.getCompanyImage(), ticketSelected.getCampaignId());
        companyInfoView.setOpenInAppWebsite(new CompanyInfoView.OpenInAppWebsiteListener() {
            @Override
            public void openWebsite(String link) {
                showWebsite(link);
            }
        });

        typefaceHelper.setVariableBlack(buttonText);
        typefaceHelper.setVariableBlack(nutCost);

        // changeButton needs buttonText, buttonIcon and nutCost, so it must run after they are
        // looked up above.
        changeButton();

        facebookShare.setButtonState(ticketDetails.isShared());
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For a ticket not yet shared, the base class's share-in-progress flag and shareId
                // are set before sharing; an already shared ticket is shared again without them.
                if (ticketDetails.isShared()) {
                    shareTicket(ticketDetails.getShareUrl(), ticketSelected.getCampaignId());
                } else {
                    ticketShareInProgress = true;
                    shareId = ticketSelected.getCampaignId();
                    shareTicket(ticketDetails.getShareUrl(), shareId);
                }
            }
        });

        typefaceHelper.close();

        // The listener is set before setImages so the ready callback is not missed; it shows the
        // body and hides the indicator.
        multipleImageView.setMultipleImageViewHeightListener(new MultipleImageView.MultipleImageViewHeightListener() {
            @Override
            public void multipleImageViewReady() {
                scrollBody.setVisibility(View.VISIBLE);
                refreshView.hide();
            }
        });

        multipleImageView.setImages(ticketDetails.getCampaignImages(), DisplayHelper.getDisplaySize(this));

        // Hidden until the image view reports ready, so the page never shows with unsized images.
        scrollBody.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the ticket as shared in the loaded details and switches the share button to its shared
     * state.
     */
    @Override
    protected void afterShare() {
        super.afterShare();
        ticketDetails.setShared(true);
        facebookShare.setButtonState(true);
    }

    /**
     * Opens a link from the company info view in the in-app browser, passing its settings as a
     * JSON string built with Gson under WebsiteInApp.KEY_WEBSITE.
     */
    private void showWebsite(String link) {

        WebsiteInAppDescription websiteInAppDescription = new WebsiteInAppDescription();
        websiteInAppDescription.setFooterSelected(FooterSelected.RALDENO);
        websiteInAppDescription.setFooterVisible(true);
        websiteInAppDescription.setTitle(getString(R.string.raldenoTitle));
        websiteInAppDescription.setUrl(link);

        Intent intent = new Intent(this, WebsiteInApp.class);
        intent.putExtra(WebsiteInApp.KEY_WEBSITE, new Gson().toJson(websiteInAppDescription));
        openActivitySlideInFromRight(intent, false);
    }

    /**
     * Sets the main button's colour, icon, label and nut cost from the ticket type. STANDARD only
     * gets its own branch when the details say scratchable; a STANDARD ticket that is not
     * scratchable falls to the last branch and gets the purple button with the nut cost.
     */
    private void changeButton() {
        if (ticketSelected.getTicketType().equals(TicketType.STANDARD) && ticketDetails.isScratchable()) {

            buttonText.setText(getResources().getString(R.string.scratch));
            buttonIcon.setImageResource(R.drawable.icon_nuts_minus_selected_btn);

            // A free ticket with 0 nuts required gets the purple background and a plain nut icon
            // showing 0; any other cost gets green.
            if (ticketSelected.getNutsRequired() == 0) {
                buttonIcon.setImageResource(R.drawable.icon_nut_selected_btn);
                mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_purple);
                nutCost.setText("0");
            } else {
                mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_green);
                nutCost.setText("" + ticketSelected.getNutsRequired());
            }

        } else if (ticketSelected.getTicketType().equals(TicketType.LOCKED_FYBER)) {

            mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_yellow);
            nutCost.setText(" ");
            nutCost.setVisibility(View.GONE);

            buttonText.setText(getResources().getString(R.string.locked));
            buttonIcon.setImageResource(R.drawable.icon_locked_small);

        } else if (ticketSelected.getTicketType().equals(TicketType.LOCKED_INVITE)) {

            buttonIcon.setImageResource(R.drawable.icon_locked);
            mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_orange);
            nutCost.setVisibility(View.GONE);

            buttonText.setText(getResources().getString(R.string.locked));
            nutCost.setText(" ");

        } else if (ticketSelected.getTicketType().equals(TicketType.LOCKED_TIMER)) {

            String textInfo;

            // The literal TOMORROW from the server selects the tomorrow text; any other value is
            // put into the availableIn format string as it is.
            if (ticketSelected.getRemainingTime().equals("TOMORROW")) {
                textInfo = getResources().getString(R.string.tomorrow);
            } else {
                textInfo = String.format(getResources().getString(R.string.availableIn), ticketSelected.getRemainingTime());
            }

            buttonText.setText(textInfo);
            nutCost.setVisibility(View.GONE);

            mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_blue);
            buttonIcon.setImageResource(R.drawable.icon_clock_locked);
            buttonIcon.setVisibility(View.VISIBLE);

        } else if (ticketSelected.getTicketType().equals(TicketType.SCRATCHED_OUT)) {

            buttonText.setText(getResources().getString(R.string.scratchedoutButtonText));
            nutCost.setText("");

            mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_red);
            facebookShare.setVisibility(View.GONE);
            buttonIcon.setImageResource(R.drawable.icon_winner_selected_btn);

        } else if (ticketSelected.getTicketType().equals(TicketType.NOT_ENOUGH_NUTS)) {

            buttonIcon.setImageResource(R.drawable.icon_not_enough_nuts_mid);

            mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_purple);
            nutCost.setVisibility(View.GONE);
            buttonText.setText(getResources().getString(R.string.notEnoughNuts));
            nutCost.setText(" ");

        } else {

            // UNLOCKED_FYBER and UNLOCKED_INVITE get green; any remaining type gets purple, with
            // the scratch label and cost in both cases.
            if (TicketType.UNLOCKED_FYBER.equals(ticketSelected.getTicketType()) ||
                    TicketType.UNLOCKED_INVITE.equals(ticketSelected.getTicketType())) {

                mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_green);
            } else {
                mainButton.setBackgroundResource(R.drawable.selector_custom_rublysselected_btn_purple);
            }

            buttonText.setText(getResources().getString(R.string.scratch));
            buttonIcon.setImageResource(R.drawable.icon_nuts_minus);
            nutCost.setText("" + ticketSelected.getNutsRequired());
        }
    }

    @Override
    public void onBackPressed() {
        // A visible popup is only dismissed when it is not the no-ticket error; in that case, or
        // with no popup, the screen closes.
        if (popupVisible && !popupError) {
            hidePopup();
        } else {
            closeActivitySlideOutRight();
        }
    }

    @Override
    public void onPopupCancel(PopupExtraInfo popupExtraInfo) {
        onBackPressed();
    }

    /**
     * The popup is hidden first, then the action depends on its type: INVITE_UNLOCK creates an
     * unlock link for registered users, and the other handled types close the screen with a result
     * code. Any type not listed only hides the popup.
     */
    @Override
    public void onPopupConfirm(PopupExtraInfo popupExtraInfo) {
        hidePopup();

        final PopupType popupType = popupExtraInfo.getPopupType();

        if (popupType.equals(PopupType.INVITE_UNLOCK)) {
            UserProfile userProfile = raldenoApplication.getUserProfile();
            if (userProfile != null && !userProfile.isAnonymous()) {
                createBranchLinkWithIds(user.getUserId(), ticketSelected.getCampaignId(),
                        ticketSelected.getCampaignHeadline(), LinkType.UNLOCK_LINK);
            } else {

                // Anonymous users, or a missing profile, get the login overlay 300 ms after the
                // popup is hidden.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showLoginOverlay();
                    }
                }, 300);
            }
        } else if (popupType.equals(PopupType.SCRATCHED_OUT)) {
            goBackAndShowWinnersChannel();
        } else if(popupType.equals(PopupType.ERROR) || popupType.equals(PopupType.NOT_ENOUGH_NUTS)){
            goBackAndShowNutsPlusChannel();
        } else if (popupType.equals(PopupType.NOT_ENOUGH_NUTS_ANONYMOUS)) {
            goBackAndShowLoginScreen();
        }
    }

    /**
     * Each goBack method sets a MainScreen result code before closing, so the caller can open the
     * login screen, the winners channel or the nuts-plus channel.
     */
    private void goBackAndShowLoginScreen() {
        setResult(MainScreen.REQUEST_CODE_NUTS_PLUS_ANONYMOUS);
        closeActivitySlideOutRight();
    }

    private void goBackAndShowWinnersChannel(){
        setResult(MainScreen.REQUEST_CODE_FINISHED);
        closeActivitySlideOutRight();
    }

    private void goBackAndShowNutsPlusChannel(){
        setResult(MainScreen.REQUEST_CODE_NUTS_PLUS);
        closeActivitySlideOutRight();
    }

    /**
     * Logs a campaign open on each resume; guarded because ticketSelected can be null until a
     * ticket is loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (ticketSelected != null) {
            KpiHelper.getmInstance().logCampaignOpen(ticketSelected.getCampaignId());
        }
    }

    /**
     * Logs the matching close on each pause, so open and close events pair up for each time the
     * screen is visible.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (ticketSelected != null) {
            KpiHelper.getmInstance().logCampaignClosed(ticketSelected.getCampaignId());
        }
    }
}
