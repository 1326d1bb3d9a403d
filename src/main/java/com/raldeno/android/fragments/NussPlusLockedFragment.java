/*
 * Shows a locked screen with a title, a text and a next button that sends the user into the
 * login/signup menu. newInstance stores a start mode in the arguments, and onCreate reads it back
 * before onCreateView runs. When the mode is the anonymous-nuts overlay, onCreateView swaps in the
 * overlay texts. The next button forwards a SHOW_LOGIN_SIGNUP_MENU request to the inherited
 * onLoginActionType listener, if one is set.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.enums.LoginSignupFlow;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.views.LongButtonView;

public class NussPlusLockedFragment extends LoginBaseFragment {
    public static final String NUSS_PLUS_LOCKED_FRAGMENT_TAG = "nuss_plus_locked_fragment_tag";
    public static final String KEY_STAR_MODE = "key_start_mode_login_base";

    /**
     * The mode is kept in the fragment arguments, which the platform restores when it re-creates
     * the fragment.
     */
    public static NussPlusLockedFragment newInstance(int startMode) {
        NussPlusLockedFragment nussPlusLockedFragment = new NussPlusLockedFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STAR_MODE, startMode);
        nussPlusLockedFragment.setArguments(args);
        return nussPlusLockedFragment;
    }

    /**
     * Falls back to the locked-screen mode when no mode was given.
     */
    int startMode;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nuss_plus_locked, container, false);

        title = (TextView) view.findViewById(R.id.nussPlusLocked_tw_title);
        text = (TextView) view.findViewById(R.id.nussPlusLocked_tw_text);
        next = (LongButtonView) view.findViewById(R.id.nussPlusLocked_lb_next);
        // Texts are swapped before fonts are applied; any other mode keeps the texts from the
        // layout.
        if (startMode == LoginSignupFlow.ANONYIMUS_NUTS_OVERLAY_MODE.getLoginSignupMode()) {
            changeTexts();
        }
        loadFonts();
        loadUI();
        return view;
    }

    private void changeTexts() {
        title.setText(getResources().getString(R.string.overlayNussATitle));
        text.setText(getResources().getString(R.string.overlayNussAText));
    }

    /* outlets */
    TextView title;
    TextView text;
    TextView orText;
    LongButtonView next;
    TextView cancelText;
    /* outlets end */

    /**
     * loads fonts
     */
    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNBold(title);
        typefaceHelper.setHNRegular(text);
        typefaceHelper.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, as newInstance ensures; only a missing key leads to the
        // default mode.
        if (getArguments().containsKey(KEY_STAR_MODE)) {
            startMode = getArguments().getInt(KEY_STAR_MODE);
        } else {
            startMode = LoginSignupFlow.NUSS_PLUS_LOCKED_MODE.getLoginSignupMode();
        }
    }

    private void loadUI() {
        next.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                // A tap does nothing while no listener is set.
                if (onLoginActionType != null) {
                    onLoginActionType.actionRequest(LoginActionRequestType.SHOW_LOGIN_SIGNUP_MENU);
                }
            }
        });
    }
}
