/*
 * Extends the header with a filter bar, a profile image and a holder for a nuts tutorial overlay.
 * Its onCreateView inflates a different layout and does not call the parent's version. It binds
 * only the title, count, filter, background, profile and overlay views, and skips the parent's
 * click wiring and cached count display. Binding filterView lets the inherited layout observer
 * record the filter height, which showNutsOverlay subtracts from the header height to place the
 * overlay. Color changes in the parent reach the filter through the changeFilterColor override.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldeno.android.R;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.OverlayType;
import com.raldeno.android.enums.ProfileViewType;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.models.Image;
import com.raldeno.android.models.OverlayDescription;
import com.raldeno.android.models.UserProfile;
import com.raldeno.android.views.FilterView;
import com.raldeno.android.views.ProfileImageView;

public class HeaderWithFilterFragment extends HeaderFragment {

    private ProfileImageView profileImage;

    RelativeLayout overlayHolder;
    /**
     * True while the tutorial overlay is shown. It is reset by the overlay's hide callback or by
     * hideOverlayOnBackPressed.
     */
    boolean nutsOverlayInfoVisible = false;

    public ProfileImageView getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(ProfileImageView profileImage) {
        this.profileImage = profileImage;
    }

    private OverlayTutorialFragment overlayTutorialFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_header_with_filter, container, false);
        title = (TextView) view.findViewById(R.id.header_tw_title);
        nutsCounts = (TextView) view.findViewById(R.id.header_tw_nutCount);
        nutsCountHolder = (RelativeLayout) view.findViewById(R.id.header_rl_nutCountHolder);
        filterView = (FilterView) view.findViewById(R.id.header_fw_filterView);
        responsive = (RelativeLayout) view.findViewById(R.id.header_rl_responsive);
        profileImage = (ProfileImageView) view.findViewById(R.id.header_piw_profileImage);
        overlayHolder = (RelativeLayout) view.findViewById(R.id.header_rl_overlayHolder);
        loadFonts();
        // raldenoApplication is already set by the parent's onCreate, which runs before
        // onCreateView.
        loadProfileImage();
        addViewTreeObserver(view);

        return view;
    }

    public void setOnNutsCountClickListener(View.OnClickListener listener) {
        nutsCountHolder.setOnClickListener(listener);
    }

    /**
     * Handles three cases. A signed-in user with an image gets that image. A signed-in user
     * without one gets a null image and a go-to-profile button. An anonymous user or a missing
     * profile gets a null image and a login button. It must run after onCreateView, because
     * profileImage is bound there.
     */
    public void loadProfileImage() {
        UserProfile userProfile = raldenoApplication.getUserProfile();
        Gson gson = new Gson();
        LogHelper.printInfoMsg("profile = " + gson.toJson(userProfile));
        Image image = null;
            if (userProfile != null && !userProfile.isAnonymous()) {
                if(userProfile.getImage() != null){
                    profileImage.updateProfileImage(displaySize, userProfile.getImage(), ProfileViewType.HEADER);

                }else{
                    profileImage.updateProfileImage(displaySize, image, ProfileViewType.HEADER);
                    profileImage.showGoToProfileButton();
                }
            } else {
                profileImage.updateProfileImage(displaySize, image, ProfileViewType.HEADER);
                profileImage.showLoginButton();

        }
    }


    public boolean isFilterExpanded() {
        return filterView.isExpanded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setFilterViewListener(FilterView.FilterViewListener listener) {
        filterView.setFilterViewListener(listener);
    }

    @Override
    public void changeFilterColor(FooterSelected footerSelected) {
        if (filterView != null) {
            filterView.changeFilter(footerSelected);
        }
    }

    public FilterView getFilterView() {
        return filterView;
    }

    public void setFilterView(FilterView filterView) {
        this.filterView = filterView;
    }
    public void setOnImageListener(ProfileImageView.ProfileViewListener listener){
        if(profileImage!=null) {
            profileImage.setProfileViewListener(listener);
        }
    }

    public boolean isNutsOverlayInfoVisible() {
        return nutsOverlayInfoVisible;
    }

    public void setNutsOverlayInfoVisible(boolean nutsOverlayInfoVisible) {
        this.nutsOverlayInfoVisible = nutsOverlayInfoVisible;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    public void showNutsOverlay(){
        overlayHolder.setVisibility(View.VISIBLE);
        nutsOverlayInfoVisible = true;

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        OverlayDescription overlayDescription = new OverlayDescription();
        overlayDescription.setOverlayType(OverlayType.NUTS);
        // For example, a header height of 300 and a filter height of 120 give a top margin of 180.
        // Both heights are 0 until the first layout pass, which gives a margin of 0.
        overlayDescription.setTopMargin(getHeaderHeight() - getFilterHeight());
        overlayTutorialFragment = OverlayTutorialFragment.newInstance(overlayDescription);
        overlayTutorialFragment.setOverlayTutorialHideListener(new OverlayTutorialFragment.OverlayTutorialHideListener() {
            @Override
            public void onHide() {
                nutsOverlayInfoVisible = false;
            }
        });
        // The transaction is added to the child back stack, so popping that stack reverses it.
        fragmentTransaction.add(overlayHolder.getId(), overlayTutorialFragment, "nuts_tutorial");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * overlayTutorialFragment is assigned only in showNutsOverlay, so that method must have run
     * first.
     */
    public void hideOverlayOnBackPressed() {
        nutsOverlayInfoVisible = false;
        overlayTutorialFragment.removeNutsTutorialFragment();
    }

    public void hideFilter() {
        filterView.showHide();
    }

    /**
     * The parent call also reaches changeFilterColor, so the filter gets the tab's color before
     * the active filter type is set.
     */
    public void changeColorHeaderWithFilter(FooterSelected footerSelected,  TicketFilterType ticketFilterType) {
        changeColorHeader(footerSelected);
        filterView.setActiveFilterInValues(ticketFilterType);
    }
}
