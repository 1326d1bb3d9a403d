/*
 * Shows the user's notifications in a pull-to-refresh list, loaded from UserService with the
 * inherited user's id and token. A load runs when the activity is created and on each
 * pull-to-refresh. It also runs on each "refresh_notifications_count" broadcast received while
 * resumed, and in onPause once the fragment has been resumed. A successful load replaces the list
 * adapter and asks MainScreen to refresh its count, while no connection or a failed request shows
 * an error screen and empties the list. Clicking a message segment opens the screen that matches
 * its AppSection.
 */
package com.raldeno.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.activities.BaseActivity;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.adapters.NotificationAdapter;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.UserService;
import com.raldeno.android.enums.EmptyScreenType;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.AppSection;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.Notification;
import com.raldeno.android.models.NotificationMessageSegment;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.views.EmptyScreenView;
import com.raldeno.android.views.NotificationView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Extends LocationFragment, but the location it delivers is only stored on the application and
 * plays no part in loading notifications.
 */
public class NotificationsFragment extends LocationFragment {
    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    private NotificationAdapter notificationAdapter;

    @Override
    protected void locationReady(MyLocation location) {
        // A null location leaves the previously stored location unchanged.
        if (null != location) {
            raldenoApplication.setLastLocation(location);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits for the activity, since the connectivity check and the adapter both need
        // getActivity.
        loadNotifications();
    }

    private void loadNotifications() {
        // When offline, no request is sent; the NO_INTERNET screen is shown and any list already
        // on screen is emptied.
        if (!Connectivity.isConnected(getActivity())) {
            showEmptyScreenError(EmptyScreenType.NO_INTERNET);
            hideList();
        } else {
            UserService userService = ServiceBuilder
                    .getUserService(raldenoApplication.getMetaDataRaldeno());
            userService.getNotifications(user.getUserId(),
                    user.getToken(),
                    new Callback<List<Notification>>() {
                        @Override
                        public void success(List<Notification> notifications, Response response) {
                            // A reply after the fragment is detached is dropped.
                            if (getActivity() == null) return;
                            hideEmptyScreen();
                            showNotifications(notifications);
                            emptyScreenView.hide();
                            // An empty result still gets an adapter, and only the empty screen
                            // type is switched to EMPTY_CHANNEL. A non-empty result hides the
                            // empty screen.
                            if (notifications.size() == 0) {
                                emptyScreenView.setEmptyScreenType(EmptyScreenType.EMPTY_CHANNEL);
                            } else {
                                hideEmptyScreen();
                            }
                            // Runs after every successful load, so the count MainScreen shows
                            // follows the list just fetched.
                            refreshNotificationsCount();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Under Retrofit 1 this covers both network errors and non-2xx
                            // replies, and both show NO_SERVER.
                            showEmptyScreenError(EmptyScreenType.NO_SERVER);
                            hideList();
                        }
                    });
        }
    }

    private void refreshNotificationsCount() {
        try {
            // The cast throws if the host is not MainScreen or the fragment is detached. The
            // exception is printed and the count is left as it was.
            MainScreen mainScreen = (MainScreen) getActivity();
            mainScreen.refreshNotificationsCount();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideList() {
        // Passing null to the adapter is how the list is cleared. Before the first successful load
        // there is no adapter, so nothing happens.
        if (null != notificationAdapter) {
            notificationAdapter.setNotifications(null);
        }
    }

    @Override
    protected void refreshRequested() {
        // Pull-to-refresh reruns the same load after the base class has handled the request.
        super.refreshRequested();
        loadNotifications();
    }

    private final static String KEY_FIRST_RUN = "first_run_notifications";

    /**
     * Registered only between onResume and onPause, and each broadcast it receives reloads the
     * whole list.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNotifications();
        }
    };
    /**
     * Set to true on every resume and never reset in this class, so each pause that follows a
     * resume starts one more load.
     */
    private boolean refreshNotifications = false;

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws; that exception is caught and
            // printed here.
            getActivity().unregisterReceiver(mMessageReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (refreshNotifications) {
            loadNotifications();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshNotifications = true;
        try {
            // Registered again on each resume, to pair with the unregister in onPause. Only
            // intents with the action "refresh_notifications_count" match.
            getActivity().registerReceiver(mMessageReceiver,
                    new IntentFilter("refresh_notifications_count"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showNotifications(List<Notification> notifications) {
        // A fresh adapter is built on every load instead of updating the old one, so hideList only
        // empties the latest adapter.
        notificationAdapter = new NotificationAdapter(getActivity(), notifications);
        notificationAdapter.setOnNotificationMessageSegmentClick(new NotificationView.OnNotificationMessageSegmentClick() {
            @Override
            public void onNotificationMessageSegmentClick(NotificationMessageSegment notificationMessageSegment) {
                showNotificationSegment(notificationMessageSegment);
            }
        });

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        typefaceHelper.setHNRegular(ticketsListView.getHeaderTextView());
        typefaceHelper.close();

        ListView actualListView = ticketsListView.getRefreshableView();
        try {
            // Called on every load against the same inner ListView. A NullPointerException from it
            // is printed, and the adapter is still set afterwards.
            addHeaderView(actualListView, 25);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        registerForContextMenu(actualListView);
        ticketsListView.setAdapter(notificationAdapter);
    }

    /**
     * Pogledas na koga je uporabnik kliknil in odpres ustreazno aktivnost
     *
     * @param notificationMessageSegment segment objekt, ki ima v sebi vse potrebne podatke
     */
    private void showNotificationSegment(NotificationMessageSegment notificationMessageSegment) {
        // A null segment is ignored, and an AppSection matching none of the four branches opens
        // nothing. GOODY_SELECTED and FAVOURITE_SELECTED both go to
        // openWinSelectedWithIdNotification and differ only in the boolean passed.
        if (null != notificationMessageSegment) {
            AppSection appSection = notificationMessageSegment.getAppSection();
            // Assumes the host activity is a BaseActivity; any other host makes this cast throw.
            BaseActivity baseActivity = (BaseActivity)getActivity();
            if ( appSection.equals(AppSection.GOODY_SELECTED) ) {
                baseActivity.openWinSelectedWithIdNotification(notificationMessageSegment.getObjectId(), false);
            } else if (appSection.equals(AppSection.USER_PROFILE)) {
                openUserProfileWithId(notificationMessageSegment.getObjectId());
            } else if (appSection.equals(AppSection.RUBLY_SELECTED)) {
                baseActivity.openTicketSelectedWithId(notificationMessageSegment.getObjectId());
            } else if ( appSection.equals(AppSection.FAVOURITE_SELECTED) ) {
                baseActivity.openWinSelectedWithIdNotification(notificationMessageSegment.getObjectId(), true);
            }
        }
    }

    PullToRefreshListView ticketsListView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Both views are bound here and used later by the load callbacks, so no load may start
        // before onCreateView has run.
        ticketsListView = (PullToRefreshListView) view.findViewById(R.id.notifications_lw_ticketsList);
        emptyScreenView = (EmptyScreenView) view.findViewById(R.id.channel_es_empty);
        enablePullToRefresh(ticketsListView);
        return view;
    }

    int getNotificationsRetryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
