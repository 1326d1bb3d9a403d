/*
 * Shows a one-button message screen built from an InfoMessage. newInstance stores the message as
 * JSON in the arguments, onCreate reads it back, and onCreateView binds the views, sets fonts and
 * listeners, then fills them from the message. The message type sets the button's label and icon.
 * When the user taps, the type also picks which request goes to the OnLoginActionType listener
 * inherited from LoginBaseFragment.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.enums.InfoMessageType;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.InfoMessage;
import com.raldeno.android.views.LongButtonView;

public class InfoFragment extends LoginBaseFragment {

    public static final String INFO_FRAGMENT = "info_fragment_tag";
    /**
     * Key of the JSON string of the InfoMessage inside the arguments bundle.
     */
    public static final String KEY_INFO_MESSAGE = "info_msg_object_KEY";

    TextView msg;
    LongButtonView confirm;
    TextView title;

    /**
     * Filled in onCreate from the arguments and read again later by both click listeners, so taps
     * act on the message that was shown.
     */
    private InfoMessage infoMessage;

    public static InfoFragment newInstance(InfoMessage message) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();

        Gson gson = new Gson();
        // A JSON string fits in the arguments Bundle, which the framework keeps when it recreates
        // the fragment; onCreate turns it back into an InfoMessage with Gson.
        args.putString(KEY_INFO_MESSAGE, gson.toJson(message));

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        msg = (TextView) view.findViewById(R.id.info_tw_msg);
        confirm = (LongButtonView) view.findViewById(R.id.info_lb_confirm);
        title = (TextView) view.findViewById(R.id.info_tw_title);
        loadFonts();
        loadUI();
        // onCreate runs before onCreateView in the fragment lifecycle, so infoMessage has already
        // been read from the arguments here.
        applyInfoMessage(infoMessage);
        return view;
    }

    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNRegular(msg);
        typefaceHelper.setHNBold(title);
        // The helper is closed only after both views have their typeface.
        typefaceHelper.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is parsed and infoMessage stays null.
        if (getArguments() != null) {
            Gson gson = new Gson();
            infoMessage = gson.fromJson(getArguments().getString(KEY_INFO_MESSAGE), InfoMessage.class);
        }
    }

    private void applyInfoMessage(InfoMessage infoMessage) {
        this.infoMessage = infoMessage;
        // The text is parsed as HTML, so markup in the message renders instead of showing as tags.
        msg.setText(Html.fromHtml(infoMessage.getMessage()));
        // A null title shows as an empty title.
        title.setText(infoMessage.getTitle());

        // Only OK, ANB and PASS_REST_OK set the OK label and checked icon; any other type keeps
        // the button text and icon from the layout.
        if (infoMessage.getInfoMessageType().equals(InfoMessageType.OK) || infoMessage.getInfoMessageType().equals(InfoMessageType.ANB) || infoMessage.getInfoMessageType().equals(InfoMessageType.PASS_REST_OK)) {
            confirm.setButtonText(getResources().getString(R.string.ok));
            confirm.setButtonIcon(R.drawable.icon_checkbox_checked);
            if (infoMessage.getInfoMessageType().equals(InfoMessageType.ANB)) {
                // For ANB the message from the InfoMessage is replaced by a fixed HTML string
                // resource.
                msg.setText(Html.fromHtml(getResources().getString(R.string.anbInfoText)));
            }
        }
    }

    private void loadUI() {
        confirm.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                // With no listener set, the tap does nothing.
                if (onLoginActionType != null) {
                    // PASS_REST_OK asks for CLOSE_AND_SHOW_LOGIN, OK and ANB ask for CLOSE, and
                    // every other type asks for ACTION_CONFIRMED.
                    if (infoMessage.getInfoMessageType().equals(InfoMessageType.PASS_REST_OK)) {
                        onLoginActionType.actionRequest(LoginActionRequestType.CLOSE_AND_SHOW_LOGIN);
                    } else {
                        if (infoMessage.getInfoMessageType().equals(InfoMessageType.OK) || infoMessage.getInfoMessageType().equals(InfoMessageType.ANB))
                            onLoginActionType.actionRequest(LoginActionRequestType.CLOSE);
                        else
                            onLoginActionType.actionRequest(LoginActionRequestType.ACTION_CONFIRMED);
                    }
                }
            }
        });

        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoginActionType != null) {
                    // Only ANB messages react to a tap on the text; for other types the tap is
                    // ignored.
                    if (infoMessage.getInfoMessageType().equals(InfoMessageType.ANB)) {
                        onLoginActionType.actionRequest(LoginActionRequestType.SHOW_ANB_FROM_OVERLAY);
                    }
                }
            }
        });
    }
}
