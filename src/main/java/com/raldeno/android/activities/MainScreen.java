/*
 * Runs the app's main screen, where a header fragment, a ViewPager of channel pages and a footer
 * tab bar are kept in step, and sends ticket taps either to detail screens or to social actions
 * such as invite links, app downloads, likes, ratings and offer walls. onCreate sets things up in
 * order: the offer-wall SDK, the launch extras, the header and footer listeners, then the pager,
 * whose listener uses the header and footer. The flags pagerNormalState, footerRequestChange and
 * slowDragUpdateRequest are shared by changePage, updateChannel and the page listener. Together
 * they make a swipe or tab change refresh the page it lands on about once. On resume it shows
 * pending reward popups and overlays after a delay, reacts to navigation flags set elsewhere, and
 * refreshes the header's counters.
 */
package com.raldeno.android.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.faradaj.blurbehind.BlurBehind;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.raldeno.android.R;
import com.raldeno.android.adapters.MainScreenAdapter;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.LinkType;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.enums.OverlayType;
import com.raldeno.android.enums.PopupType;
import com.raldeno.android.enums.SocialActivityType;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.enums.TicketType;
import com.raldeno.android.fragments.BaseFragment;
import com.raldeno.android.fragments.HeaderWithFilterFragment;
import com.raldeno.android.fragments.LocationFragment;
import com.raldeno.android.fragments.NussPlusFragment;
import com.raldeno.android.fragments.OverlayTutorialFragment;
import com.raldeno.android.helpers.DateHelper;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.IntentHelper;
import com.raldeno.android.helpers.KpiHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.AnimatedPopupDescription;
import com.raldeno.android.models.NotificationCount;
import com.raldeno.android.models.OverlayDescription;
import com.raldeno.android.models.SocialAction;
import com.raldeno.android.models.SocialTicket;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.FilterView;
import com.raldeno.android.views.FooterView;
import com.raldeno.android.views.ProfileImageView;
import com.trialpay.android.Trialpay;
import com.trialpay.android.TrialpayEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends BaseActivity, which supplies raldenoApplication, user, mFragmentManager and flags such
 * as refreshRequest, showWinnersFragment, showNutsPlusFragment and showLoginFragment that this
 * class reads and clears.
 */
public class MainScreen extends BaseActivity {

    ViewPager vpPager;
    FooterView footerView;
    MainScreenAdapter adapterViewPager;
    /**
     * Header fragment taken from the layout in loadUI; most handlers below use it without a null
     * check, so they rely on loadUI having run.
     */
    HeaderWithFilterFragment header;
    RelativeLayout clickInterceptor;
    /**
     * Only the presence of this key in the launch extras matters; its value is never read.
     */
    public static final String KEY_PUSH_START_MODE = "key_push_start_mode";
    /**
     * Request code used when opening the selected-ticket screen for a result.
     */
    public static final int REQUEST_CODE_FINISHED = 18;
    public static final int REQUEST_CODE_NUTS_PLUS = 19;
    public static final int REQUEST_CODE_NUTS_PLUS_ANONYMOUS = 20;
    /**
     * The pager keeps one page on each side of the current page alive.
     */
    private static final int VIEW_PAGER_OFFSET_LIMIT = 1;
    private static final int VIEW_PAGER_DEFAULT_POSITION = 0;
    RelativeLayout holder;
    /**
     * True while no channel refresh has been started for the current scroll; updateChannel clears
     * it and onPageScrolled sets it again once the pixel offset is back to 0, so one drag starts
     * at most one refresh.
     */
    private boolean pagerNormalState = true;
    /**
     * Set by changePage just before setCurrentItem so that onPageSelected knows the change came
     * from code; it then refreshes the page but leaves the header colour to the caller.
     */
    private boolean footerRequestChange = false;
    /**
     * Set when the screen was started from a push; it also keeps the footer's red notification dot
     * hidden in refreshNotificationsCount.
     */
    private boolean showNotifications = false;
    /**
     * Set when onPageScrolled has already refreshed the incoming page during a drag, so
     * onPageSelected only recolours the header; onPageSelected clears it at its end.
     */
    private boolean slowDragUpdateRequest = false;
    /**
     * Set by showLogin; the next updateChannel passes it on to the fragment as a user-channel
     * refresh and clears it.
     */
    private boolean requestLoginCheckUser;
    /**
     * Set, with nutsAward, when a download or link ticket sends the user away; onResume shows the
     * reward popup once when they return.
     */
    private boolean showNutsAward = false;
    private int nutsAward;
    private static final int ANIMATED_POPUP_DELAY_MS = 3000;
    private static final int OVERLAY_POPUP_DELAY_MS = 1000;
    /**
     * Prepended to the user id to form the offer-wall sid; onResume compares against it to detect
     * a change of user.
     */
    private static final String TRIALPAY_USER_ID_PREFIX = "user_";

