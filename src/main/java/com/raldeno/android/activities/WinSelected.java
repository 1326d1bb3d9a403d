/*
 * Shows one won goodie: it finds the win to display, fetches its details from the wins service,
 * fills the detail views, and runs the redeem flows through popups and service calls. When the
 * launch extras carry an id, loadWin first fetches that single running win and stores it as the
 * application's selected win. Without an id, the selected win already held by the application is
 * used; loadWinDetails always reads the win from there. Each detail response is routed by the
 * refresh and refreshEanAndImage flags: a plain load builds the whole screen in loadData, while
 * later reloads only update the redeem-related views. Redeeming starts from the redeem button and
 * branches on the win's redeem type and status, then continues in onPopupConfirm as the user
 * answers each popup, with redeemProcessStarted ignoring further button taps while a flow is open.
 */
package com.raldeno.android.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.ButtonType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.LinkType;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.enums.OverlayType;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.enums.RedeemType;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.enums.WinStatus;
import com.raldeno.android.fragments.HeaderFragment;
import com.raldeno.android.fragments.OverlayTutorialFragment;
import com.raldeno.android.fragments.PopupFragment;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.IntentHelper;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.PermissionHelper;
import com.raldeno.android.helpers.TextHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.BasicBodyRequest;
import com.raldeno.android.models.EmailCheckRequest;
import com.raldeno.android.models.FullScreenMapDescription;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.NutsAwarded;
import com.raldeno.android.models.OverlayDescription;
import com.raldeno.android.models.PopupExtraInfo;
import com.raldeno.android.models.ShipRedeemRequest;
import com.raldeno.android.models.User;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.models.WebsiteInAppDescription;
import com.raldeno.android.models.Win;
import com.raldeno.android.models.WinDetails;
import com.raldeno.android.models.WinRedeemBody;
import com.raldeno.android.models.kpi.KpiType;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.CompanyInfoView;
import com.raldeno.android.views.FbShareButton;
import com.raldeno.android.views.MultipleImageView;
import com.raldeno.android.views.RedeemButton;
import com.raldeno.android.views.RedeemInfoView;
import com.raldeno.android.views.RedeemUntilView;
import com.raldeno.android.views.RefreshView;
import com.raldeno.android.views.TermsView;
import com.raldeno.android.views.ViewCompanyButton;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the popup button callbacks, so confirm and cancel presses on PopupFragment arrive in
 * onPopupConfirm and onPopupCancel. Also receives the camera permission answer for the cashback
 * flow.
 */
