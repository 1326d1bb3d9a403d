/*
 * Shows a prompt screen that passes its two choices on to the login flow. onCreateView finds the
 * views first and then calls loadFonts and loadUI, which both need those views. The cancel text
 * sends CANCEL_GOODY and the next button sends SHOW_LOGIN_SIGNUP_MENU through onLoginActionType.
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
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.views.LongButtonView;

public class SaveGoodyFragment extends LoginBaseFragment {

    public static final String SAVE_GOODY_FRAGMENT_TAG = "saveGoodyFragment_fragment_tag";

    TextView title;
    TextView text;
    TextView cancelText;
    TextView orText ;

    LongButtonView next;

    /**
     * Takes no arguments, because the screen has no data of its own.
     */
    public static SaveGoodyFragment newInstance(){
        SaveGoodyFragment fragment = new SaveGoodyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_save_goody, container, false);

        title = (TextView) v.findViewById(R.id.saveGoody_tw_title);
        text = (TextView) v.findViewById(R.id.saveGoody_tw_text);
        cancelText = (TextView) v.findViewById(R.id.saveGoody_tw_cancel);
        orText = (TextView) v.findViewById(R.id.saveGoody_tw_orText);

        next = (LongButtonView) v.findViewById(R.id.saveGoody_lb_next);

        loadFonts();

        loadUI();

        return v;
    }

    private void loadFonts() {

        // The title and cancel text use the bold face and the body and "or" text the regular one;
        // the helper is closed once all four are set.
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNBold(title);
        typefaceHelper.setHNBold(cancelText);

        typefaceHelper.setHNRegular(text);
        typefaceHelper.setHNRegular(orText);

        typefaceHelper.close();



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void loadUI() {

        cancelText.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // Clicks do nothing while no action listener is attached to the fragment.
                if(onLoginActionType != null){
                    onLoginActionType.actionRequest(LoginActionRequestType.CANCEL_GOODY);
                }

            }
        });

        next.setOnClickListener( new LongButtonView.OnClickListener(){
            @Override
            public void onClick() {

                // Same null rule as cancel; the next button only asks for the login and signup
                // menu.
                if(onLoginActionType != null){
                    onLoginActionType.actionRequest(LoginActionRequestType.SHOW_LOGIN_SIGNUP_MENU);
                }

            }
        });



    }




}
