/*
 * Shows a blurred full-screen overlay with one tutorial hint, chosen by the type of an
 * OverlayDescription, and removes itself when the close icon is tapped. newInstance stores the
 * description as JSON in the arguments, onCreate parses it back, and onCreateView binds the views,
 * wires the close icon and calls showOverlay. showOverlay adds the hint view for FILTER, NUTS or
 * FAVORITE at the description's top margin, then blurs the background. Both showOverlay and the
 * close handler read overlayDescription without a null check, so onCreate must have parsed it
 * before onCreateView runs.
 */
package com.raldeno.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.faradaj.blurbehind.BlurBehind;
import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.enums.OverlayType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.OverlayDescription;
import com.raldeno.android.views.LongButtonView;

public class OverlayTutorialFragment extends Fragment {

    /**
     * Arguments key under which newInstance writes the description as a JSON string and onCreate
     * reads it back.
     */
    public static final String KEY_OVERLAY_EXTRA = "key_overlay_extra";

    /**
     * Root container: showOverlay blurs it, and each inflate method adds its hint view to it.
     */
    RelativeLayout background;
    ImageView close;

    /**
     * Set in onCreate from the arguments. It stays null when the bundle lacks KEY_OVERLAY_EXTRA,
     * and showOverlay then throws on getOverlayType.
     */
    OverlayDescription overlayDescription;
    /**
     * Optional callback; the close handler calls it only for NUTS and FAVORITE, and skips it when
     * it is null.
     */
    OverlayTutorialHideListener overlayTutorialHideListener;

    /**
     * Android recreates fragments through a public no-argument constructor, so the description
     * travels in the arguments set by newInstance.
     */
    public OverlayTutorialFragment() {
    }

    public OverlayTutorialHideListener getOverlayTutorialHideListener() {
        return overlayTutorialHideListener;
    }

    public void setOverlayTutorialHideListener(OverlayTutorialHideListener overlayTutorialHideListener) {
        this.overlayTutorialHideListener = overlayTutorialHideListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_overlay_tutorial, container, false);

        background = (RelativeLayout) view.findViewById(R.id.overlay_rl_background);
        close = (ImageView) view.findViewById(R.id.overlay_iw_close);

        loadUI();
        showOverlay();

        return view;
    }

    private void loadUI() {

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // NUTS and FAVORITE notify the hide listener before they are removed. Every other
                // type is removed without calling the listener.
                if (overlayDescription.getOverlayType().equals(OverlayType.NUTS) || overlayDescription.getOverlayType().equals(OverlayType.FAVORITE)) {

                    if (overlayTutorialHideListener != null) {
                        overlayTutorialHideListener.onHide();
                    }

                    removeNutsTutorialFragment();

                } else {
                    removeOverlayFragment();
                }

            }
        });
    }

    /**
     * Removes this fragment in a new transaction. When the fragment is not attached,
     * getFragmentManager returns null and nothing happens.
     */
    public void removeOverlayFragment() {
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(OverlayTutorialFragment.this);
            ft.commit();
        }
    }

    /**
     * Runs the same removal as removeOverlayFragment; the close handler uses it for NUTS and
     * FAVORITE after calling the hide listener.
     */
    public void removeNutsTutorialFragment() {
        if (getFragmentManager() != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(OverlayTutorialFragment.this);
            ft.commit();
        }
    }

    /**
     * Gson writes the description's fields to JSON, so onCreate can rebuild an equal object from
     * the arguments whenever the framework recreates the fragment.
     */
    public static OverlayTutorialFragment newInstance(OverlayDescription overlayDescription) {

        OverlayTutorialFragment overlayTutorialFragment = new OverlayTutorialFragment();

        Gson gson = new Gson();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_OVERLAY_EXTRA, gson.toJson(overlayDescription));

        overlayTutorialFragment.setArguments(bundle);

        return overlayTutorialFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey(KEY_OVERLAY_EXTRA)) {

            String overlayDescriptionJSON = bundle.getString(KEY_OVERLAY_EXTRA);

            Gson gson = new Gson();
            overlayDescription = gson.fromJson(overlayDescriptionJSON, OverlayDescription.class);
        }
    }

    public void showOverlay() {
        // A null type throws here. Any type other than the three cases adds no hint, but the blur
        // and the click-swallowing background below are still applied.
        switch (overlayDescription.getOverlayType()) {
            case FILTER: {
                inflateFilterInfo();
                break;
            }
            case NUTS: {
                inflateNutsInfo();
                break;
            }
            case FAVORITE: {
                inflateFavoriteInfo();
                break;
            }
            default: {
                break;
            }
        }
        // Runs after the hint view is added, using alpha 80 and the blurred_background_color tint.
        BlurBehind.getInstance(false).withAlpha(80).withFilterColor(getResources().getColor(R.color.blurred_background_color)).setBackground(background);
        // Swallow clicks so they don't reach the views behind the overlay
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void inflateFavoriteInfo() {
        View favoriteInfo = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_overlay_favorite, null);
        // The hint view is full width and only as tall as its content, pushed down by the
        // description's top margin within the RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = overlayDescription.getTopMargin();
        favoriteInfo.setLayoutParams(params);

        TextView infoText = (TextView) favoriteInfo.findViewById(R.id.favoriteOverly_tw_infoText);

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNBold(infoText);
        typefaceHelper.close();

        background.addView(favoriteInfo);
    }

    private void inflateFilterInfo() {
        View filterInfo = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_overlay_filter_info, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = overlayDescription.getTopMargin();
        filterInfo.setLayoutParams(params);

        TextView infoText = (TextView) filterInfo.findViewById(R.id.filterOverly_tw_infoText);

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNBold(infoText);
        typefaceHelper.close();

        background.addView(filterInfo);
    }

    private void inflateNutsInfo() {
        View nutsInfo = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_overlay_nuts_info, null);
        // Unlike the filter and favorite hints, this one uses MATCH_PARENT height, so it fills the
        // space below its top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = overlayDescription.getTopMargin();
        nutsInfo.setLayoutParams(params);

        TextView infoText = (TextView) nutsInfo.findViewById(R.id.filterOverly_tw_infoText);

        LongButtonView button = (LongButtonView) nutsInfo.findViewById(R.id.filterNutsInfo_lb_nutsPlus);

        button.setOnClickListener(new LongButtonView.OnClickListener() {
            @Override
            public void onClick() {
                // The host activity must be a MainScreen, or this cast throws. performClick then
                // runs the close handler, which takes the NUTS branch: it calls the hide listener
                // and removes the fragment.
                MainScreen mainScreen  = (MainScreen) getActivity();
                mainScreen.changeFilterToNutPlus();
                close.performClick();
            }
        });

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        typefaceHelper.setHNBold(infoText);
        typefaceHelper.close();

        background.addView(nutsInfo);
    }

    /**
     * Implemented by whoever needs to know when a NUTS or FAVORITE overlay is dismissed.
     */
    public interface OverlayTutorialHideListener {
        void onHide();
    }
}
