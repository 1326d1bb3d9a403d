/*
 * Common base for the app's fragments, holding session data and list helpers that subclasses
 * share. onCreate caches the application object, display size, current user, time zone id and
 * language, which subclasses read when they call services. A refresh can be requested by a pull
 * gesture, or by setting the refreshRequested flag, which onResume consumes. Both paths end in the
 * refreshRequested hook that subclasses override. Other helpers open a profile, restart the app
 * from the splash screen, add a spacer header to a list and scroll a list to the top.
 */
package com.raldeno.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.activities.Profile;
import com.raldeno.android.activities.RaldenoApplication;
import com.raldeno.android.activities.SplashScreen;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.helpers.DisplayHelper;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.UserHelper;
import com.raldeno.android.models.DisplaySize;
import com.raldeno.android.models.User;

import java.util.Locale;
import java.util.TimeZone;

public class BaseFragment extends Fragment {

    DisplaySize displaySize;
    /**
     * Set by filterChange; subclasses read it to decide whether to scroll their list back to the
     * top.
     */
    protected boolean linkListToTop;
    /**
     * Ensures addHeaderView adds at most one spacer.
     */
    boolean headerViewAdded;
    /**
     * Set from outside through setRefreshRequested and consumed on the next onResume.
     */
    boolean refreshRequested = false;
    protected boolean ticketRefreshInProgress;
    RaldenoApplication raldenoApplication;
    protected boolean userChannelRefreshNeeded;
    String lang;
    User user;
    String tz;


    /**
     * Listener that subclasses can call with a distance string; it is set through
     * setTicketDistanceChange.
     */
    protected TicketDistanceChange ticketDistanceChange;


    public boolean isRefreshRequested() {
        return refreshRequested;
    }

    public void setRefreshRequested(boolean refreshRequested) {
        this.refreshRequested = refreshRequested;
    }

    public void setUserChannelRefreshNeeded(boolean userChannelRefreshNeeded) {
        this.userChannelRefreshNeeded = userChannelRefreshNeeded;
    }


    /**
     * Passes the user id under Profile.KEY_MODE_PROFILE_VIEW and slides the new screen in from the
     * right.
     */
    protected void openUserProfileWithId(long userId) {
        Intent intent = new Intent(getActivity(), Profile.class);
        intent.putExtra(Profile.KEY_MODE_PROFILE_VIEW, userId);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshRequested) {
            // Cleared before the hook runs, so each request triggers one refresh.
            refreshRequested = false;
            refreshRequested();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * No-op hook that subclasses override to reload their data.
     */
    protected void refreshRequested() {}

    protected void enablePullToRefresh(PullToRefreshListView ticketsListView) {

        ticketsListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            // Last state seen, so a RESET that follows RELEASE_TO_REFRESH can be told apart from
            // any other RESET.
            PullToRefreshBase.State oldState;

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

                try {


                    // A refresh counts only when the list resets right after the user released
                    // past the threshold. The flag is left set, so the next onResume runs the hook
                    // again unless something clears it. The NullPointerException catch covers a
                    // RESET that arrives before oldState was first recorded.
                    if (state.equals(PullToRefreshBase.State.RESET) && oldState.equals(PullToRefreshBase.State.RELEASE_TO_REFRESH)) {
                        refreshRequested = true;
                        oldState = null;
                        refreshRequested();
                    } else {
                        oldState = state;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * The flag is set before the activity check, so a call made without an activity adds no spacer
     * and later calls don't retry. Example: a filterHeight of 120 gives a blank row at least 120
     * pixels tall above the first item.
     */
    protected void addHeaderView(ListView actualListView, int filterHeight) {
        if (!headerViewAdded) {
            headerViewAdded = true;
            if (getActivity() != null) {
                View headerView = new View(getActivity());
                headerView.setMinimumHeight(filterHeight);
                actualListView.addHeaderView(headerView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity, and the Application must be a RaldenoApplication.
        raldenoApplication = (RaldenoApplication) getActivity().getApplication();
        displaySize = DisplayHelper.getDisplaySize(getActivity());
        user = raldenoApplication.getCurrentUser();
        // The time zone id and language code are read once here and reused in the subclasses'
        // service calls.
        tz = TimeZone.getDefault().getID();
        lang = Locale.getDefault().getLanguage();
    }

    /**
     * Finishes the current activity and starts the splash screen.
     */
    protected void restartApplication() {
        Intent intent = new Intent(getActivity(), SplashScreen.class);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Same as restartApplication, but UserHelper first wipes the stored user data.
     */
    protected void clearUserDataAndRestartApplication() {
        UserHelper.clear(getActivity(), raldenoApplication);
        Intent intent = new Intent(getActivity(), SplashScreen.class);
        getActivity().finish();
        startActivity(intent);
    }

    protected void linkListToTop(PullToRefreshListView actualListView) {

        LogHelper.printInfoMsg("TICKET ADAPTER, REFRESH list needed");
        // Scrolls the inner ListView, not the pull-to-refresh wrapper, back to its first row.
        actualListView.getRefreshableView().smoothScrollToPosition(0);
    }


    public void filterChange(TicketFilterType type) {
        linkListToTop = true;
    }


    public void setTicketDistanceChange(TicketDistanceChange ticketDistanceChange) {
        this.ticketDistanceChange = ticketDistanceChange;
    }


    /**
     * Callback for reporting a changed distance as text.
     */
    public interface TicketDistanceChange {
        public void onDistanceUpdate(String distance);
    }
}