    /**
     * Created in initTrialPay and fired by requestTrialPayOfferwall.
     */
    private TrialpayEvent tpEarnNutsEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        initTrialPay();
        // Must run before initViewPager, which reads showNotifications to decide whether to open
        // the notifications page.
        checkExtras(getIntent().getExtras());
        // Must run before initViewPager, because the pager listeners call header and footerView.
        loadUI();
        initViewPager();
        checkUserProfile();
        checkActiveUserEventTracking();
    }

    /**
     * Initialises the SDK first, then sets the user sid, then creates the event that
     * requestTrialPayOfferwall fires later.
     */
    private void initTrialPay() {
        Trialpay.initApp(this, "YOUR_TRIALPAY_APP_KEY");
        setTrialpayUserID();
        tpEarnNutsEvent = Trialpay.createEvent("earn_nuts");
    }

    /**
     * If no current user is available, the chain throws NullPointerException; it is caught and
     * logged, and the sid keeps whatever value it had.
     */
    private void setTrialpayUserID() {
        try {
            Trialpay.setSid(TRIALPAY_USER_ID_PREFIX + raldenoApplication.getCurrentUser().getUserId());
        } catch (NullPointerException npe) {
            LogHelper.printInfoMsg("Trialpay " + npe.getLocalizedMessage());
        }
    }

    /**
     * Tracks ACTIVE_USER at most once per change of date, keeping the last tracked date in shared
     * preferences under date_active_user.
     */
    private void checkActiveUserEventTracking() {
        String todayDate = getTodaysDate();
        String oldDate = HelperSharedPreferences.getSharedPreferencesString(MainScreen.this,
                "date_active_user", "");
        // An empty stored value means the event was never tracked on this device, so it is tracked
        // at once. Example: stored date is yesterday and today differs, so DateHelper reports a
        // change, the event fires and today's date replaces it; a second launch the same day does
        // nothing.
        if (oldDate.equals("")) {
            adjustEventTrack(AdjustTokens.ACTIVE_USER);
            HelperSharedPreferences.putSharedPreferencesString(MainScreen.this,
                    "date_active_user", todayDate);
        } else if (DateHelper.isDateChanged(oldDate, todayDate)) {
            adjustEventTrack(AdjustTokens.ACTIVE_USER);
            HelperSharedPreferences.putSharedPreferencesString(MainScreen.this,
                    "date_active_user", todayDate);
        }
    }

    private void checkExtras(Bundle extras) {
        if (extras != null && extras.containsKey(KEY_PUSH_START_MODE)) {
            showNotifications = true;
        }
    }

    /**
     * Waits 1500 ms, then picks at most one popup in priority order: profile verification,
     * tutorial for an anonymous user who has not seen it, tutorial images after an app update,
     * updated terms, and otherwise the nuts overlay. The profile is read when the delayed task
     * runs, not when it is posted.
     */
    @Override
    public void checkPopups() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogHelper.printInfoMsg("MainScreen, checkPopups method called inside HANDLER");
                UserProfile userProfile = raldenoApplication.getUserProfile();
                if (userProfile != null && userProfile.isReachedVerify() && !userProfile.isVerified()) {
                    // Reloads the profile here instead of showing a popup directly.
                    loadUserProfile();
                } else if (userProfile != null && userProfile.isAnonymous()
                        && !UserHelper.isTutorialSeen(MainScreen.this)) {
                    showNewUserTutorialScreen();
                } else if (userProfile != null && !userProfile.isAnonymous() && UserHelper.didUserUpdatedApp(MainScreen.this)) {
                    checkTutorialImages(UserHelper.getAppVersion(MainScreen.this));
                } else if (UserHelper.isTermsUpdated(MainScreen.this)) {
                    showTermsUpdatedPopUp();
                } else {
                    checkOverlayPopup();
                }
            }
        }, 1500);
    }

    /**
     * Clears the terms flag right after showing the popup, so the popup is shown once per update.
     */
    private void showTermsUpdatedPopUp() {
        showPopup(PopupDescriptionFactory.getDefaultPopupDescription(PopupType.TERMS_OF_USE));
        UserHelper.setTermsUpdatedFlag(MainScreen.this, false);
    }

    /**
     * Needs the application's show flag and an unseen-overlay preference. A registered user gets
     * the header's nuts overlay on a blurred background, and an anonymous user gets the blurred
     * anonymous-overlay screen instead.
     */
    private void checkOverlayPopup() {
        UserProfile userProfile = raldenoApplication.getUserProfile();
        // The flags are cleared before the overlay is shown, so it appears only once. This matters
        // because onResume also calls this method after OVERLAY_POPUP_DELAY_MS, and that later
        // call then does nothing. While no profile is loaded the flags stay for a later call.
        if (raldenoApplication.isShowNutsOverlay() && userProfile != null && !userProfile.isAnonymous() && !UserHelper.nutsOverlaySeen(this)) {
            UserHelper.setNutsOverlayFlagValue(MainScreen.this, false);
            UserHelper.setNutsOverlaySeenFlag(MainScreen.this, true);
            raldenoApplication.setShowNutsOverlay(false);
            Runnable overlayNutsPopup = new Runnable() {
                @Override
                public void run() {
                    header.showNutsOverlay();
                }
            };
            BlurBehind.getInstance(false).execute(MainScreen.this, overlayNutsPopup, true);
        } else if (raldenoApplication.isShowNutsOverlay() && userProfile != null && userProfile.isAnonymous() && !UserHelper.nutsOverlaySeen(MainScreen.this)) {
            UserHelper.setNutsOverlayFlagValue(MainScreen.this, false);
            raldenoApplication.setShowNutsOverlay(false);
            UserHelper.setNutsOverlaySeenFlag(MainScreen.this, true);
            showAnonymousNutsOverlay();
        }
    }

    /**
     * Shows the verification popup only if the application has not already marked it as displayed
     * and the loaded profile has reached verification without being verified.
     */
    @Override
    protected void onUserProfileUpdated() {
        super.onUserProfileUpdated();
        UserProfile userProfile = raldenoApplication.getUserProfile();
        if (!raldenoApplication.isReachedVerifyDisplayed() && userProfile != null && userProfile.isReachedVerify() && !userProfile.isVerified()) {
            showReachedVerifyPopup();
        }

        // Lets the NuSS plus page reload its own data once the profile has changed.
        checkNussPlusInstanceFragment(true);
    }

    @Override
    protected void userProfileLoadFailed() {
        super.userProfileLoadFailed();
        checkNussPlusInstanceFragment(false);
    }

    /**
     * Looks up the fragment at pager position 4 and, only if it exists and is a NussPlusFragment,
     * tells it that a profile update is needed; called after successful and failed profile loads
     * alike.
     */
    private void checkNussPlusInstanceFragment(boolean userProfileUpdated) {
        Fragment fragment = findFragmentByPosition(4);
        if (fragment != null && fragment instanceof NussPlusFragment) {
            NussPlusFragment nussPlusFragment = (NussPlusFragment) fragment;
            nussPlusFragment.userProfileUpdateNeeded();
        }
    }

    /**
     * Marks the tutorial as seen right after launching it, so checkPopups never chooses this
     * branch again.
     */
    private void showNewUserTutorialScreen() {
        Intent intent = new Intent(MainScreen.this, TutorialActivity.class);
        blurBehind(intent);
        UserHelper.tutorialSeen(MainScreen.this);
    }

    /**
     * Any intent delivered to an already-running instance switches to the notifications page,
     * whatever its extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showNotificationScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before posting, so one award gives one popup. Example: a link ticket
        // with an award of 50 sets nutsAward to 50, and when the user comes back the popup with
        // reward 50 appears after 3000 ms.
        if (showNutsAward && nutsAward > 0) {
            showNutsAward = false;
            final AnimatedPopupDescription animatedPopupDescription = new AnimatedPopupDescription();
            animatedPopupDescription.setAnimatedPopupType(AnimatedPopupType.NUSS_ACTION);
            animatedPopupDescription.setReward(nutsAward);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimatedPopup(animatedPopupDescription);
                }
            }, ANIMATED_POPUP_DELAY_MS);
        }

        if (header != null) {
            header.loadProfileImage();
            refreshNutsCount();
            refreshNotificationsCount();
        }
        // At most one of these pending actions runs per resume, in this order. refreshRequest is
        // set by every onPause, so a plain return refreshes the page now shown; when another
        // branch runs, refreshRequest stays set for a later resume.
        if (showWinnersFragment) {
            showWinnersFragment = false;
            changeFilterToWinners();
        } else if (showNutsPlusFragment) {
            showNutsPlusFragment = false;
            changeFilterToNutPlus();
        } else if (showLoginFragment) {
            showLoginFragment = false;
            showLogin();
        } else if (vpPager != null && refreshRequest) { // here we will refresh current channel
            refreshRequest = false;
            int currentPosition = vpPager.getCurrentItem();
            updateChannel(currentPosition);
        }

        // Checks the overlay again 1000 ms after each resume; the flags cleared inside
        // checkOverlayPopup keep this from showing an overlay twice.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOverlayPopup();
            }
        }, OVERLAY_POPUP_DELAY_MS);

        // Registered on every resume and unregistered in onPause, so count refresh broadcasts are
        // only handled while the screen is in front.
        registerReceiver(mMessageReceiver, new IntentFilter("refresh_notifications_count"));

        //Initialize fyber
        try {
            // Restarts the offer-wall SDK with the current user id on every resume; a
            // RuntimeException from it is logged so the rest of onResume still runs.
            Fyber.with("YOUR_FYBER_APP_ID", this)
                    .withUserId(getCurrentUserId())
                    .withSecurityToken("YOUR_FYBER_SECURITY_TOKEN")
                    .start();
        } catch (RuntimeException re) {
            LogHelper.printInfoMsg("fyber " + re.getLocalizedMessage());
        }

        // Resets the sid when the user changed since it was last set, e.g. sid user_5 while the
        // current id is 7 gives user_7, which differs, so setTrialpayUserID runs.
        String userId = TRIALPAY_USER_ID_PREFIX + getCurrentUserId();
        if (!Trialpay.getSid().equals(userId)) {
            setTrialpayUserID();
        }
    }

    /**
     * Runs once per application session, guarded by the application's nearby-filter flag: it
     * switches to the RALDENO page with the nearby filter colours, stores the seen flag, then adds
     * the overlay over a blurred background.
     */
    private void showFilterOverlay() {
        if (!raldenoApplication.isFilterNearByShown()) {
            raldenoApplication.setFilterNearByShown(true);
            header.changeColorHeaderWithFilter(FooterSelected.RALDENO, TicketFilterType.NEARBY);
            changePage(FooterSelected.RALDENO);
            UserHelper.setFilterOverlayFlagSeen(MainScreen.this, true);
            Runnable filterOverlayRunnable = new Runnable() {
                @Override
                public void run() {
                    addOverlayFragment();
                }
            };
            BlurBehind.getInstance(true).execute(MainScreen.this, filterOverlayRunnable, true);
        }
    }

    /**
     * The overlay's top margin is the header height, so it starts below the header; it is added
     * under the tag overlay_tutorial and put on the back stack.
     */
    private void addOverlayFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        int topMargin = header.getHeaderHeight();
        OverlayDescription overlayDescription = new OverlayDescription();
        overlayDescription.setTopMargin(topMargin);
        overlayDescription.setOverlayType(OverlayType.FILTER);
        OverlayTutorialFragment overlayTutorialFragment = OverlayTutorialFragment.newInstance(overlayDescription);
        transaction.add(R.id.mainScreen_fr_overlayHolder, overlayTutorialFragment, "overlay_tutorial");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * changePage also reloads the user profile for this page before switching.
     */
    public void changeFilterToNutPlus() {
        changePage(FooterSelected.NUT_PLUS);
        header.changeColorHeader(FooterSelected.NUT_PLUS);
    }

    private void loadUI() {
        holder = (RelativeLayout) findViewById(R.id.holder);
        header = (HeaderWithFilterFragment) getSupportFragmentManager().findFragmentById(R.id.mainScreen_hf_header);
        header.setFilterViewListener(new FilterView.FilterViewListener() {
            @Override
            public void refreshTicketsWithFilter(TicketFilterType ticketFilterType) {
                // Applies the new filter to whichever page fragment the pager shows now, cast to
                // BaseFragment.
                BaseFragment baseFragment = (BaseFragment) findFragmentByPosition(vpPager.getCurrentItem());
                baseFragment.filterChange(ticketFilterType);
            }
        });
        header.setOnImageListener(new ProfileImageView.ProfileViewListener() {
            @Override
            public void selectImageAndUpload() {
                UserProfile userProfile = raldenoApplication.getUserProfile();
                // Collapses an open filter before leaving; registered users go to their profile,
                // and anonymous users or a missing profile lead to login.
                if (header.isFilterExpanded()) {
                    header.hideFilter();
                }
                if (userProfile != null && !userProfile.isAnonymous()) {
                    goToProfileScreen();
                } else {
                    showLogin();
                }

            }
        });
        header.setOnNutsCountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProfile userProfile = raldenoApplication.getUserProfile();
                if (userProfile != null && !userProfile.isAnonymous()) {
                    changeFilterToNutPlus();
                } else {
                    showLogin();
                }
            }
        });
        // Gives the header a first update with no data before any profile is loaded.
        header.update(null);

        clickInterceptor = (RelativeLayout) findViewById(R.id.mainScreen_rl_clickInterceptor);
        // Returns false so the listener never consumes the touch; its only effect is to collapse
        // an expanded filter.
        clickInterceptor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (header.isFilterExpanded()) {
                    header.hideFilter();
                }
                return false;
            }
        });

        footerView = (FooterView) findViewById(R.id.mainScreen_fw_footer);
        footerView.setFooterStateChange(new FooterView.FooterStateChange() {
            @Override
            public void onFooterClick(FooterSelected selectedElement) {
                UserProfile userProfile = raldenoApplication.getUserProfile();
                if (userProfile != null && !userProfile.isAnonymous()) {
                    changePage(selectedElement);
                    header.changeColorHeader(selectedElement);
                } else {
                    showLogin();
                }

            }
        });
        // Asks the server for the notification count once the footer exists, so the red dot can be
        // set.
        refreshNotificationsCount();
    }

    /**
     * Maps a footer element to its pager page and animation setting. An element with no branch
     * here moves no page, but the flag is still set and the keyboard still hidden.
     */
    private void changePage(FooterSelected selectedElement) {
        LogHelper.printInfoMsg("page new footer selected ");
        // Set before setCurrentItem so that onPageSelected, which the pager calls during that
        // call, sees it.
        footerRequestChange = true;
        if (selectedElement.equals(FooterSelected.RALDENO)) {
            vpPager.setCurrentItem(FooterSelected.RALDENO.getPagerPage(), FooterSelected.RALDENO.isAnimatePage());
        } else if (selectedElement.equals(FooterSelected.WINS)) {
            vpPager.setCurrentItem(FooterSelected.WINS.getPagerPage(), FooterSelected.WINS.isAnimatePage());
        } else if (selectedElement.equals(FooterSelected.FAVORITE)) {
            vpPager.setCurrentItem(FooterSelected.FAVORITE.getPagerPage(), FooterSelected.FAVORITE.isAnimatePage());
        } else if (selectedElement.equals(FooterSelected.WINNERS)) {
            vpPager.setCurrentItem(FooterSelected.WINNERS.getPagerPage(), FooterSelected.WINNERS.isAnimatePage());
        } else if (selectedElement.equals(FooterSelected.NUT_PLUS)) {
            // The NuSS plus page reloads the profile before it is shown.
            loadUserProfile();
            vpPager.setCurrentItem(FooterSelected.NUT_PLUS.getPagerPage(), FooterSelected.NUT_PLUS.isAnimatePage());
        } else if (selectedElement.equals(FooterSelected.NOTIFICATIONS)) {
            vpPager.setCurrentItem(FooterSelected.NOTIFICATIONS.getPagerPage(), FooterSelected.NOTIFICATIONS.isAnimatePage());
        }
        // Hides the soft keyboard after every page change made from code.
        KeyboardUtil.hideKeyboard(holder, MainScreen.this);
    }

    /**
     * Rebuilds the tag the support FragmentPagerAdapter gives each page fragment, from the pager's
     * view id and the adapter's item id; returns null when no fragment with that tag is in the
     * manager, for example a page not yet created.
     */
    public Fragment findFragmentByPosition(int position) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + vpPager.getId() + ":"
                + adapterViewPager.getItemId(position));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause marks the current channel for refresh on the next resume.
        refreshRequest = true;
        unregisterReceiver(mMessageReceiver);
    }

    protected void changeFilterToWinners() {
        changePage(FooterSelected.WINNERS);
        header.changeColorHeader(FooterSelected.WINNERS);
    }

    private void initViewPager() {
        vpPager = (ViewPager) findViewById(R.id.viewPager);
        vpPager.setOffscreenPageLimit(VIEW_PAGER_OFFSET_LIMIT);
        adapterViewPager = new MainScreenAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // Forwards distance updates from page fragments to the header's filter view.
        adapterViewPager.setTicketDistanceChange(new BaseFragment.TicketDistanceChange() {
            @Override
            public void onDistanceUpdate(String distance) {
                header.getFilterView().updateDistance(distance);
            }
        });
        vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The last page selected, kept by the listener itself; it starts at page 0.
            int mCurrentPosition = VIEW_PAGER_DEFAULT_POSITION;
            // A drag must pass 20% of a page width before the revealed page is refreshed.
            float threshHold = 0.2f;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogHelper.printInfoMsg("page position = " + position + " positionOffset = " + positionOffset + " pageNormalState " + pagerNormalState);
                // Works out which page a drag is revealing. Example: current page 1 dragged left
                // gives position 1 and offset 0.3, so page 2 is refreshed; dragged right gives
                // position 0 and an offset falling from 1, e.g. 0.7, so page 0 is refreshed.
                // updateChannel clears pagerNormalState, so the drag starts no second refresh.
                if (position == mCurrentPosition && positionOffset > threshHold && pagerNormalState) {
                    slowDragUpdateRequest = true;
                    updateChannel(position + 1);
                } else if (positionOffset > threshHold && pagerNormalState) {
                    slowDragUpdateRequest = true;
                    updateChannel(position);
                }

                // A zero pixel offset means the pager has settled, so the next drag may refresh
                // again.
                if (positionOffsetPixels == 0) {
                    pagerNormalState = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                LogHelper.printInfoMsg("page selected position = " + position + " footer click =" + footerRequestChange + "  / slow update = " + slowDragUpdateRequest);
                mCurrentPosition = position;
                // Any position not matched below falls back to RALDENO.
                FooterSelected footerSelected = FooterSelected.RALDENO;
                if (position == FooterSelected.WINS.getPagerPage()) {
                    footerSelected = FooterSelected.WINS;
                } else if (position == FooterSelected.FAVORITE.getPagerPage()) {
                    footerSelected = FooterSelected.FAVORITE;
                } else if (position == FooterSelected.WINNERS.getPagerPage()) {
                    footerSelected = FooterSelected.WINNERS;
                } else if (position == FooterSelected.NUT_PLUS.getPagerPage()) {
                    footerSelected = FooterSelected.NUT_PLUS;
                } else if (position == FooterSelected.NOTIFICATIONS.getPagerPage()) {
                    footerSelected = FooterSelected.NOTIFICATIONS;
                }

                footerView.changeState(footerSelected);
                if (footerRequestChange) { // here we pick the footer mode
                    footerRequestChange = false;
                    updateChannel(position);
                } else if (!slowDragUpdateRequest) {
                    updateChannel(position);
                    header.changeColorHeader(footerSelected);
                } else {
                    header.changeColorHeader(footerSelected);
                }
                slowDragUpdateRequest = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Shown once the listener is attached, so that onPageSelected clears footerRequestChange.
        if (showNotifications) {
            showNotificationScreen();
        }
        // Sends ticket taps from the page fragments to the handlers below.
        adapterViewPager.setTicketSelectedListener(new MainScreenAdapter.TicketSelectedListener() {
            @Override
            public void onRaldenoTicketSelected() {
                LogHelper.printInfoMsg("INFO, mainScreen requesting RALDENO main ticket");
                ticketSelected();
            }

            @Override
            public void onWinTicketSelected(boolean favorite) {
                LogHelper.printInfoMsg("INFO, mainScreen requesting WIN selected -> " + favorite);
                winSelected(favorite);
            }

            @Override
            public void onWinnerTicketSelected() {
                goToWinnerSelectedScreen();
            }

        });
    }

    /**
     * A selected win ticket of type SOCIAL runs its social action; any other, or none, opens the
     * win screen.
     */
    public void winSelected(boolean favorite) {
        if (raldenoApplication.getWinSelected() != null && raldenoApplication.getWinSelected().getTicketType().equals(TicketType.SOCIAL)) {
            processSocialTicket(raldenoApplication.getWinSelected());
        } else {
            goToWinSelectedScreen(favorite);
        }
    }

    /**
     * Requires the application to hold a selected ticket with a type; SOCIAL tickets run their
     * social action and all others open the selected-ticket screen.
     */
    public void ticketSelected() {
        TicketType ticketType = raldenoApplication.getTicketSelected().getTicketType();
        if (ticketType.equals(TicketType.SOCIAL)) {
            processSocialTicket(raldenoApplication.getTicketSelected());
        } else {
            goToRaldenoSelectedScreen();
        }
    }

    private void showNotificationScreen() {
        // Sets the footer state directly as well, so it is right even if the pager does not report
        // a page change.
        footerView.changeState(FooterSelected.NOTIFICATIONS);
        changePage(FooterSelected.NOTIFICATIONS);
        header.changeColorHeader(FooterSelected.NOTIFICATIONS);
    }

    /**
     * A ticket with no social activity type does nothing; each known type runs one action.
     */
    private void processSocialTicket(SocialTicket ticketSelected) {
        SocialActivityType socialActivityType = ticketSelected.getSocialActivityType();
        if (socialActivityType != null) {
            if (SocialActivityType.INVITE.equals(socialActivityType)) {
                // A missing profile counts as not anonymous, so it leads to the invite link with
                // the current user's id.
                boolean isAnonymous = false;
                if (raldenoApplication.getUserProfile() != null) {
                    isAnonymous = raldenoApplication.getUserProfile().isAnonymous();
                }
                if (isAnonymous) {
                    showNussPlusLocked();
                } else {
                    createBranchLinkWithIds(user.getUserId(), null, null, LinkType.INVITE_LINK);
                }
            } else if (SocialActivityType.APP_DOWNLOAD.equals(socialActivityType)
                    || SocialActivityType.APP_DOWNLOAD_360DIALOG.equals(socialActivityType)
                    || SocialActivityType.LINK.equals(socialActivityType)) {
                String url = ticketSelected.getAppDownloadUrl();
                // The award is stored before the user leaves the app, so onResume can show it when
                // they come back.
                showNutsAward = true;
                nutsAward = ticketSelected.getSocialActivityNutsAward();
                // URLs containing ADVERT_KEY go through openCallbackLink and the rest through
                // socialDownload; both receive the advert id and whether to open the URL outside
                // the app.
                if (url.contains(ADVERT_KEY)) {
                    openCallbackLink(url, ticketSelected.getAdvertId(), ticketSelected.isAppDownloadUrlOpenExternal());
                } else {
                    socialDownload(ticketSelected.getAppDownloadUrl(), ticketSelected.getAdvertId(), ticketSelected.isAppDownloadUrlOpenExternal());
                }

            } else if (SocialActivityType.LIKE.equals(socialActivityType)) {
                // The server call runs asynchronously, and the page intent is started at once,
                // without waiting for its result.
                socialLikeApi(ticketSelected.getAdvertId());
                startActivity(IntentHelper.getRaldenoFacebookPageIntent(getPackageManager()));
            } else if (SocialActivityType.RATE.equals(socialActivityType)) {
                // Reports the rating to the server, then opens the store listing without waiting
                // for the reply.
                socialRateApi(ticketSelected.getAdvertId());
                rateApp();
            } else if (SocialActivityType.AD_NETWORK.equals(socialActivityType)) {
                requestFyberOfferwall();
            } else if (SocialActivityType.TRIALPAY.equals(socialActivityType)) {
                requestTrialPayOfferwall();
            }
        }
    }

    public void requestTrialPayOfferwall() {
        tpEarnNutsEvent.fire();
    }

    /**
     * Requests the offer wall with the user id as pub0; fyberRequestCallback opens it or logs why
     * it could not.
     */
    public void requestFyberOfferwall() {
        OfferWallRequester.create(fyberRequestCallback)
                .addParameter("pub0", getCurrentUserId())
                .request(this);
    }

    /**
     * Public entry point to the inherited loadUserProfile.
     */
    public void requestUserProfile() {
        loadUserProfile();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the nuts overlay; on any page other than 0 it returns to the RALDENO
        // page; only on page 0 does the default back behaviour run.
        if (header != null && header.isNutsOverlayInfoVisible()) {
            header.hideOverlayOnBackPressed();
        } else if (vpPager.getCurrentItem() != 0) {
            changePage(FooterSelected.RALDENO);
            header.changeColorHeader(FooterSelected.RALDENO);
        } else {
            super.onBackPressed();
        }
    }

    public void socialLikeApi(Long id) {
        LogHelper.printInfoMsg("INFO socialTicket type LIKE, advID: " + id);
        // Tracks the like click before the server call, so it is counted even if the call fails.
        adjustEventTrack(AdjustTokens.CLICK_ON_LIKE_TOKEN);
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        SocialAction socialAction = new SocialAction();
        socialAction.setToken(user.getToken());
        socialAction.setAdvertId(id);
        // On success the profile and nuts count are reloaded to show the reward; a failure is
        // ignored and nothing changes on screen.
        userService.socialLike(user.getUserId(), socialAction, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                loadUserProfile();
                refreshNutsCount();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    public void socialRateApi(Long id) {
        LogHelper.printInfoMsg("INFO socialTicket type RATE, advID: " + id);
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        SocialAction socialAction = new SocialAction();
        socialAction.setToken(user.getToken());
        socialAction.setAdvertId(id);
        // Same flow as socialLikeApi, without the tracking event.
        userService.socialRate(user.getUserId(), socialAction, new Callback<Object>() {
            @Override
            public void success(Object object, Response response) {
                loadUserProfile();
                refreshNutsCount();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }

    public void refreshNutsCount() {
        if (header != null)
            header.refreshNutsCount();
    }

    /***
     * Asks the location fragment at the given pager position to refresh its tickets.
     *
     * @param position pager position of the fragment
     */
    private void updateChannel(int position) {
        // Cleared first, so onPageScrolled starts no further refresh until the pager settles back
        // to a zero pixel offset.
        pagerNormalState = false;
        try {
            // If the fragment at this position is missing or is not a LocationFragment, the cast
            // or the calls throw and the catch below logs it instead of crashing.
            LocationFragment cf = (LocationFragment) findFragmentByPosition(position);
            // After a login was shown, this refresh also reloads the user's channel, once.
            if (requestLoginCheckUser) {
                cf.setUserChannelRefreshNeeded(true);
                requestLoginCheckUser = false;
            }
            cf.setRefresh(true);
            cf.setRefreshRequested(true);
            cf.update(position);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.printInfoMsg("error updating location fragment " + position);
        }
    }

    public void refreshNotificationsCount() {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        if (user != null) {
            // Skipped entirely when there is no user; a failed call changes nothing.
            userService.getNotificationsCount(user.getUserId(), user.getToken(), new Callback<NotificationCount>() {
                @Override
                public void success(NotificationCount newNotificationCount, Response response) {
                    if (newNotificationCount != null) {
                        if (footerView != null) {
                            LogHelper.printInfoMsg("INFO show notifications -> " + showNotifications);
                            // Example: count 3 on a normal start turns the red dot on; count 0, or
                            // any count when started from a push, turns it off.
                            if (newNotificationCount.getCount() > 0 && !showNotifications) {
                                showNotifications = false;
                                footerView
                                        .setRedIndicatorNotificationsVisibility(true);
                            } else {
                                footerView
                                        .setRedIndicatorNotificationsVisibility(false);
                            }
                        }
                        LogHelper.printInfoMsg("Is terms updated -> " + newNotificationCount.isTermsUpdated());
                        // Only sets the terms flag; showTermsUpdatedPopUp is what clears it.
                        if (newNotificationCount.isTermsUpdated()) {
                            UserHelper.setTermsUpdatedFlag(MainScreen.this, newNotificationCount.isTermsUpdated());
                        }
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });
        }
    }

    /**
     * Any broadcast with action refresh_notifications_count received while the screen is resumed
     * reloads the count.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshNotificationsCount();
        }
    };

    RequestCallback fyberRequestCallback = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            // Starts the offer-wall activity the SDK returned.
            startActivity(intent);
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            LogHelper.printInfoMsg("Fyber add not available");
        }

        @Override
        public void onRequestError(RequestError requestError) {
            LogHelper.printInfoMsg("RequestError for fyber offerwall");
        }
    };

    public void goToWinnerSelectedScreen() {
        Intent intent = new Intent(MainScreen.this, WinnerSelected.class);
        openActivitySlideInFromRight(intent, false);
    }

    public void goToProfileUpdateData() {
        Intent profileUpdate = new Intent(MainScreen.this, ProfileUpdate.class);
        // Both profile screens are opened for a result with request code 17.
        openActivityWithResultSlideInFromRight(profileUpdate, false, 17);
    }

    public void goToProfileScreen() {
        Intent intent = new Intent(MainScreen.this, Profile.class);
        openActivityWithResultSlideInFromRight(intent, false, 17);
    }

    /**
     * Anonymous users, or a missing profile, get the login screen instead of the ticket screen.
     */
    private void goToRaldenoSelectedScreen() {
        UserProfile userProfile = raldenoApplication.getUserProfile();
        if (userProfile != null && !userProfile.isAnonymous()) {
            Intent intent = new Intent(MainScreen.this, RaldenoSelected.class);
            openActivityWithResultSlideInFromRight(intent, false, REQUEST_CODE_FINISHED);
        } else {
            showLogin();
        }
    }

    private void goToWinSelectedScreen(boolean favorite) {
        Intent intent = new Intent(this, WinSelected.class);
        if (favorite) {
            // The favourite extra is only added when true; otherwise it is absent.
            intent.putExtra(WinSelected.KEY_FAVORITE_GOODIE, true);
        }

        openActivitySlideInFromRight(intent, false);
    }

    public void showLogin() {
        Intent intent = new Intent(MainScreen.this, BlurredActivity.class);
        intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.LOGIN_START_MODE.getLoginSignupMode());
        blurBehind(intent);
        // Makes the next channel refresh also reload the user's channel, so content changes after
        // a login.
        requestLoginCheckUser = true;
    }

    /**
     * Same blurred screen as login, started in the NuSS plus locked mode.
     */
    public void showNussPlusLocked() {
        Intent intent = new Intent(MainScreen.this, BlurredActivity.class);
        intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode());
        blurBehind(intent);
    }

    public void showAnonymousNutsOverlay() {
        Intent intent = new Intent(MainScreen.this, BlurredActivity.class);
        intent.putExtra(BlurredActivity.KEY_START_MODE, LoginSignupFlow.ANONYIMUS_NUTS_OVERLAY_MODE.getLoginSignupMode());
        blurBehind(intent);
    }

    public int getFilterHeight() {
        return header.getFilterHeight();
    }

    /**
     * Opens the store app's listing for this package, and falls back to the web listing when no
     * activity handles the store URI.
     */
    protected void rateApp() {
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onDestroy() {
        // Sends collected KPI events before the activity is torn down.
        KpiHelper.getmInstance().sendEvents();
        super.onDestroy();
    }
}
