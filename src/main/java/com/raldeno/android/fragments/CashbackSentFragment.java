/*
 * Shows a confirmation that a cashback was sent, with a title, a message and one OK button. loadUI
 * wires the button to send a CLOSE request through the superclass's onLoginActionType listener.
 * Nothing happens when no listener is set.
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

public class CashbackSentFragment extends LoginBaseFragment {


    /**
     * Tag under which the host can register or find this fragment.
     */
    public static final String CASHBACK_SENT_OK = "CASHBACK_OK_TAG";
    private TextView title;
    private TextView text;
    LongButtonView ok;

    public static CashbackSentFragment newInstance() {
        CashbackSentFragment fragment = new CashbackSentFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashback_sent, container, false);
        title = (TextView) view.findViewById(R.id.cashbackOk_tw_title);
        text = (TextView) view.findViewById(R.id.cashbackOk_tw_text);
        ok = (LongButtonView) view.findViewById(R.id.cashbackOk_lb_ok);

        loadFonts();
        loadUI();

        return view;
    }

    private void loadUI() {
        ok.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                if (onLoginActionType != null) {
                    onLoginActionType.actionRequest(LoginActionRequestType.CLOSE);
                }
            }
        });
    }

    /**
     * The title is set in bold and the message in regular weight, and the helper is closed once
     * both are set.
     */
    private void loadFonts() {
        TypefaceHelper mTypeface = new TypefaceHelper(getActivity());
        mTypeface.setHNBold(title);
        mTypeface.setHNRegular(text);
        mTypeface.close();
    }
}
