/*
 * Shows a short popup that blinks between a filled and an outlined look and then removes itself
 * from the back stack. newInstance serializes an AnimatedPopupDescription to JSON in the
 * arguments, and onCreate parses it back. onCreateView binds the views and calls init, which picks
 * colours, icons and text for the popup type, shows the filled state and starts a chain of delayed
 * callbacks. Each callback either flips the state through switchAnimation or, after
 * ANIMATION_SWITCH_COUNT flips, pops the back stack. animationCount and activeAnimation carry the
 * progress from one callback to the next.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.enums.AnimatedPopupType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.AnimatedPopupDescription;

public class AnimatedPopupFragment extends Fragment {

    public static final String KEY_ANIMATED_TYPE = "key_animated_type";
    /**
     * Milliseconds between two consecutive state changes.
     */
    public static final int ANIMATION_DURATION = 400;
    /**
     * Number of flips before the popup closes.
     */
    public static final int ANIMATION_SWITCH_COUNT = 3;
    /**
     * 400 * 3 + 100 = 1300 ms; this class itself does not read it.
     */
    public static final int ANIMATION_DURATION_SUM = ANIMATION_DURATION * ANIMATION_SWITCH_COUNT + 100;

    /**
     * Resource ids for the two visual states. init fills them in, and setActiveElements and
     * setInactiveElements read them.
     */
    int iconActiveResId;
    int iconInactiveResId;
    int backgroundActiveResId;
    int backgroundInactiveResId;
    int activeTextColorResId;
    int inactiveTextColorResId;

    TextView text;
    TextView reward;
    ImageView icon;
    RelativeLayout background;

    /**
     * Starts true because init shows the filled state first.
     */
    boolean activeAnimation = true;
    /**
     * Counts the flips done so far; delaySwitch compares it against ANIMATION_SWITCH_COUNT.
     */
    int animationCount = 0;

    AnimatedPopupDescription animatedPopupDescription;

    public AnimatedPopupFragment() {}

    public static AnimatedPopupFragment newInstance(AnimatedPopupDescription animatedPopupDescription) {
        Gson gson = new Gson();
        AnimatedPopupFragment fragment = new AnimatedPopupFragment();
        Bundle args = new Bundle();


        // Stored as a JSON string so the arguments bundle keeps the description across fragment
        // recreation; onCreate parses it back with the same Gson mapping.
        args.putString(KEY_ANIMATED_TYPE, gson.toJson(animatedPopupDescription));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animated_popup, container, false);

        icon = (ImageView) view.findViewById(R.id.animatedPopup_iw_icon);
        text = (TextView) view.findViewById(R.id.animatedPopup_tw_text);
        reward = (TextView) view.findViewById(R.id.animatedPopup_tw_reward);
        background = (RelativeLayout) view.findViewById(R.id.animatedPopup_rl_background);

        loadFonts();

        // Kept hidden until init has applied the resources for the popup type, and then shown.
        background.setVisibility(View.GONE);

        // animatedPopupDescription is set in onCreate, which the framework runs before
        // onCreateView.
        init(animatedPopupDescription.getAnimatedPopupType());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        animatedPopupDescription = gson.fromJson(getArguments().getString(KEY_ANIMATED_TYPE), AnimatedPopupDescription.class);
    }

    /**
     * Each branch sets both background drawables, both icons and both text colours; all but
     * GOODY_WON also set the message. Most branches show the reward when the description carries
     * one. GOODY_WON and LOSE never touch the reward view, so it keeps the visibility the layout
     * gives it. Several types share a look: CODE, NUTS_WON and DAILY all use the purple set with
     * the plus icon.
     */
    private void init(AnimatedPopupType animatedPopupType) {


        if (animatedPopupType.equals(AnimatedPopupType.GOODY_WON)) {

            backgroundActiveResId = R.drawable.animated_popup_blue;
            backgroundInactiveResId = R.drawable.animated_popup_blue_empty;
            iconActiveResId = R.drawable.icon_anipop_good_white;
            iconInactiveResId = R.drawable.icon_anipop_good_blue;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.blue;


        } else if (animatedPopupType.equals(AnimatedPopupType.CODE)) {
            backgroundActiveResId = R.drawable.animated_popup_purple;
            backgroundInactiveResId = R.drawable.animated_popup_purple_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_purple;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.purple;


            text.setText(getString(R.string.nussCode));

            // Appending "" turns the reward into a string for setText.
            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.LOSE)) {

            backgroundActiveResId = R.drawable.animated_popup_red;
            backgroundInactiveResId = R.drawable.animated_popup_red_empty;
            iconActiveResId = R.drawable.icon_animated_lost_white;
            iconInactiveResId = R.drawable.icon_animated_lost_red;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.red;

            text.setText(getString(R.string.lose));

        } else if (animatedPopupType.equals(AnimatedPopupType.NUTS_LOST)) {

            backgroundActiveResId = R.drawable.animated_popup_red;
            backgroundInactiveResId = R.drawable.animated_popup_red_empty;
            iconActiveResId = R.drawable.icon_animated_nutminus_white;
            iconInactiveResId = R.drawable.icon_animated_nutminus_red;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.red;

            text.setText(getString(R.string.nutsWinLoseText));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.NUTS_WON)) {

            backgroundActiveResId = R.drawable.animated_popup_purple;
            backgroundInactiveResId = R.drawable.animated_popup_purple_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_purple;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.purple;

            text.setText(getString(R.string.nutsWinLoseText));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.PROFILE_UPDATE)) {

            backgroundActiveResId = R.drawable.animated_popup_green;
            backgroundInactiveResId = R.drawable.animated_popup_green_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_green;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.green;

            text.setText(getString(R.string.profileUpdated));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.REDEEM_REWARD)) {
            backgroundActiveResId = R.drawable.animated_popup_blue;
            backgroundInactiveResId = R.drawable.animated_popup_blue_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_blue;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.blue;


            text.setText(getString(R.string.goodyRedeemed));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.NUSS_ACTION)) {

            backgroundActiveResId = R.drawable.animated_popup_blue;
            backgroundInactiveResId = R.drawable.animated_popup_blue_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_blue;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.blue;


            text.setText(getString(R.string.nussAction));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.DAILY)) {

            backgroundActiveResId = R.drawable.animated_popup_purple;
            backgroundInactiveResId = R.drawable.animated_popup_purple_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_purple;
            activeTextColorResId = R.color.white;
            inactiveTextColorResId = R.color.purple;


            text.setText(getString(R.string.dailyNuts));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        } else if (animatedPopupType.equals(AnimatedPopupType.FACEBOOK)) {

            backgroundActiveResId = R.drawable.animated_popup_fb;
            backgroundInactiveResId = R.drawable.animated_popup_fb_empty;
            iconActiveResId = R.drawable.icon_animated_nutplus_white;
            iconInactiveResId = R.drawable.icon_animated_nutplus_fbblue;
            activeTextColorResId = R.color.white;
            // The inactive colour here is the Facebook SDK's blue colour resource.
            inactiveTextColorResId = R.color.com_facebook_blue;

            text.setText(getString(R.string.facebookLike));

            if (animatedPopupDescription.getReward() != null) {
                reward.setText(animatedPopupDescription.getReward() + "");
                reward.setVisibility(View.VISIBLE);
            }

        }


        // Order matters: the filled resources go on before the background becomes visible, and
        // only then does the blink timer start.
        setActiveElements();
        background.setVisibility(View.VISIBLE);
        delaySwitch();
    }

    /**
     * getResources throws IllegalStateException once the fragment is detached from its activity,
     * for example when a delayed callback fires after the popup has gone. The catch keeps that
     * case from crashing.
     */
    private void setActiveElements() {
        try {
            background.setBackgroundResource(backgroundActiveResId);
            icon.setImageResource(iconActiveResId);
            text.setTextColor(getResources().getColor(activeTextColorResId));
            reward.setTextColor(getResources().getColor(activeTextColorResId));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setActiveElements but applies the outlined resources.
     */
    private void setInactiveElements() {
        try {
            background.setBackgroundResource(backgroundInactiveResId);
            icon.setImageResource(iconInactiveResId);
            text.setTextColor(getResources().getColor(inactiveTextColorResId));
            reward.setTextColor(getResources().getColor(inactiveTextColorResId));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one callback on a Handler bound to the calling thread's looper, here the main thread.
     * Trace: at 0 ms init shows the filled state. At 400, 800 and 1200 ms the count goes to 1, 2
     * and 3 with outlined, filled and outlined looks. At 1600 ms the count equals 3, so the popup
     * closes.
     */
    private void delaySwitch() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animationCount < ANIMATION_SWITCH_COUNT) {
                    switchAnimation();
                } else {
                    closePopup();
                }
            }
        }, ANIMATION_DURATION);
    }

    /**
     * getActivity returns null once the fragment is detached; the broad catch keeps that case from
     * crashing.
     */
    private void closePopup() {
        try {
            // Hides the popup at once, before the back stack change takes effect.
            background.setVisibility(View.INVISIBLE);
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the state, counts the flip, applies the matching resources and schedules the next
     * tick, so each tick schedules at most one successor.
     */
    private void switchAnimation() {
        activeAnimation = !activeAnimation;
        animationCount++;

        if (activeAnimation) {
            setActiveElements();
        } else {
            setInactiveElements();
        }

        delaySwitch();
    }

    /**
     * Both text views get the same black typeface, and the helper is closed once they are set.
     */
    private void loadFonts() {
        TypefaceHelper mTypeface = new TypefaceHelper(getActivity());
        mTypeface.setVariableBlack(text);
        mTypeface.setVariableBlack(reward);
        mTypeface.close();
    }

}
