/*
 * Shows a text page whose body is fetched from the user service, in one of two modes chosen when
 * the fragment is created. newInstance stores the mode in the arguments, and onCreate reads it
 * back. onCreateView binds the two text views and, in FAQ mode, swaps the title. onActivityCreated
 * starts the request, and the reply arrives later in termsCallback, which writes the returned
 * string into the body view.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.helpers.TypefaceHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnbFragment extends LoginBaseFragment {


    public static final String ANB_FRAGMENT_TAG = "anb_fragment_tag";
    /**
     * Bundle key under which newInstance stores the mode and onCreate reads it back.
     */
    public static final String KEY_MODE = "anb_mode_work";
    public static final int MODE_ANB = 0;
    public static final int MODE_FAQ = 1;
    int mode = MODE_ANB;
    TextView anbText;
    TextView anbTitle;


    public AnbFragment() {}


    /**
     * type should be MODE_ANB or MODE_FAQ; it travels in the arguments bundle so it is still there
     * when the fragment is recreated.
     */
    public static AnbFragment newInstance(int type) {
        AnbFragment fragment = new AnbFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MODE, type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anb, container, false);

        anbText = (TextView) view.findViewById(R.id.anb_tw_anbs);
        anbTitle = (TextView) view.findViewById(R.id.anb_tw_title);

        loadFonts();

        // ANB mode keeps the title text given by the layout.
        if (mode == MODE_FAQ) {
            anbTitle.setText("" + getString(R.string.faqTitle));
        }

        return view;
    }

    private void loadFonts() {
        TypefaceHelper mTypeface = new TypefaceHelper(getActivity());
        mTypeface.setHNRegular(anbText);
        mTypeface.setHNBold(anbTitle);
        mTypeface.close();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a bundle without KEY_MODE yields 0, which is
        // MODE_ANB.
        mode = getArguments().getInt(KEY_MODE);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadInfoTerms();
    }

    private void loadFaq() {

    }


    /**
     * Uses the inherited user, language and application metadata. MODE_ANB asks for the info terms
     * and any other mode asks for the FAQ terms; both replies go to the same callback.
     */
    private void loadInfoTerms() {
        UserService userService = ServiceBuilder.getUserService(raldenoApplication.getMetaDataRaldeno());

        if (mode == MODE_ANB) {
            userService.getInfoTerms(user.getUserId(), user.getToken(), lang, termsCallback);
        } else {
            userService.getFaqTerms(user.getUserId(), user.getToken(), lang, termsCallback);
        }
    }


    private Callback<String> termsCallback = new Callback<String>() {
        @Override
        public void success(String termsText, Response response) {
            // The reply comes back asynchronously, so the body is written only once a text view
            // has been bound.
            if (anbText != null) {
                anbText.setText("" + termsText);
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };
}
