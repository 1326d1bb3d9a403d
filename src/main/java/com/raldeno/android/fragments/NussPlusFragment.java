/*
 * Shows a screen where a signed-in user types a reward code and picks from five reward boxes
 * (invite, update, like, fyber, trialpay), each wired to an action on the hosting MainScreen. The
 * content becomes visible only when two flags are both set: userProfileReady, set by
 * userProfileUpdateNeeded after onResume asks the activity for a profile, and nussBoxesReady, set
 * once the boxes have reported drawn line counts through onDrawFinished. onPause clears both
 * flags, so each resume repeats this handshake. Entered codes go to UserService through Retrofit,
 * and the results appear as popups on the host activity.
 */
package com.raldeno.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.common.AdjustTokens;
import com.raldeno.android.common.AppConfig;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.enums.EmptyScreenType;
import com.raldeno.android.enums.LinkType;
import com.raldeno.android.enums.PopupErrorType;
import com.raldeno.android.enums.UserCodeType;
import com.raldeno.android.helpers.IntentHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.AnimatedPopupDescription;
import com.raldeno.android.models.CodeRequest;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.NussBoxViewStyle;
import com.raldeno.android.models.UserCodeResponse;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.util.KeyboardUtil;
import com.raldeno.android.util.PopupDescriptionFactory;
import com.raldeno.android.views.EmptyScreenView;
import com.raldeno.android.views.NussBoxView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Every action casts getActivity() to MainScreen or BaseActivity, so the fragment must be hosted
 * by a MainScreen and be attached when these run.
 */
public class NussPlusFragment extends LocationFragment implements NussBoxView.NussBoxDrawListener {
    /**
     * Number of onDrawFinished calls that counts as every box being measured; it matches the five
     * NussBoxView fields.
     */
    private static final int BOX_COUNT = 5;
    private static final int ANIMATED_POPUP_DELAY_MS = 2000;
    /**
     * Delay before the like box is redrawn as disabled after it is tapped.
     */
    private static final int FB_LIKE_INVITE_DELAY_MS = 1000;
    /**
     * Starts at 1 and is incremented after the check in onDrawFinished, so the fifth callback is
     * the first with counter >= BOX_COUNT. It is never reset, so every later callback also passes
     * that check.
     */
    private int counter = 1;
    /**
     * Set when the like box is tapped; onResume reads and clears it, so the like popup appears
     * once on returning from the opened page.
     */
    private boolean showLikeAnimatedPopup;
    /**
     * Both flags are cleared in onPause, and checkUserIdentity shows the content only when both
     * are true.
     */
    private boolean nussBoxesReady;
    private boolean userProfileReady;
    /**
     * True when only trialpay is enabled and the fyber box is restyled to carry it; the fyber
     * click listener then opens the trialpay wall instead. onResume resets it before a new profile
     * is applied.
     */
    private boolean fyberDisabledTrialpayActive;

    public static NussPlusFragment newInstance() {
        return new NussPlusFragment();
    }

    /* outlets */
    ScrollView scrollHolder;
    RelativeLayout holder;
    TextView codeTitle;
    EditText code;
    TextView nussPlusText;
    NussBoxView invite;
    NussBoxView update;
    NussBoxView like;
    NussBoxView fyber;
    NussBoxView trialpay;


    /* outlets end */

    /* variables */
    UserProfile userProfile;
    /**
     * Largest text line count reported by any box; null until the first onDrawFinished call.
     */
    Integer maximumBoxLines;