public class WinSelected extends SelectedBaseActivity implements PopupFragment.OnActionButtonClick, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Extra that carries a win id from a notification. It is checked after KEY_WIN_ID, so when
     * both are present this id is used and fromNotifications ends up true.
     */
    public static final String KEY_WIN_ID_NOTIFICATION = "key_win_id_selected_notification";
    /**
     * Only the presence of this key is checked; its value is never read. Its presence switches the
     * header colour and the refresh background to the favourite style.
     */
    public static final String KEY_FAVORITE_GOODIE = "key_favorite_goodie";
    public static final String KEY_WIN_ID = "key_win_id_selected";
    public final static int KEY_FAVORITE_GOODY = 1;
    WinsService winsService;
    /**
     * Passed unchanged with each getWinDetails request; this class only reads it.
     */
    boolean firstCall = false;
    /**
     * Non-null only when an id came in the extras. nextStep uses this to choose between fetching
     * the win first and using the application's selected win directly.
     */
    Long winId;
    Win winSelected;
    WinDetails mWinDetails;
    /**
     * Sent as text with getWins, so a count of 0 goes out as "0".
     */
    int getWinRetryCount;
    /**
     * Counts consecutive getWinDetails failures. It is reset to 0 on success, so the retry budget
     * in retry() applies to each load separately.
     */
    private int getWinDetailsRetryCount;
    private HeaderFragment header;
    /**
     * When true, the next details response only refreshes the redeem views instead of rebuilding
     * the screen. The success handler clears it.
     */
    private boolean refresh = false;
    RelativeLayout holder;
    private ScrollView scrollBody;
    private RefreshView refreshView;
    RedeemButton redeemButton;
    private RedeemType redeemType;
    /**
     * Set while a redeem flow is open, and the redeem button ignores taps while it is true.
     * Popups, callbacks and a fresh loadData clear it again.
     */
    boolean redeemProcessStarted;
    /**
     * Holds the email typed into the FB_WON_GOODY popup. Redeem bodies use it only when the
     * profile email is null or empty. Being non-null also triggers a profile reload after a code,
     * EAN or link redeem. It is cleared when the email check fails.
     */
    String email = null;
    /**
     * Set when the requested win is not found. From then on onBackPressed no longer closes a
     * visible popup; it falls through to the tutorial overlay or to closing the screen.
     */
    private boolean popupError = false;
    /**
     * Last award returned by a redeem call. nutsAwardPopup shows it only when its redeem award is
     * above zero.
     */
    private NutsAwarded showAward = null;
    OverlayTutorialFragment overlayFavoriteTutorial;
    private boolean isOverlayFavoriteTutorialVisible;
    /**
     * Set after a successful EAN or image redeem. The next details response then updates the views
     * and opens the timed redeem popup through redeemImage.
     */
    private boolean refreshEanAndImage;
    private PopupExtraInfo popupExtraInfo;
    private boolean fromNotifications;
    /**
     * Set when the PIN-accepted popup replaces the PIN entry, so leaving with back still shows the
     * award. Any call to nutsAwardPopup clears it.
     */
    private boolean booleanShowAwardOnBackPressed = false;
    /**
     * Local copy of the win's favourite state. It is reloaded from the win on every details load
     * and flipped by the favourite button.
     */
    private boolean isFavorite;
    private FooterSelected footerSelected;
    ViewCompanyButton gift;
    FbShareButton facebookShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win_selected);
        // Extras must be read before loadUI, because loadUI colours the header and the refresh
        // indicator from footerSelected.
        checkExtras();
        getWinDetailsRetryCount = 0;
        loadUI();
        refreshEanAndImage = false;
        nextStep();
        // Relies on winId, which checkExtras has already set, so the tutorial is offered only for
        // wins opened by id.
        checkFavoriteOverlay();
    }

    /**
     * Shows the favourite tutorial only to non-anonymous users whose flag is still set, from the
     * second session on, and only when a win id was given. For example, a session count of 1 skips
     * it and 2 shows it. The flag is cleared immediately, before the 2-second delay, and
     * addFavoriteOverlay sets it back to true if adding the fragment throws, so the tutorial can
     * appear on a later open.
     */
    private void checkFavoriteOverlay() {
        UserProfile userProfile = raldenoApplication.getUserProfile();
        if (!userProfile.isAnonymous()) {
            if (UserHelper.showFavoriteOverlay(this)) {
                if (UserHelper.getUserSessionCount(this) > 1 && winId != null) {
                    UserHelper.setFavoriteOverlayFlag(this, false);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFavoriteOverlay();
                        }
                    }, 2000);
                }
            }
        }
    }

    private void showFavoriteOverlay() {
        Runnable filterOverlayRunnable = new Runnable() {

            @Override
            public void run() {
                addFavoriteOverlay();
            }
        };
        // addFavoriteOverlay is not called directly; it runs as the runnable handed to BlurBehind.
        BlurBehind.getInstance(false).execute(this, filterOverlayRunnable, true);
    }

    /**
     * Adds the tutorial into the dedicated overlay layout, with a top margin equal to the header
     * height. The fragment is pushed onto the back stack.
     */
    private void addFavoriteOverlay() {
        try {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.winSelected_rl_favoriteOverlay);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            int topMargin = header.getHeaderHeight();
            OverlayDescription overlayDescription = new OverlayDescription();
            overlayDescription.setTopMargin(topMargin);
            overlayDescription.setOverlayType(OverlayType.FAVORITE);
            // The visible flag is set before the fragment exists, so onBackPressed can remove the
            // tutorial. The hide listener clears the flag again when the tutorial goes away on its
            // own.
            isOverlayFavoriteTutorialVisible = true;
            overlayFavoriteTutorial = OverlayTutorialFragment.newInstance(overlayDescription);
            overlayFavoriteTutorial.setOverlayTutorialHideListener(new OverlayTutorialFragment.OverlayTutorialHideListener() {
                @Override
                public void onHide() {
                    isOverlayFavoriteTutorialVisible = false;
                }
            });
            transaction.add(relativeLayout.getId(), overlayFavoriteTutorial, "favorite_overlay");
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
            isOverlayFavoriteTutorialVisible = false;
            UserHelper.setFavoriteOverlayFlag(this, true);
        }
    }

    private void showEmailPopup() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.FB_WON_GOODY));
    }

    /**
     * A known id must first be fetched as a win. Without one, the application's selected win goes
     * straight to the details request.
     */
    private void nextStep() {
        if (winId != null) {
            loadWin();
        } else {
            loadWinDetails();
        }
    }

    /**
     * Requests running wins filtered to winId, along with display size, last location, country,
     * time zone and language. A missing location is replaced with a blank MyLocation.
     */
    private void loadWin() {
        if (mLastLocation == null)
            mLastLocation = new MyLocation();
        winsService = ServiceBuilder.getWinsService(raldenoApplication.getMetaDataRaldeno());
        winsService.getWins(user.getToken(), user.getUserId(), displaySize.getHeight(), displaySize.getWidth(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), raldenoApplication.getCc(), tz, lang, "" + getWinRetryCount, TicketFilterType.RUNNING, winId, new Callback<List<Win>>() {
            @Override
            public void success(List<Win> wins, Response response) {
                // An empty list means the win cannot be shown: the indicator is hidden, popupError
                // is set and the link-not-available path runs. Otherwise the first win becomes the
                // application's selected win, which loadWinDetails reads next.
                if (wins.size() == 0) {
                    popupError = true;
                    refreshView.hide();
                    linkNotAvailable();
                } else {
                    raldenoApplication.setWinSelected(wins.get(0));
                    loadWinDetails();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Passes the HTTP status when a response exists, and 0 when the call failed
                // without one.
                if (retrofitError != null && retrofitError.getResponse() != null)
                    showApiError(retrofitError.getResponse().getStatus());
                else
                    showApiError(0);
            }
        });
    }

    /**
     * footerSelected defaults to WINS before the extras are read, so it is never null, even
     * without extras.
     */
    private void checkExtras() {
        Bundle extras = getIntent().getExtras();
        footerSelected = FooterSelected.WINS;
        if (extras != null) {
            if (extras.containsKey(KEY_WIN_ID)) {
                winId = extras.getLong(KEY_WIN_ID);
                fromNotifications = false;
            }
            if (extras.containsKey(KEY_WIN_ID_NOTIFICATION)) {
                winId = extras.getLong(KEY_WIN_ID_NOTIFICATION);
                fromNotifications = true;
            }
            if (extras.containsKey(KEY_FAVORITE_GOODIE))
                footerSelected = FooterSelected.FAVORITE;
        }
    }

    /**
     * Reads the selected win from the application on every call, so the application must already
     * hold one. The favourite state is reset from that win each time.
     */
    private void loadWinDetails() {
        winSelected = raldenoApplication.getWinSelected();
        isFavorite = winSelected.isFavourite();
        winsService = ServiceBuilder.getWinsService(raldenoApplication.getMetaDataRaldeno());
        if (mLastLocation == null)
            mLastLocation = new MyLocation();
        winsService.getWinDetails(user.getToken(), displaySize.getHeight(), displaySize.getWidth(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), lang, firstCall, winSelected.getWinId(), "" + getWinDetailsRetryCount, new Callback<WinDetails>() {
            @Override
            public void success(WinDetails winDetails, Response response) {
                // Carries the win's redeem award onto the new details object before it replaces
                // mWinDetails.
                winDetails.setRedeemNutsAward(winSelected.getRedeemNutsAward());
                mWinDetails = winDetails;
                getWinDetailsRetryCount = 0;
                // refreshEanAndImage is checked before refresh. After an EAN or image redeem, the
                // views update and the timed popup opens. After other redeems only the views
                // update. On a first load the whole screen is built.
                if (refreshEanAndImage) {
                    refreshEanAndImage = false;
                    refreshData();
                    redeemImage();
                } else if (refresh) {
                    refresh = false;
                    refreshData();
                } else {
                    loadData();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // An error popup appears only once retry() declines. This path is used both with
                // an HTTP status and without a response, where the status is 0.
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    if (!retry())
                        showApiError(retrofitError.getResponse().getStatus());
                } else {
                    if (!retry())
                        showApiError(0);
                }
            }
        });
    }

    /**
     * Schedules another loadWinDetails with a growing delay and reports whether it did. Trace: the
     * first failure makes the count 1 and retries after 400 ms; the second makes it 2 and retries
     * after 800 ms; the third makes it 3, no retry is scheduled, and the caller shows the error.
     */
    private boolean retry() {
        getWinDetailsRetryCount++;
        if (getWinDetailsRetryCount < 3) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadWinDetails();
                }
            }, getWinDetailsRetryCount * 400);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates only the views that depend on redeem state; images, texts and listeners set up by
     * loadData stay in place. It depends on loadData having run, because refreshGifAndShareButton
     * uses gift and facebookShare, which loadData looks up.
     */
    private void refreshData() {
        RedeemUntilView redeemUntilView = (RedeemUntilView) findViewById(R.id.winSelected_ru_redeemUntil);
        redeemUntilView.setData(mWinDetails, winSelected.isExpiringSoon());

        RedeemInfoView redeemInfoView = (RedeemInfoView) findViewById(R.id.winSelected_ri_redeemInfo);
        redeemInfoView.setData(mWinDetails, winSelected.getRedeemType(), getSupportFragmentManager());

        redeemButton.setWin(mWinDetails, winSelected.getRedeemType());

        refreshGifAndShareButton();
    }

    /**
     * Builds the whole screen from mWinDetails and winSelected on the first successful details
     * response.
     */
    private void loadData() {
        // Both buttons must be looked up before refreshGifAndShareButton, which dereferences them.
        gift = (ViewCompanyButton) findViewById(R.id.winSelected_rl_gift);
        facebookShare = (FbShareButton) findViewById(R.id.winSelected_fb_share);
        refreshGifAndShareButton();

        MultipleImageView multipleImageView = (MultipleImageView) findViewById(R.id.winSelected_miw_productImages);

        TermsView terms = (TermsView) findViewById(R.id.winSelected_tw_terms);
        terms.setTicketDetails(mWinDetails);

        CompanyInfoView companyInfoView = (CompanyInfoView) findViewById(R.id.winSelected_ci_companyInfo);
        companyInfoView.setCompanyInfo(mWinDetails, winSelected.getCompanyImage(), winSelected.getWinId());
        companyInfoView.setOpenInAppWebsite(new CompanyInfoView.OpenInAppWebsiteListener() {
            @Override
            public void openWebsite(String link) {
                LogHelper.printInfoMsg("Open website");
                showWebsite(link);
            }
        });

        TextView campaignHeadline = (TextView) findViewById(R.id.winSelected_tw_headline);
        // A missing title makes the headline INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if (winSelected.getProductTitle() == null)
            campaignHeadline.setVisibility(View.INVISIBLE);
        else
            campaignHeadline.setText("" + winSelected.getProductTitle());

        RedeemUntilView redeemUntilView = (RedeemUntilView) findViewById(R.id.winSelected_ru_redeemUntil);
        redeemUntilView.setData(mWinDetails, winSelected.isExpiringSoon());

        RedeemInfoView redeemInfoView = (RedeemInfoView) findViewById(R.id.winSelected_ri_redeemInfo);
        redeemInfoView.setData(mWinDetails, winSelected.getRedeemType(), getSupportFragmentManager());

        // Cashback wins have no map, so the map is hidden and has no click listener. Other types
        // open the full-screen map on click.
        if (RedeemType.CASHBACK.equals(winSelected.getRedeemType())) {
            redeemInfoView.hideMap();
            redeemInfoView.setOnMapClickListener(null);
        } else {
            redeemInfoView.setOnMapClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogHelper.printInfoMsg("mapFull click ");
                    openFullScreenMap();
                }
            });
        }

        TextView winDescription = (TextView) findViewById(R.id.winSelected_tw_winDescription);
        winDescription.setText("" + mWinDetails.getProductDescription());

        TypefaceHelper typefaceHelper = new TypefaceHelper(this);
        typefaceHelper.setHNBold(campaignHeadline);
        typefaceHelper.setHNRegular(winDescription);
        typefaceHelper.close();

        TextHelper.linkifyTextView(winDescription);
        enableFavoriteButton();
        // Reset here so that after a fresh load the next tap on the redeem button starts a flow.
        redeemProcessStarted = false;


        redeemButton.setWin(mWinDetails, winSelected.getRedeemType());
        redeemButton.setRedeemButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.printInfoMsg("start redeem process " + redeemProcessStarted);
                if (!redeemProcessStarted) {
                    startRedeemProcess();
                }
            }
        });

        UserProfile userProfile = raldenoApplication.getUserProfile();
        // The body stays hidden behind the refresh indicator until the image view reports it is
        // ready; then the indicator hides and the body appears.
        scrollBody.setVisibility(View.INVISIBLE);
        multipleImageView.setImages(mWinDetails.getProductImages(), DisplayHelper.getDisplaySize(this));
        multipleImageView.setMultipleImageViewHeightListener(new MultipleImageView.MultipleImageViewHeightListener() {
            @Override
            public void multipleImageViewReady() {
                refreshView.hide();
                scrollBody.setVisibility(View.VISIBLE);
            }
        });

        // A profile holding a reached win id opens BlurredActivity in win-claim mode over this
        // screen.
        if (userProfile != null && userProfile.getReachedWinId() != null) {
            Intent intent = new Intent(this, BlurredActivity.class);
            intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.WIN_CLAIM_MODE.getLoginSignupMode());
            blurBehind(intent);
        }
    }

    /**
     * Sends the stores and footer colour to the map screen as one Gson JSON string extra.
     */
    private void openFullScreenMap() {
        Intent intent = new Intent(this, FullScreenMapActivity.class);
        FullScreenMapDescription fullScreenMapDescription = new FullScreenMapDescription();
        fullScreenMapDescription.setStores(mWinDetails.getStores());
        fullScreenMapDescription.setFooterSelected(footerSelected);
        intent.putExtra(FullScreenMapActivity.KEY_FULL_SCREEN_MAP_DESCRIPTION, new Gson().toJson(fullScreenMapDescription));
        openActivitySlideInFromRight(intent, false);
    }

    /**
     * Gifting is allowed only while the status is not REDEEMED, EXPIRED or PENDING. Otherwise the
     * button is disabled and its listener removed. For example, OPEN enables it and PENDING
     * disables it.
     */
    private void refreshGifAndShareButton() {

        if ((!WinStatus.REDEEMED.equals(mWinDetails.getStatus())) && (!WinStatus.EXPIRED.equals(mWinDetails.getStatus()))
                && (!WinStatus.PENDING.equals(mWinDetails.getStatus()))) {

            gift.setButtonEnabled(true, ButtonType.SELECTED_BTN);
            gift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    generateGift();
                }
            });
        } else {
            gift.setButtonEnabled(false, ButtonType.SELECTED_BTN);
            gift.setOnClickListener(null);
        }

        // The share listener is set in every state. Only for a win that is not yet shared are
        // winShareInProgress and shareId set before sharing; afterShare then marks it shared.
        facebookShare.setButtonState(mWinDetails.isShared());
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mWinDetails.isShared()) {
                    winShareInProgress = true;
                    shareId = winSelected.getWinId();
                    shareTicket(mWinDetails.getShareUrl(), shareId);
                } else {
                    shareTicket(mWinDetails.getShareUrl(), winSelected.getWinId());
                }
            }
        });
    }

    /**
     * Updates the local state without a reload: the details are marked shared and the button
     * switches to its shared state.
     */
    @Override
    protected void afterShare() {
        super.afterShare();
        mWinDetails.setShared(true);
        facebookShare.setButtonState(true);
    }

    /**
     * First step of gifting. It tracks the click and shows the GIFT popup; confirming leads to
     * getGiftToken, and cancelling tracks a separate event.
     */
    private void generateGift() {
        adjustEventTrack(AdjustTokens.CLICK_ON_MAKE_GIFT);
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.GIFT));
    }

    /**
     * Fetches a gift token for this win and turns it into a short link. On failure nothing further
     * happens.
     */
    private void getGiftToken() {
        winsService.getGiftToken(user.getUserId(), user.getToken(), winSelected.getWinId(), new Callback<String>() {
            @Override
            public void success(String token, Response response) {
                createBranchLink(token);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * Builds a Branch short link whose data carries the win id, the gift token and the GIFT_LINK
     * type. The created link is formatted into the giftText resource and shared.
     */
    protected void createBranchLink(String token) {

        Branch branch = Branch.getInstance();
        JSONObject dataToInclude = new JSONObject();
        try {
            dataToInclude.put("winId", winSelected.getWinId());
            dataToInclude.put("giftToken", token);
            dataToInclude.put("type", LinkType.GIFT_LINK);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        branch.getShortUrl(dataToInclude, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String link, BranchError branchError) {
                String text = String.format(getString(R.string.giftText), link);
                LogHelper.printInfoMsg("create branch link " + link);
                shareGiftLink(text);
            }
        });
    }

    private void shareGiftLink(String text) {
        String subject = getString(R.string.giftTitle);
        shareText(text, subject);
        // Logged with the application's selected win id, which is the win that winSelected was
        // read from.
        KpiHelper.getmInstance().logClick(KpiType.CLICK_GOODIE_GIFT, raldenoApplication.getWinSelected().getWinId());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The toggle is optimistic: the flag, the win object and the icon change at once, and then the
     * service call goes out. Its result is not used.
     */
    private void enableFavoriteButton() {
        ImageView favorite = (ImageView) findViewById(R.id.winSelected_iw_favorite);
        changeFavoriteButtonImage();
        favorite.setVisibility(View.VISIBLE);
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFavorite = !isFavorite;
                winSelected.setFavourite(isFavorite);
                changeFavoriteButtonImage();
                toggleFavoriteApi();
            }
        });
    }

    private void changeFavoriteButtonImage() {
        ImageView favorite = (ImageView) findViewById(R.id.winSelected_iw_favorite);
        if (isFavorite)
            favorite.setImageResource(R.drawable.btn_favorite_active);
        else {
            favorite.setImageResource(R.drawable.btn_favorite_not_active);
        }
    }

    /**
     * Builds its own service with null metadata and takes the token from the application's current
     * user, instead of using the activity's service and user.
     */
    private void toggleFavoriteApi() {
        WinsService winsService = ServiceBuilder.getWinsService(null);
        BasicBodyRequest basicBodyRequest = new BasicBodyRequest();
        User user = raldenoApplication.getCurrentUser();
        basicBodyRequest.setToken(user.getToken());
        winsService.toggleWinFavoriteState(winSelected.getWinId(), basicBodyRequest, new Callback<Object>() {
            @Override
            public void success(Object aBoolean, Response response) {

            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * The header back arrow routes through onBackPressed, so it follows the same popup and overlay
     * handling as the system back key.
     */
    private void loadUI() {
        header = (HeaderFragment) getSupportFragmentManager().findFragmentById(R.id.winSelected_hf_header);
        header.setOnHeaderClickListener(new HeaderFragment.OnHeaderClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
        header.changeColorHeader(footerSelected);

        holder = (RelativeLayout) findViewById(R.id.holder);
        scrollBody = (ScrollView) findViewById(R.id.winSelected_sw_body);
        redeemButton = (RedeemButton) findViewById(R.id.winSelected_rb_redeem);

        refreshView = (RefreshView) findViewById(R.id.winSelected_rw_refreshIndicator);
        // Orange background for the favourite footer, blue for wins. Other footer values keep the
        // view's default.
        if (footerSelected.equals(FooterSelected.FAVORITE)) {
            refreshView.setRefreshViewBackgroundColor(R.drawable.icon_refresh_background_orange);
        } else if (footerSelected.equals(FooterSelected.WINS)) {
            refreshView.setRefreshViewBackgroundColor(R.drawable.icon_refresh_background_blue);
        }
        refreshView.show();
        // Registers this activity as the popup action listener, so popup buttons reach
        // onPopupConfirm and onPopupCancel.
        mActionButtonClickListener = this;
    }

    /**
     * Chooses the first step of a redeem from the redeem type and the current details status, and
     * marks the flow as started.
     */
    private void startRedeemProcess() {
        redeemProcessStarted = true;
        redeemType = winSelected.getRedeemType();
        // A null or empty profile email counts as missing, as in the redeem requests.
        if ((email == null) && TextUtils.isEmpty(raldenoApplication.getUserProfile().getEmail()) && (redeemType.equals(RedeemType.CODE) || redeemType.equals(RedeemType.EAN) || redeemType.equals(RedeemType.LINK))) {
            // Confirming the email popup stores the email and runs checkEmailApi. On success that
            // calls this method again, and since email is now non-null this branch is skipped.
            showEmailPopup();
        } else {
            // A REDEEMED win of type CODE, CODE_AN or LINK shows its code or link again. Other
            // redeemed types do nothing here.
            if (WinStatus.REDEEMED.equals(mWinDetails.getStatus())) {
                if (redeemType.equals(RedeemType.CODE)) {
                    showCodePopup();
                } else if (redeemType.equals(RedeemType.CODE_AN)) {
                    showCodeAn();
                } else if (redeemType.equals(RedeemType.LINK)) {
                    showLink();
                }
            } else if (redeemType.equals(RedeemType.EAN) || redeemType.equals(RedeemType.IMAGE)) {
                // EAN and IMAGE ask for confirmation first, because confirming calls redeemEanApi,
                // which leads to the timed redeem popup.
                confirmRedeemPopup();
            } else if (redeemType.equals(RedeemType.SHIP)) {
                showRedeemPopup();
            } else if (redeemType.equals(RedeemType.CODE)) {
                showCodePopup();
            } else if (redeemType.equals(RedeemType.CODE_AN)) {
                showCodeAn();
            } else if (redeemType.equals(RedeemType.LINK)) {
                showLink();
            } else if (redeemType.equals(RedeemType.CASHBACK)) {
                // Cashback clears the flag at once. OPEN goes to the camera permission check,
                // PENDING shows the in-review popup, and other statuses do nothing.
                redeemProcessStarted = false;
                if (WinStatus.OPEN.equals(mWinDetails.getStatus())) {
                    checkCameraRuntimePermission();
                } else if (WinStatus.PENDING.equals(mWinDetails.getStatus())) {
                    showPopupInReview();
                }
            } else {
                // Remaining types, such as PIN, go straight to redeemApi; for PIN,
                // continueNoRwardFlow then opens the PIN entry popup.
                redeemApi();
            }
        }
    }


    /**
     * Has three outcomes. Granted opens the camera. Rationale shows a popup naming the permission
     * by the text after its last dot, so android.permission.CAMERA becomes CAMERA. Anything else
     * requests the permission with code 101, which onRequestPermissionsResult answers.
     */
    private void checkCameraRuntimePermission() {
        String runtimeCameraPerm = Manifest.permission.CAMERA;
        int permissionCode = PermissionHelper.checkRuntimePermission(this, runtimeCameraPerm);
        if (permissionCode == PermissionHelper.PERMISSION_GRANTED) {
            startCashbackCamera();
        } else if (permissionCode == PermissionHelper.PERMISSION_REQUEST_RATIONALE) {
            showRaldenoPermissionPopup(getString(R.string.permissionDetailsPopupTitle), getString(R.string.runtimePermissionDialogText) + " " + runtimeCameraPerm.substring(runtimeCameraPerm.lastIndexOf(".") + 1));
        } else {
            PermissionHelper.requestPermission(101, runtimeCameraPerm, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101: {
                // An empty result array counts as a denial and shows the same rationale popup as a
                // refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCashbackCamera();
                } else {
                    String runtimePerm = Manifest.permission.CAMERA;
                    showRaldenoPermissionPopup(getString(R.string.permissionDetailsPopupTitle), getString(R.string.runtimePermissionDialogText) + " " + runtimePerm.substring(runtimePerm.lastIndexOf(".") + 1));
                }
            }
        }
    }

    private void showPopupInReview() {
        showPopup(PopupDescriptionFactory.getErrorPopupDescription(this, PopupErrorType.ERROR_TYPE_IN_REVIEW, null));
    }

    /**
     * Passes the win id to the camera screen and waits for its result, which is handled in
     * onActivityResult.
     */
    private void startCashbackCamera() {
        Intent cashbackCamera = new Intent(this, CashbackCameraActivity.class);
        cashbackCamera.putExtra(CashbackCameraActivity.KEY_WIN_ID, winSelected.getWinId());
        startActivityForResult(cashbackCamera, CashbackCameraActivity.CASHBACK_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the camera screen returns CASHBACK_REQUEST_CODE as its result, details reload in
        // refresh mode, so the redeem views show the new status and the button accepts taps again.
        if (resultCode == CashbackCameraActivity.CASHBACK_REQUEST_CODE) {
            refresh = true;
            redeemProcessStarted = false;
            loadWinDetails();
        }
    }

    /**
     * Link redeems open no popup first; redeemLinkApi records the redeem and then opens the link.
     */
    private void showLink() {
        redeemLinkApi();
    }

    /**
     * Copies the code to the clipboard when there is one, then shows the REDEEM_AN popup; its
     * confirm calls redeemApi.
     */
    private void showCodeAn() {
        if (mWinDetails != null && mWinDetails.getCode() != null)
            copyToClipboard(getApplicationContext(), mWinDetails.getCode());
        showPopup(PopupDescriptionFactory.getRedeemPopupDescription(PopupType.REDEEM_AN, mWinDetails, null, getApplicationContext()));
    }

    /**
     * Copies the code to the clipboard when there is one. Confirming the REDEEM_ONLINE popup for a
     * CODE win records the redeem and opens the shop URL.
     */
    private void showCodePopup() {
        if (mWinDetails != null && mWinDetails.getCode() != null)
            copyToClipboard(getApplicationContext(), mWinDetails.getCode());
        showPopup(PopupDescriptionFactory.getRedeemPopupDescription(PopupType.REDEEM_ONLINE, mWinDetails, null, getApplicationContext()));
    }

    /**
     * Confirming the SHIPPING popup passes the address request it collected to redeemShip.
     */
    private void showRedeemPopup() {
        showPopup(PopupDescriptionFactory.getRedeemPopupDescription(PopupType.SHIPPING, mWinDetails, null, getApplicationContext()));
    }

    // Method to set data to clipboard
    @SuppressLint("NewApi")
    public boolean copyToClipboard(Context context, String text) {
        // Returns true only when the clipboard call completed; any exception leaves it false. The
        // SDK check keeps the newer clipboard classes off older versions, which is why the NewApi
        // lint warning is suppressed.
        boolean copied = false;
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData
                        .newPlainText("code", text);
                clipboard.setPrimaryClip(clip);
            }
            copied = true;
        } catch (Exception e) {
        }
        return copied;
    }

    /**
     * Generic redeem carrying the token and the last location. mLastLocation is non-null here
     * because every details load has replaced a missing one. It is used for CODE_AN after its
     * popup and for types not handled elsewhere.
     */
    private void redeemApi() {
        WinRedeemBody winRedeemBody = new WinRedeemBody();
        winRedeemBody.setToken(user.getToken());
        winRedeemBody.setLatitude(mLastLocation.getLatitude());
        winRedeemBody.setLongitude(mLastLocation.getLongitude());
        winsService.redeem(winSelected.getWinId(), winRedeemBody, new Callback<NutsAwarded>() {
            @Override
            public void success(NutsAwarded nutsAwarded, Response response) {
                // The award popup is considered only for IMAGE, CODE_AN and EAN with a positive
                // award. Every other outcome continues at once.
                if ((RedeemType.IMAGE.equals(redeemType)) || (RedeemType.CODE_AN.equals(redeemType)) || (RedeemType.EAN.equals(redeemType))) {
                    if (nutsAwarded != null && nutsAwarded.getRedeemNutsAward() != null && nutsAwarded.getRedeemNutsAward() > 0)
                        delayRedemFlowWithAward(nutsAwarded);
                    else
                        continueNoRwardFlow();
                } else
                    continueNoRwardFlow();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();
                    // Status 492 shows the verify popup. Other statuses go to the generic error
                    // popup, and a call without a response reports 0.
                    if (statusCode == 492) {
                        showVerifyPopup();
                    } else
                        showApiError(statusCode);
                } else
                    showApiError(0);
            }
        });
    }

    /**
     * Shows the award popup immediately and continues the flow 2300 ms later on the main thread.
     */
    private void delayRedemFlowWithAward(NutsAwarded nutsAwarded) {
        showAward = nutsAwarded;
        nutsAwardPopup();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueNoRwardFlow();
            }
        }, 2300);
    }

    /**
     * PIN goes on to PIN entry, and CODE_AN closes its popup and reloads in refresh mode. Other
     * types end here.
     */
    private void continueNoRwardFlow() {
        if (redeemType.equals(RedeemType.PIN))
            redeemPin();
        else if (redeemType.equals(RedeemType.CODE_AN)) {
            refresh = true;
            hidePopup();
            loadWinDetails();
        }
    }

    private void showVerifyPopup() {
        showReachedVerifyPopup();
    }

    /**
     * Uses the image or the barcode warning, filled with the redeem total time; a non-null short
     * redeem info from the server replaces either one. Confirming leads to redeemEanApi.
     */
    private void confirmRedeemPopup() {
        String redeemTextWarning;
        if (redeemType.equals(RedeemType.IMAGE)) {
            redeemTextWarning = String.format(getResources().getString(R.string.popupImageRedeemText), mWinDetails.getRedeemTotalTime());
        } else {
            redeemTextWarning = String.format(getResources().getString(R.string.popupBarcodeRedeemText), mWinDetails.getRedeemTotalTime());
        }
        if (mWinDetails.getRedeemInfoShort() != null)
            redeemTextWarning = mWinDetails.getRedeemInfoShort();

        showPopup(PopupDescriptionFactory.getRedeemPopupDescription(PopupType.REDEEM_CONFIRM, mWinDetails, redeemTextWarning, getApplicationContext()));
    }

    /**
     * Runs after the reload that follows redeemEanApi. IMAGE shows REDEEM_IMAGE and EAN switches
     * to REDEEM_BARCODE, both with the timer text.
     */
    private void redeemImage() {
        PopupType popupType = PopupType.REDEEM_IMAGE;
        String text = getString(R.string.redeemImageTimerText);
        if (redeemType.equals(RedeemType.EAN)) {
            popupType = PopupType.REDEEM_BARCODE;
        }
        showPopup(PopupDescriptionFactory.getRedeemPopupDescription(popupType, mWinDetails, text, getApplicationContext()));
    }

    /**
     * Serves both EAN and IMAGE. A non-empty profile email is preferred, and the popup email is
     * only a fallback.
     */
    private void redeemEanApi() {
        WinRedeemBody winRedeemBody = new WinRedeemBody();
        winRedeemBody.setLongitude(mLastLocation.getLongitude());
        winRedeemBody.setLatitude(mLastLocation.getLatitude());
        winRedeemBody.setToken(user.getToken());
        String userProfileEmail = raldenoApplication.getUserProfile().getEmail();
        if ((userProfileEmail != null) && (userProfileEmail.length() > 0))
            winRedeemBody.setEmail(raldenoApplication.getUserProfile().getEmail());
        else
            winRedeemBody.setEmail(email);

        winsService.redeemEan(winSelected.getWinId(), winRedeemBody, new Callback<Object>() {
            @Override
            public void success(Object aBoolean, Response response) {
                // The flag must be set before the reload, so that its response opens the timed
                // popup instead of only refreshing.
                refreshEanAndImage = true;
                if (email != null)
                    loadUserProfile();
                loadWinDetails();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();
                    if (statusCode == 492) {
                        showVerifyPopup();
                    } else
                        showApiError(statusCode);
                } else
                    showApiError(0);
            }
        });
    }

    /**
     * Opens a fresh PIN entry popup once the redeem call has succeeded for a PIN win.
     */
    private void redeemPin() {
        LogHelper.printInfoMsg("redeem pin");
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.PIN_ENTER));
    }

    /**
     * After a wrong PIN, the body of the open popup is swapped back to PIN entry instead of
     * opening a new popup.
     */
    private void redeemPinAfterError() {
        LogHelper.printInfoMsg("redeem pin");
        replacePopupBody(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.PIN_ENTER));
    }

    @Override
    public void onBackPressed() {
        // The pending award is shown first. Then back closes a popup unless popupError is set,
        // otherwise removes the favourite tutorial, and otherwise leaves the screen.
        if (booleanShowAwardOnBackPressed) {
            nutsAwardPopup();
        }
        if (popupVisible && !popupError) {
            hidePopup();
            redeemProcessStarted = false;
        } else if (isOverlayFavoriteTutorialVisible && overlayFavoriteTutorial != null) {
            isOverlayFavoriteTutorialVisible = false;
            overlayFavoriteTutorial.removeOverlayFragment();
            overlayFavoriteTutorial = null;
        } else {
            closeActivitySlideOutRight();
        }
    }

    @Override
    public void onPopupCancel(PopupExtraInfo popupExtraInfo) {
        // Cancelling PIN_WRONG returns to PIN entry. Any other cancel acts like back, with an
        // extra tracked event for the gift popup.
        if (popupExtraInfo != null && popupExtraInfo.getPopupType().equals(PopupType.PIN_WRONG)) {
            redeemPinAfterError();
        } else {
            if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.GIFT)))
                adjustEventTrack(AdjustTokens.CLICK_ON_CANCEL_MAKE_GIFT);
            onBackPressed();
        }
    }

    @Override
    public void onPopupConfirm(PopupExtraInfo popupExtraInfo) {
        // Dispatches on the popup type; the first branch also requires the redeem type to be PIN.
        // The keyboard is hidden after any confirm.
        if ((redeemType != null) && (redeemType.equals(RedeemType.PIN)) && (popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.PIN_ENTER))) {
            redeemPinApi(popupExtraInfo.getPin());
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.REDEEM_CONFIRM))) {
            redeemEanApi();
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.SHIPPING))) {
            redeemShip(popupExtraInfo.getShipRedeemRequest());
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.REDEEM_ONLINE)) && (winSelected.getRedeemType().equals(RedeemType.CODE))) {
            // For a CODE win, the redeem is recorded while the shop URL opens, externally or in
            // the in-app browser as the details say. The popup closes without waiting for the
            // call.
            redeemCodeApi();
            if (mWinDetails.isOnlineShopUrlOpenExternal())
                startActivity(IntentHelper.getDownloadLinkIntent(mWinDetails.getOnlineShopUrl()));
            else {
                showWebsite(mWinDetails.getOnlineShopUrl());
            }
            redeemProcessStarted = false;
            hidePopup();
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.REDEEM_AN))) {
            // The popup stays open; continueNoRwardFlow hides it after a successful CODE_AN
            // redeem.
            redeemApi();
            redeemProcessStarted = false;
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.GIFT))) {
            hidePopup();
            getGiftToken();
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.FB_WON_GOODY))) {
            // The email is kept before it is checked; checkEmailApi clears it again if the check
            // fails.
            email = popupExtraInfo.getEmail();
            hidePopup();
            checkEmailApi(email);
        } else if ((popupExtraInfo != null) && (popupExtraInfo.getPopupType().equals(PopupType.PIN_ACCEPT))) {
            // Confirming the accepted PIN refreshes the header's nuts count and then shows the
            // saved award.
            hidePopup();
            if (header != null)
                header.refreshNutsCount();
            nutsAwardPopup();
        } else {
            redeemProcessStarted = false;
            hidePopup();
        }
        hideKeyboard();
    }

    /**
     * Clears the back-press flag first, so the award shows only once per trigger. An award that is
     * null or 0 shows nothing.
     */
    private void nutsAwardPopup() {
        booleanShowAwardOnBackPressed = false;
        if (showAward != null && showAward.getRedeemNutsAward() != null && showAward.getRedeemNutsAward() > 0)
            showRewardPopup(AnimatedPopupType.REDEEM_REWARD, showAward.getRedeemNutsAward());
    }

    /**
     * On success, the redeem restarts with the email now set. On failure, the mail error popup
     * appears and the email is dropped, so the next tap asks again.
     */
    protected void checkEmailApi(String email) {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        EmailCheckRequest emailCheckRequest = new EmailCheckRequest();
        emailCheckRequest.setEmail(email);
        userService.checkEmail(emailCheckRequest, new Callback<Object>() {
            @Override
            public void success(Object aBoolean, Response response) {
                startRedeemProcess();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showPopup(PopupDescriptionFactory.getErrorPopupDescription(WinSelected.this, PopupErrorType.ERROR_TYPE_MAIL, null));
                WinSelected.this.email = null;
            }
        });


    }

    /**
     * Uses the root holder view to hide the soft keyboard.
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(holder, this);
    }

    /**
     * Opens the in-app web screen with the footer visible and the wins title; the description
     * travels as a Gson JSON string extra.
     */
    private void showWebsite(String onlineShopUrl) {
        WebsiteInAppDescription websiteInAppDescription = new WebsiteInAppDescription();
        websiteInAppDescription.setFooterSelected(footerSelected);
        websiteInAppDescription.setFooterVisible(true);
        websiteInAppDescription.setTitle(getString(R.string.winsTitle));
        websiteInAppDescription.setUrl(onlineShopUrl);
        Intent intent = new Intent(this, WebsiteInApp.class);
        intent.putExtra(WebsiteInApp.KEY_WEBSITE, new Gson().toJson(websiteInAppDescription));
        openActivitySlideInFromRight(intent, false);
    }

    private void redeemShip(ShipRedeemRequest shipRedeemRequest) {
        // A null request from the popup becomes an empty one, so the token and location can still
        // be attached.
        if (shipRedeemRequest == null)
            shipRedeemRequest = new ShipRedeemRequest();
        shipRedeemRequest.setToken(user.getToken());
        shipRedeemRequest.setLongitude(mLastLocation.getLongitude());
        shipRedeemRequest.setLatitude(mLastLocation.getLatitude());
        winsService.redeemShip(winSelected.getWinId(), shipRedeemRequest, new Callback<NutsAwarded>() {
            @Override
            public void success(NutsAwarded nutsAwarded, Response response) {
                if (nutsAwarded != null && nutsAwarded.getNutsAwarded() > 0)
                    delayShipRedeemFlow(nutsAwarded);
                else
                    continueShipRedeemFlow();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // The flag is cleared on every failure. For 492 the shipping popup stays open
                // under the verify popup; 400 swaps it for the data-not-correct error, and any
                // other status for the generic error.
                redeemProcessStarted = false;
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();
                    if (statusCode == 492) {
                        showVerifyPopup();
                    } else if (statusCode == 400) {
                        hidePopup();
                        showPopup(PopupDescriptionFactory.getErrorPopupDescription(WinSelected.this, PopupErrorType.ERROR_TYPE_DATA_NOT_CORRECT, null));
                    } else {
                        hidePopup();
                        showApiError(statusCode);
                    }
                } else {
                    hidePopup();
                    showApiError(0);
                }
            }
        });
    }

    private void delayShipRedeemFlow(NutsAwarded nutsAwarded) {
        showAward = nutsAwarded;
        nutsAwardPopup();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueShipRedeemFlow();
            }
        }, 2300);
    }

    /**
     * Closes the shipping popup, reloads details in refresh mode, and shows the shipping
     * confirmation. The reload runs asynchronously, so the confirmation appears before the views
     * update.
     */
    private void continueShipRedeemFlow() {
        redeemProcessStarted = false;
        hidePopup();
        refresh = true;
        loadWinDetails();
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.SHIP_CONFIRM));
    }

    /**
     * On success the details are marked redeemed locally, so the button updates without a reload,
     * and the award is saved for the PIN_ACCEPT popup. 489 swaps the body to PIN_WRONG and keeps
     * the popup open; 492 closes it and shows verify.
     */
    private void redeemPinApi(String pin) {
        WinRedeemBody winRedeemBody = new WinRedeemBody();
        winRedeemBody.setToken(user.getToken());
        winRedeemBody.setLatitude(mLastLocation.getLatitude());
        winRedeemBody.setLongitude(mLastLocation.getLongitude());
        winRedeemBody.setPin(pin);
        winsService.redeemPin(winSelected.getWinId(), winRedeemBody, new Callback<NutsAwarded>() {
            @Override
            public void success(NutsAwarded awarded, Response response) {
                mWinDetails.setRedeemable(false);
                mWinDetails.setStatus(WinStatus.REDEEMED);
                redeemButton.setWin(mWinDetails, redeemType);
                showAward = awarded;
                showPinAccepted();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();
                    if (statusCode == 489) {
                        replacePopupBody(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.PIN_WRONG));
                    } else if (statusCode == 492) {
                        hidePopup();
                        showVerifyPopup();
                    } else {
                        hidePopup();
                        showApiError(retrofitError.getResponse().getStatus());
                    }

                } else
                    showApiError(0);
            }
        });
    }

    /**
     * Replaces the PIN entry body instead of opening a new popup, and arms the award to show on
     * back.
     */
    private void showPinAccepted() {
        booleanShowAwardOnBackPressed = true;
        replacePopupBody(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.PIN_ACCEPT));
    }

    /**
     * Uses the same email rule as the EAN redeem. Any failure hides the popup first; 489 then
     * reopens the email popup.
     */
    private void redeemCodeApi() {
        WinRedeemBody winRedeemBody = new WinRedeemBody();
        winRedeemBody.setToken(user.getToken());
        winRedeemBody.setLatitude(mLastLocation.getLatitude());
        winRedeemBody.setLongitude(mLastLocation.getLongitude());
        String userProfileEmail = raldenoApplication.getUserProfile().getEmail();
        if ((userProfileEmail != null) && (userProfileEmail.length() > 0))
            winRedeemBody.setEmail(raldenoApplication.getUserProfile().getEmail());
        else
            winRedeemBody.setEmail(email);

        winsService.redeemCode(winSelected.getWinId(), winRedeemBody, new Callback<NutsAwarded>() {
            @Override
            public void success(NutsAwarded nutsAwarded, Response response) {
                if (nutsAwarded != null && nutsAwarded.getNutsAwarded() > 0)
                    delayRedeemCode(nutsAwarded);
                else
                    continueRedeemCode();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hidePopup();
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();
                    if (statusCode == 492) {
                        showVerifyPopup();
                    } else if (statusCode == 489) {
                        showEmailPopup();
                    } else
                        showApiError(statusCode);
                } else
                    showApiError(0);


            }
        });
    }

    private void delayRedeemCode(NutsAwarded nutsAwarded) {
        showAward = nutsAwarded;
        nutsAwardPopup();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueRedeemCode();
            }
        }, 2300);
    }

    /**
     * Reloads in refresh mode, and also reloads the profile when a popup email was used.
     */
    private void continueRedeemCode() {
        refresh = true;
        if (email != null)
            loadUserProfile();
        loadWinDetails();
    }

    private void redeemLinkApi() {
        WinRedeemBody winRedeemBody = new WinRedeemBody();
        winRedeemBody.setToken(user.getToken());
        winRedeemBody.setLatitude(mLastLocation.getLatitude());
        winRedeemBody.setLongitude(mLastLocation.getLongitude());
        String userProfileEmail = raldenoApplication.getUserProfile().getEmail();
        if ((userProfileEmail != null) && (userProfileEmail.length() > 0))
            winRedeemBody.setEmail(raldenoApplication.getUserProfile().getEmail());
        else
            winRedeemBody.setEmail(email);

        // Cleared before the call goes out, because the link flow has no popup whose confirm would
        // clear it.
        redeemProcessStarted = false;
        winsService.redeemLink(winSelected.getWinId(), winRedeemBody, new Callback<NutsAwarded>() {
            @Override
            public void success(NutsAwarded nutsAwarded, Response response) {
                if (nutsAwarded != null && nutsAwarded.getNutsAwarded() > 0)
                    delayLinkRedeem(nutsAwarded);
                else
                    continueLinkReedeemFlow();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                if (retrofitError != null && retrofitError.getResponse() != null) {
                    int statusCode = retrofitError.getResponse().getStatus();
                    if (statusCode == 492) {
                        showVerifyPopup();
                    } else if (statusCode == 489) {
                        showEmailPopup();
                    } else
                        showApiError(statusCode);
                } else
                    showApiError(0);
            }
        });
    }

    private void delayLinkRedeem(NutsAwarded nutsAwarded) {
        showAward = nutsAwarded;
        nutsAwardPopup();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueLinkReedeemFlow();
            }
        }, 2300);
    }

    /**
     * The link comes from the details already held, because the reload started just before runs
     * asynchronously. It opens externally or in the in-app browser as the details say.
     */
    private void continueLinkReedeemFlow() {
        refresh = true;
        loadWinDetails();
        if (mWinDetails.isRedeemLinkOpenExternal())
            startActivity(IntentHelper.getDownloadLinkIntent(mWinDetails.getRedeemLink()));
        else {
            showWebsite(mWinDetails.getRedeemLink());
        }
        if (email != null)
            loadUserProfile();
    }

}
