/*
 * Asks the user to confirm discarding a reached win, with two buttons wired in loadUI. The confirm
 * button hands control back to the host through the superclass's onLoginActionType listener with a
 * BACK request. The cancel button calls discardApi, which sends the user's token and id to the
 * wins service for the win id stored in the user profile. On success, winDeleted returns to the
 * main screen.
 */
package com.raldeno.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.enums.LoginActionRequestType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.views.LongButtonView;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CancelGoodyFragment extends LoginBaseFragment {


    /**
     * Tag under which the host can register or find this fragment.
     */
    public static final String CANCEL_GOODY_FRAGMENT = "cancelGoodyFagment_fragment_tag";
    TextView title;
    TextView text;

    LongButtonView cancel;
    LongButtonView confirm;

    public static CancelGoodyFragment newInstance() {
        CancelGoodyFragment fragment = new CancelGoodyFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cancel_googdy, container, false);

        title = (TextView) view.findViewById(R.id.cancelGoody_tw_title);
        text = (TextView) view.findViewById(R.id.cancelGoody_tw_cancelText);
        cancel = (LongButtonView) view.findViewById(R.id.cancelGoody_lb_cancel);
        confirm = (LongButtonView) view.findViewById(R.id.cancelGoody_lb_confirm);

        loadFonts();
        // Fonts and listeners are applied right after the views are bound, because both need the
        // inflated layout.
        loadUI();

        return view;
    }

    private void loadFonts() {
        TypefaceHelper mTypeface = new TypefaceHelper(getActivity());
        mTypeface.setHNBold(title);
        mTypeface.setHNRegular(text);
        mTypeface.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void loadUI() {
        confirm.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                // Does nothing if no host listener has been set.
                if (onLoginActionType != null) {
                    onLoginActionType.actionRequest(LoginActionRequestType.BACK);
                }
            }
        });

        cancel.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                discardApi();
            }
        });
    }

    /**
     * Reads the win id from the cached user profile and builds the request body from the cached
     * session; a successful reply goes straight to winDeleted.
     */
    public void discardApi() {
        WinsService service = ServiceBuilder.getWinsService(raldenoApplication.getMetaDataRaldeno());

        long winId = raldenoApplication.getUserProfile().getReachedWinId();

        DiscardRequest request = new DiscardRequest();
        request.setToken(user.getToken());
        request.setUserId(user.getUserId());

        service.discardWin(winId, request, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                winDeleted();
            }

            @Override
            public void failure(RetrofitError error) {}
        });
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MainScreen in the task to the front and closes
     * the activities above it, instead of stacking another copy.
     */
    private void winDeleted() {
        Intent intent = new Intent(getActivity(), MainScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
}