    /* variables end */

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nuss_plus, container, false);

        emptyScreenView = (EmptyScreenView) view.findViewById(R.id.channel_es_empty);
        scrollHolder = (ScrollView) view.findViewById(R.id.nussPlus_sw_scrollHolder);
        holder = (RelativeLayout) view.findViewById(R.id.holder);
        codeTitle = (TextView) view.findViewById(R.id.nussPlus_tw_codeTitle);
        code = (EditText) view.findViewById(R.id.nussPlus_et_code);
        nussPlusText = (TextView) view.findViewById(R.id.nussPlus_tw_belowCodeText);
        invite = (NussBoxView) view.findViewById(R.id.nussPlus_nb_invite);
        update = (NussBoxView) view.findViewById(R.id.nussPlus_nb_update);
        like = (NussBoxView) view.findViewById(R.id.nussPlus_nb_like);
        fyber = (NussBoxView) view.findViewById(R.id.nussPlus_nb_fyber);
        trialpay = (NussBoxView) view.findViewById(R.id.nussPlus_nb_trialpay);

        setNussBoxDrawListener();
        // Initial profile from the application; userProfileUpdateNeeded replaces it when a newer
        // one is available.
        userProfile = raldenoApplication.getUserProfile();

        loadFonts();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * This screen does not use location updates; the override does nothing.
     */
    @Override
    protected void locationReady(MyLocation location) {

    }

    /**
     * hides NussPlussLayout
     */
    private void hideNussPlussLayout() {
        scrollHolder.setVisibility(View.GONE);
    }

    /**
     * displays fragment content based on network connection and user
     */
    private void checkNussPlussLayout() {
        // Being offline takes priority: the content is hidden and the no-internet screen shown.
        // Anonymous users get the empty-channel screen. A null profile falls through to the setup
        // branch, where checkEnabledButtons binds nothing.
        if (Connectivity.isConnected(getActivity()) == false) {
            hideNussPlussLayout();
            showEmptyScreenError(EmptyScreenType.NO_INTERNET);
        } else {
            if (userProfile != null && userProfile.isAnonymous()) {
                hideNussPlussLayout();
                showEmptyScreenError(EmptyScreenType.EMPTY_CHANNEL);
            } else {
                // Fonts are applied again here as well as in onCreateView. checkEnabledButtons
                // then binds data and listeners, and enableCodeBox installs the editor listener
                // again.
                loadFonts();
                checkEnabledButtons();
                hideKeyboard();
                enableCodeBox();
            }
        }
    }

    /**
     * registers draw listeners on all nussBoxes
     * this is to ensure the height of all nussBoxes is the same
     */
    private void setNussBoxDrawListener() {
        // Registration depends on the scroll holder being enabled or shown;
        // userProfileUpdateNeeded calls this again, so the boxes can still register after
        // onCreateView.
        if (scrollHolder.isEnabled() || scrollHolder.isShown()) {
            invite.setNussBoxDrawListener(this);
            like.setNussBoxDrawListener(this);
            update.setNussBoxDrawListener(this);
            fyber.setNussBoxDrawListener(this);
            trialpay.setNussBoxDrawListener(this);
        }
    }

    /**
     * loads fonts
     */
    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNBold(codeTitle);
        typefaceHelper.setHNMedium(code);
        typefaceHelper.setHNRegular(nussPlusText);
        typefaceHelper.close();
    }

    /**
     * enables entering a code
     */
    private void enableCodeBox() {
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, and the Adjust event is tracked before the
                // request. Returning false leaves the action unconsumed, so the system's default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AdjustEvent adjustEvent = new AdjustEvent(AdjustTokens.FILLED_IN_NUTS_CODE);
                    Adjust.trackEvent(adjustEvent);
                    codeApi();
                }
                return false;
            }
        });
    }

    /**
     * checks which button is enabled, sets colors and listeners
     */
    private void checkEnabledButtons() {
        // Nothing is bound while the profile is null; the boxes keep whatever data they already
        // had.
        if (userProfile != null) {
            int fbNutAward = userProfile.getLikeFbNutsAward();
            int updateNutAward = userProfile.getRemainingUpdateNutsBonus();
            // Example: like enabled, not yet liked, award 10 gives true; an award of 0 or a past
            // like gives false. The click listeners below capture this value and the value of
            // updateEnabled, so they reflect this profile until the next call.
            boolean likeEnabled =
                    userProfile.isLikeEnabled() && userProfile.isHasLikedFb() == false
                            && fbNutAward != 0;
            boolean updateEnabled = updateNutAward > 0;

            like.setData(likeEnabled, userProfile.getLikeFbNutsAward(), null);
            invite.setData(userProfile.isInviteEnabled(), userProfile.getInviterNutsAward(), null);
            // The offer boxes first get an award of 0; the branches below restyle them and may
            // replace this data.
            fyber.setData(userProfile.isAdNetworkEnabled(), 0, null);
            trialpay.setData(userProfile.isTrialpayEnabled(),0,null);

            /* check is fyber and trialpay enabled*/
            if (userProfile.isAdNetworkEnabled() == false && userProfile.isTrialpayEnabled() == false) {
                // Neither offer wall is enabled: both boxes are hidden, but INVISIBLE keeps their
                // space in the layout.
                fyber.setVisibility(View.INVISIBLE);
                trialpay.setVisibility(View.INVISIBLE);
            } else if (userProfile.isTrialpayEnabled() && userProfile.isAdNetworkEnabled() == false) {
                // Only trialpay is enabled: the fyber slot is restyled as trialpay and shown while
                // the trialpay slot is hidden, so the offer takes the first position.
                fyberDisabledTrialpayActive = true;
                fyber.updateNussBox(buildNussBoxViewStyle(true));
                fyber.setData(true, 0, null);
                trialpay.setVisibility(View.INVISIBLE);
                fyber.setVisibility(View.VISIBLE);
            } else if (userProfile.isTrialpayEnabled() == false && userProfile.isAdNetworkEnabled()) {
                // Only the ad network is enabled: the fyber box keeps its own style and trialpay
                // is hidden.
                fyber.setData(userProfile.isAdNetworkEnabled(),0,null);
                fyber.updateNussBox(buildNussBoxViewStyle(false));
                fyber.setVisibility(View.VISIBLE);
                trialpay.setVisibility(View.INVISIBLE);
            } else {
                // Both are enabled: each box gets its own style and both are shown.
                fyber.updateNussBox(buildNussBoxViewStyle(false));
                trialpay.updateNussBox(buildNussBoxViewStyle(true));
                fyber.setVisibility(View.VISIBLE);
                trialpay.setVisibility(View.VISIBLE);
            }

            // Example: a remaining bonus of 50 enables the box showing 50. A remaining bonus of 0
            // disables it and shows the total bonus with the profile-filled-out text.
            if (updateEnabled) {
                update.setData(updateEnabled, userProfile.getRemainingUpdateNutsBonus(), null);
            } else {
                update.setData(updateEnabled, userProfile.getTotalUpdateNutsBonus(), getString(R.string.profileFilledOut));
            }

            /* click listener */
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like call and its popup flag are set before the page opens, so onResume
                    // can show the reward popup on return.
                    if (likeEnabled) {
                        if (userProfile.isAnonymous()) {
                            showLoginPopup();
                        } else {
                            disableButtonAndCallLikeApi();
                            Intent intent = IntentHelper.getRaldenoFacebookPageIntent(getActivity().getPackageManager());
                            startActivity(intent);
                        }
                    }
                }
            });
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateEnabled) {
                        if (userProfile.isAnonymous()) {
                            showLoginPopup();
                        } else {
                            openProfilePage();
                        }
                    }
                }
            });
            invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads isInviteEnabled when tapped, while like and update use the values
                    // captured when the listeners were bound.
                    if (userProfile.isInviteEnabled()) {
                        if (userProfile.isAnonymous()) {
                            showLoginPopup();
                        } else {
                            shareLink();
                        }
                    }
                }
            });

            fyber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the two offer boxes the anonymous check comes first, so anonymous users
                    // get the login popup even when the offer is disabled.
                    if (userProfile.isAnonymous()) {
                        showLoginPopup();
                    } else {
                        // When the fyber slot carries trialpay, a tap opens the trialpay wall.
                        // Otherwise it opens the fyber wall, but only if the ad network is
                        // enabled.
                        if (fyberDisabledTrialpayActive && userProfile.isTrialpayEnabled()) {
                            openTrialpayOfferWall();
                        } else if (userProfile.isAdNetworkEnabled()) {
                            openFyberOfferWall();
                        }
                    }
                }
            });

            trialpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userProfile.isAnonymous()) {
                        showLoginPopup();
                    } else {
                        if (userProfile.isTrialpayEnabled()) {
                            openTrialpayOfferWall();
                        }
                    }
                }
            });

            // These config checks run last and override the visibility chosen above, and removing
            // the listener makes taps do nothing. For example, with trialpay only and hasFyber()
            // false, the slot that was carrying trialpay is hidden.
            if (!AppConfig.getInstance().hasFyber()) {
                fyber.setVisibility(View.INVISIBLE);
                fyber.setOnClickListener(null);
            }

            // hasTapjoy() decides whether the trialpay box is kept.
            if (!AppConfig.getInstance().hasTapjoy()) {
                trialpay.setVisibility(View.INVISIBLE);
                trialpay.setOnClickListener(null);
            }
        }
    }

    /**
     * Build NussBoxViewStyle for the offer wall box
     *
     * @param buildTrialPay If true then setup for Trialpay, else setup for Fyber
     * @return returns NussBoxViewStyle model
     */
    private NussBoxViewStyle buildNussBoxViewStyle(boolean buildTrialPay) {
        NussBoxViewStyle nussBoxViewStyle = new NussBoxViewStyle();

        if (buildTrialPay) {
            nussBoxViewStyle.setBigIconId(R.drawable.icon_nutplus_collect_trialpay);
            nussBoxViewStyle.setTopBackgroundId(R.drawable.frame_nutplus_top_red);
            nussBoxViewStyle.setBoxHeadlineTextId(R.string.nussPlusTrialPayTitle);
            nussBoxViewStyle.setBoxTextId(R.string.nussPlusTrialPayText);
            nussBoxViewStyle.setTextColor(R.color.red);
        } else {
            nussBoxViewStyle.setBigIconId(R.drawable.icon_nutplus_earnnuts);
            nussBoxViewStyle.setTopBackgroundId(R.drawable.frame_nutplus_top_yellow);
            nussBoxViewStyle.setBoxHeadlineTextId(R.string.nussPlusFyberTitle);
            nussBoxViewStyle.setBoxTextId(R.string.nussPlusFyberText);
            nussBoxViewStyle.setTextColor(R.color.yellow);
        }

        return nussBoxViewStyle;
    }

    /**
     * sets same minimum lines for all nussBoxes
     */
    private void setBoxMinimumNumOfLines() {
        // maximumBoxLines is unboxed in each call, so it must be non-null here; onDrawFinished
        // calls this only after setting it.
        invite.setTextMinimumLines(maximumBoxLines);
        like.setTextMinimumLines(maximumBoxLines);
        update.setTextMinimumLines(maximumBoxLines);
        fyber.setTextMinimumLines(maximumBoxLines);
        trialpay.setTextMinimumLines(maximumBoxLines);
    }

    /**
     * Only show all NussBoxes after set minimum lines for all NussBoxes
     */
    private void showNussBoxes() {
        // Makes all five boxes visible regardless of earlier hiding. In userProfileUpdateNeeded
        // this runs before checkNussPlussLayout, so the offer-wall visibility from
        // checkEnabledButtons is applied after it.
        invite.setVisibility(View.VISIBLE);
        like.setVisibility(View.VISIBLE);
        update.setVisibility(View.VISIBLE);
        fyber.setVisibility(View.VISIBLE);
        trialpay.setVisibility(View.VISIBLE);
    }

    /**
     * sends the entered code; shows a popup on success or when the code is wrong
     */
    private void codeApi() {
        // Token and id come from the inherited user field. The text is trimmed, so surrounding
        // spaces are not sent, and an empty box is still sent as an empty code.
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());
        CodeRequest codeRequest = new CodeRequest();
        codeRequest.setCode(code.getText().toString().trim());
        codeRequest.setToken(user.getToken());
        userService.sendCode(user.getUserId(), codeRequest, new Callback<UserCodeResponse>() {
            @Override
            public void success(UserCodeResponse userCodeResponse, Response response) {
                // The box is cleared after every successful response, including code types that
                // show no popup.
                showCodeSuccessPopup(userCodeResponse);
                if (code != null) {
                    code.setText("");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error != null && error.getResponse() != null) {
                    // Only status 489 gives feedback, while the fragment is attached. Other statuses,
                    // and errors without a response such as network failures, are ignored.
                    if (error.getResponse().getStatus() == 489 && getActivity() != null) {
                        showWrongCodePopup();
                    }
                }
            }
        });
    }

    /**
     * shows that a code was entered and how many nuts were awarded
     * @param userCodeResponse
     */
    private void showCodeSuccessPopup(UserCodeResponse userCodeResponse) {
        AnimatedPopupDescription animatedPopupDescription = new AnimatedPopupDescription();
        // Only AWARD_NUTS codes show a popup and refresh the nut count, and only while the fragment
        // is attached. For these, getValue must hold an integer or parseInt throws
        // NumberFormatException.
        if (userCodeResponse.getCodeType().equals(UserCodeType.AWARD_NUTS) && getActivity() != null) {
            animatedPopupDescription.setReward(Integer.parseInt(userCodeResponse.getValue()));
            animatedPopupDescription.setAnimatedPopupType(AnimatedPopupType.CODE);
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.showAnimatedPopup(animatedPopupDescription);
            refreshNutsCountNeeded();
        }
    }

    /**
     * shows popup saying that the entered code is not valid
     */
    private void showWrongCodePopup() {
        // Needs an attached activity; the failure callback checks this before calling.
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showPopup(PopupDescriptionFactory.getErrorPopupDescription(getActivity(), PopupErrorType.ERROR_TYPE_NUSS_PLUS_WRONG_CODE, null));
    }

    /**
     * calls the like api, disables the like button and flags the animatedPopup to be shown on resume
     */
    private void disableButtonAndCallLikeApi() {
        // The flag is set first, so the next onResume, which follows the page opened by the click
        // listener, shows the popup.
        showLikeAnimatedPopup = true;
        ((MainScreen) getActivity()).socialLikeApi(null);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the box's display changes to disabled with the same award; the click
                // listener is replaced the next time checkEnabledButtons runs.
                like.setData(false, userProfile.getLikeFbNutsAward(), null);
            }
        }, FB_LIKE_INVITE_DELAY_MS);
    }

    /**
     * fyber
     */
    private void openFyberOfferWall() {
        MainScreen mainScreen = (MainScreen) getActivity();
        mainScreen.requestFyberOfferwall();
    }

    /**
     * trialpay
     */
    private void openTrialpayOfferWall() {
        MainScreen mainScreen = (MainScreen) getActivity();
        mainScreen.requestTrialPayOfferwall();
    }

    /**
     * tells the activity to refresh nutsCount
     */
    private void refreshNutsCountNeeded() {
        MainScreen mainScreen = (MainScreen) getActivity();
        mainScreen.refreshNutsCount();
    }

    /**
     * show login popup
     */
    private void showLoginPopup() {
        MainScreen mainScreen = (MainScreen) getActivity();
        mainScreen.showNussPlusLocked();
    }


    /**
     * creates branch invite link to share with friends
     */
    private void shareLink() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        // Shares an invite link for the current user id; the two other ids are passed as null.
        baseActivity.createBranchLinkWithIds(user.getUserId(), null, null, LinkType.INVITE_LINK);
    }

    /**
     * opens profile page
     */
    private void openProfilePage() {
        MainScreen mainScreen = (MainScreen) getActivity();
        mainScreen.goToProfileUpdateData();
    }

    /**
     * hides keyboard and moves focus from the code box to the holder
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(holder, getActivity());
        code.clearFocus();
        holder.requestFocus();
    }

    /**
     * shows different layouts based on user
     */
    private void checkUserIdentity() {
        // Shows the content only for a known, non-anonymous user after both readiness flags are
        // set. checkNussPlussLayout handles anonymous users.
        if (userProfile != null) {
            if (!userProfile.isAnonymous() && userProfileReady && nussBoxesReady) {
                hideEmptyScreen();
                scrollHolder.setVisibility(View.VISIBLE);
                showNussBoxes();
            }
        }
    }

    @Override
    public void onResume() {
        // The trialpay flag is reset before a fresh profile is requested, the pending like popup
        // is consumed once, and super.onResume runs last.
        fyberDisabledTrialpayActive = false;
        requestLoadUserProfile();
        if (showLikeAnimatedPopup) {
            showLikeAnimatedPopup = false;
            showAnimatedLikePopup();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flags forces a new profile and a new draw report before the content is
        // shown again; counter and maximumBoxLines are kept.
        nussBoxesReady = false;
        userProfileReady = false;
    }

    /**
     * waits for user profile to be ready and sets ui, checks if user is anonymous
     */
    public void userProfileUpdateNeeded() {
        // Set even when raldenoApplication is null. In that case the previous profile is kept.
        userProfileReady = true;
        if (raldenoApplication != null) {
            userProfile = raldenoApplication.getUserProfile();
        }
        // First show the content if both flags allow it, then choose between the empty screens and
        // binding data, then register the draw listeners again.
        checkUserIdentity();
        checkNussPlussLayout();
        setNussBoxDrawListener();
    }

    private void requestLoadUserProfile() {
        MainScreen mainActivity = (MainScreen) getActivity();
        mainActivity.requestUserProfile();
    }

    /**
     * shows animatedPopup informing the user about free nuts for liking fb page
     */
    private void showAnimatedLikePopup() {
        final AnimatedPopupDescription animatedPopupDescription = new AnimatedPopupDescription();
        // The award is read now. The popup appears ANIMATED_POPUP_DELAY_MS (2 s) later, unless the
        // fragment is detached by then.
        animatedPopupDescription.setReward(userProfile.getLikeFbNutsAward());
        animatedPopupDescription.setAnimatedPopupType(AnimatedPopupType.FACEBOOK);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity != null) baseActivity.showAnimatedPopup(animatedPopupDescription);
            }
        }, ANIMATED_POPUP_DELAY_MS);
    }

    /**
     * Listener that informs when all boxes are drawn
     */
    @Override
    public void onDrawFinished(int lineCount) {
        // Keeps a running maximum. Example: boxes reporting 3, 5, 2, 4 and 4 leave 5. The fifth
        // call, with counter at 5, sets nussBoxesReady, pads every box to 5 lines so their heights
        // match, and may show the content.
        if (maximumBoxLines == null) {
            maximumBoxLines = lineCount;
        } else {
            if (maximumBoxLines < lineCount) {
                maximumBoxLines = lineCount;
            }
        }
        if (counter >= BOX_COUNT) {
            nussBoxesReady = true;
            setBoxMinimumNumOfLines();
            checkUserIdentity();
        }
        counter++;
    }
}
