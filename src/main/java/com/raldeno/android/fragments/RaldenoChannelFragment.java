/*
 * Shows a pull-to-refresh list of tickets and keeps it in step with the server. When
 * LocationFragment reports a location, the first fetch runs with the filter position saved in
 * shared preferences, and pull-to-refresh and filter changes fetch again. getTickets checks
 * connectivity, country code and location before it calls TicketService, and it retries failed
 * calls. On success it either builds the adapter through loadTickets or swaps the new list into
 * the existing adapter. The tickets field must match the adapter's data, because the click and
 * scroll handlers index it after subtracting the two header rows.
 */
package com.raldeno.android.fragments;

import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.adapters.TicketAdapter;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.TicketService;
import com.raldeno.android.enums.EmptyScreenType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.Ticket;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.views.EmptyScreenView;
import com.raldeno.android.views.FilterView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Ticket list for the Raldeno channel. Tickets are fetched once a location arrives, and again on
 * filter change or pull-to-refresh. The list view shows two header rows above the tickets.
 */
public class RaldenoChannelFragment extends LocationFragment {


    /**
     * Request code passed both to the resolution intent and to the error dialog, so the host
     * activity gets the same code from either path.
     */
    public static final int REQUEST_RESOLVE_ERROR = 1001;

    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static final String KEY_FIRST_RUN = "first_run_raldeno";

    PullToRefreshListView ticketsListView;

    TicketAdapter ticketAdapter;

    /**
     * Tickets used by the click and scroll handlers; it is replaced at the same time as the
     * adapter data, so a list position minus two points to the same ticket in both.
     */
    List<Ticket> tickets;

    public static final String DIALOG_ERROR = "dialog_error";

    /**
     * Set when a resolution intent or error dialog starts, so repeated connection failures don't
     * open another one; only the dialog's cancel listener clears it.
     */
    private boolean mResolvingError =false;

    private RaldenoChannelSelected raldenoChannelSelected;

    public RaldenoChannelSelected getRaldenoChannelSelected() {
        return this.raldenoChannelSelected;
    }

    /**
     * Number of consecutive failed fetches; it is sent as text with each request and reset to 0 on
     * success or when retrying stops.
     */
    int getTicketRetryCount = 0;

    public void setRaldenoChannelSelected(RaldenoChannelSelected raldenoChannelSelected) {
        this.raldenoChannelSelected = raldenoChannelSelected;
    }

    private boolean updateRequest = false;

    /**
     * firstRun is kept in the fragment arguments, so it is still there when the fragment is
     * recreated.
     */
    public static RaldenoChannelFragment newInstance(boolean firstRun) {
        RaldenoChannelFragment raldenoChannel = new RaldenoChannelFragment();


        Bundle extras = new Bundle();

        extras.putBoolean(KEY_FIRST_RUN, firstRun);

        raldenoChannel.setArguments(extras);

        return raldenoChannel;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_raldeno, container, false);

        ticketsListView = (PullToRefreshListView) v.findViewById(R.id.raldenoChannel_lw_ticketsList);

        emptyScreenView = (EmptyScreenView) v.findViewById(R.id.channel_es_empty);

        enablePullToRefresh(ticketsListView);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks that an update is pending; locationReady clears it once a non-null location
        // arrives.
        updateRequest = true;

        if (getArguments() != null) {

            boolean firstRun = getArguments().getBoolean(KEY_FIRST_RUN);

            if (firstRun) {
                // On first run update(0) is called at once instead of waiting for locationReady to
                // start the fetch.
                update(0);
            }

        }
    }


    @Override
    protected void locationReady(MyLocation location) {
        // A null location is ignored, so updateRequest stays set and no fetch starts.
        if (location != null) {
            updateRequest = false;
            getLastFilterActive();
        }
    }

    @Override
    protected void googlePlayServicesOutOfDate(ConnectionResult connectionResult) {
        if (!mResolvingError) {
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    connectionResult.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    e.printStackTrace();
                    // Reconnects when the resolution intent can't be sent; mResolvingError stays
                    // true on this path.
                    mGoogleApiClient.connect();
                }
            } else {
                // Show dialog using GooglePlayServicesUtil.getErrorDialog()
                showErrorDialog(connectionResult.getErrorCode());
                mResolvingError = true;
            }
        }

    }

    private void showErrorDialog(int errorCode) {

        GooglePlayServicesUtil.getErrorDialog(errorCode,
                getActivity(), REQUEST_RESOLVE_ERROR, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LogHelper.printInfoMsg("Dialog dismissed");
                        mResolvingError = false;
                    }
                }).show();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogHelper.printInfoMsg("raldeno onResume fragment");
    }


    private void getLastFilterActive() {
        // Maps the stored position to a filter: 0 or a missing value (-1) gives DEFAULT, 1 gives
        // START_DATE, 2 gives NEARBY and 3 gives ONLINE; any other value starts no fetch.
        int lastActivePosition = HelperSharedPreferences.getSharedPreferencesInt(getActivity(), FilterView.KEY_RALDENO_FILTER_HISTORY, -1);

        if (lastActivePosition == 2) {
            getTickets(TicketFilterType.NEARBY);
            //nearby filter
        } else if (lastActivePosition == -1 || lastActivePosition == 0) {
            getTickets(TicketFilterType.DEFAULT);
        } else if (lastActivePosition == 1) {
            //by start date
            getTickets(TicketFilterType.START_DATE);
        } else if (lastActivePosition == 3) {
            getTickets(TicketFilterType.ONLINE);

        }
    }

    @Override
    protected void refreshRequested() {
        super.refreshRequested();
        LogHelper.printInfoMsg("raldeno refresh requested");
        refreshHeaderNutsCount();
        // ticketRefreshInProgress stays true until a fetch succeeds, because only the success
        // callback clears it.
        ticketRefreshInProgress = true;
        refresh = true;
        update(0);
    }

    private void refreshHeaderNutsCount() {
        // The host activity must be MainScreen, since the cast throws ClassCastException
        // otherwise.
        MainScreen mainScreen = (MainScreen) getActivity();
        mainScreen.refreshNutsCount();
    }

    @Override
    public void filterChange(TicketFilterType ticketFilterType) {
        super.filterChange(ticketFilterType);
        getTickets(ticketFilterType);
    }

    private void getTickets(final TicketFilterType ticketFilterType) {


        // The checks run in order: connectivity, then country code, then a latitude for NEARBY.
        // Each failed check clears the list and shows an empty screen instead of calling the
        // server.
        if (!Connectivity.isConnected(getActivity())) {
            showEmptyScreenError(EmptyScreenType.NO_INTERNET);
            hideList();
        } else {

            if (raldenoApplication.getCc() == null || raldenoApplication.getCc().length() == 0) {
                showEmptyScreenError(EmptyScreenType.EMPTY_NEARBY);
                hideList();
            } else if (mLastLocation.getLatitude() == null && ticketFilterType.equals(TicketFilterType.NEARBY)) {
                hideList();
                showEmptyScreenError(EmptyScreenType.EMPTY_NEARBY);
            }
            else {

                // Without a user no request is made and the screen is left as it was.
                if (user != null) {

                    TicketService ticketService = ServiceBuilder.getTicketService(raldenoApplication.getMetaDataRaldeno());

                    LogHelper.printInfoMsg("loc " + mLastLocation);
                    // Stores in the application the location that is sent with this request.
                    raldenoApplication.setLastLocation(mLastLocation);

                    ticketService.getTickets(
                            user.getToken(),
                            user.getUserId(),
                            displaySize.getHeight(),
                            displaySize.getWidth(),
                            mLastLocation.getLatitude(),
                            mLastLocation.getLongitude(),
                            raldenoApplication.getCc(),
                            tz,
                            getTicketRetryCount + "",
                            ticketFilterType,
                            new Callback<List<Ticket>>() {
                                @Override
                                public void success(List<Ticket> tickets, Response response) {

                                    // A success ends the retry sequence, so the next failure
                                    // counts from 0 again.
                                    getTicketRetryCount = 0;

                                    ticketRefreshInProgress = false;

                                    LogHelper.printInfoMsg("getTickets " + ticketAdapter);

                                    if (ticketAdapter != null) {

                                        // linkListToTop works once: it is cleared before the
                                        // scroll, so later fetches don't jump to the top again.
                                        if (linkListToTop) {
                                            linkListToTop = false;

                                            linkListToTop(ticketsListView);
                                        }

                                        // A forced refresh replaces the data even when it is
                                        // identical; otherwise the adapter changes only when
                                        // compareTicketList finds a difference, so an unchanged
                                        // list is not redrawn.
                                        if (userChannelRefreshNeeded) {
                                            ticketAdapter.updateTickets(tickets);
                                            RaldenoChannelFragment.this.tickets = tickets;
                                            userChannelRefreshNeeded = false;
                                        } else if (!compareTicketList(tickets, ticketAdapter.getTickets())) {
                                            ticketAdapter.updateTickets(tickets);
                                            RaldenoChannelFragment.this.tickets = tickets;
                                        }
                                        else {
                                            LogHelper.printInfoMsg("INFO tickets list are the same");
                                        }

                                    } else {
                                        // On the first success there is no adapter yet, so
                                        // loadTickets builds it and attaches the listeners for
                                        // this list.
                                        RaldenoChannelFragment.this.tickets = tickets;
                                        loadTickets();
                                    }

                                    refreshRequested = false;

                                    // An empty result shows the filter-specific empty screen for
                                    // the Raldeno footer, and any tickets hide it.
                                    if(tickets.size() == 0){
                                        emptyList(ticketFilterType, FooterSelected.RALDENO);
                                    }else{
                                        hideEmptyScreen();
                                    }

                                }

                                @Override
                                public void failure(RetrofitError retrofitError) {

                                    refreshRequested = false;
                                    linkListToTop = false;

                                    // The server-error screen is shown on every failure, even when
                                    // another attempt follows.
                                    showEmptyScreenError(EmptyScreenType.NO_SERVER);

                                    // client errors and too many attempts are not retried
                                    if ((retrofitError != null &&
                                            retrofitError.getResponse() != null &&
                                            retrofitError.getResponse().getStatus() >= 400 &&
                                            retrofitError.getResponse().getStatus() < 500)
                                            || getTicketRetryCount > 3
                                            ) {

                                        // Example with repeated 5xx errors: counts 0 to 3 each
                                        // lead to a retry, so the request is sent five times
                                        // before the count exceeds 3 and is reset. A 403 also
                                        // calls clearUserDataAndRestartApplication.
                                        getTicketRetryCount = 0;
                                        if (retrofitError != null && retrofitError.getResponse() != null &&
                                                retrofitError.getResponse().getStatus() == 403) {
                                            clearUserDataAndRestartApplication();
                                        }

                                    } else {
                                        // Retries at once with the same filter; getTickets runs
                                        // all its checks again, so a lost connection stops the
                                        // retries with the no-internet screen.
                                        getTicketRetryCount++;
                                        getTickets(ticketFilterType);
                                    }
                                }
                            });
                }


            }
        }

    }

    private void hideList() {
        if (ticketAdapter != null) {
            // Clearing the adapter data keeps old tickets from showing behind the empty screen;
            // before the first load there is no adapter to clear.
            ticketAdapter.setTickets(null);
            ticketAdapter.notifyDataSetChanged();
        }
    }

    private boolean compareTicketList(List<Ticket> ticketsNew, List<Ticket> ticketsOld) {

        boolean same = false;

        // Returns true only when the old list is non-empty, both lists have the same size and each
        // ticket equals the one at the same position. Example: old [A,B] and new [B,A] give false,
        // and an empty old list always gives false, so it is replaced.
        if(ticketsOld == null || ticketsOld.size() == 0 || ticketsNew == null || ticketsOld.size() != ticketsNew.size()){

        }else{
            same = true;
            for(int i = 0; i < ticketsNew.size();i++ ){
                Ticket ticketNew = ticketsNew.get(i);
                Ticket ticketOld = ticketsOld.get(i);


                if(!ticketNew.equals(ticketOld)){
                    same = false;
                    break;
                }
            }
        }

        return same;
    }


    private void loadTickets() {

        LogHelper.printInfoMsg("load tickets " + tickets.size());

        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());
        // Sets the font of the pull-to-refresh header text, and the helper is closed right after
        // use.
        typefaceHelper.setHNRegular(ticketsListView.getHeaderTextView());
        typefaceHelper.close();

        ticketAdapter = new TicketAdapter(tickets, getActivity(), displaySize);

        ListView actualListView = ticketsListView.getRefreshableView();

        // The filter header is sized from MainScreen; if this throws NullPointerException, the
        // exception is printed and the rest of the setup continues.
        try {
            MainScreen mainScreen = ((MainScreen) getActivity());
            int filterHeight = mainScreen.getFilterHeight();
            addHeaderView(actualListView, filterHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        registerForContextMenu(actualListView);

        ticketsListView.setAdapter(ticketAdapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {

                LogHelper.printInfoMsg("RaldenoChannelSelectedListner -> " + raldenoChannelSelected);

                // Positions 0 and 1 are header rows, so position 2 maps to tickets[0] and clicks
                // on the headers are ignored. The selection goes to the registered listener if
                // there is one, otherwise straight to MainScreen.
                if(raldenoChannelSelected != null && position > 1){//workaround for pull to refresh header
                    raldenoApplication.setTicketSelected(tickets.get(position - 2));//workaround for pull to refresh header
                    raldenoChannelSelected.onTicketSelected();
                }else if (raldenoChannelSelected == null && position > 1) {
                    raldenoApplication.setTicketSelected(tickets.get(position - 2));//workaround for pull to refresh header
                    MainScreen mainScreen = (MainScreen) getActivity();
                    mainScreen.ticketSelected();
                }

            }
        });

        actualListView.setOnScrollListener( new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int first, int visibleItemCount, int totalItemCount) {
                try {
                    // Reports the distance of the topmost visible ticket at first - 2, using the
                    // same header offset; while only header rows are at the top (first below 2),
                    // nothing is reported.
                    if(ticketDistanceChange != null && tickets != null && tickets.size() > 0  && first > 1 && tickets.get(first-2) != null && tickets.get(first-2).getDistance() != null) {
                        ticketDistanceChange.onDistanceUpdate(tickets.get(first - 2).getDistance());//workaround for pull to refresh header
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        // Reports the first ticket's distance once, right after loading and before any scroll.
        if(ticketDistanceChange != null && tickets != null && tickets.size() > 0  && tickets.get(0) != null) {
            ticketDistanceChange.onDistanceUpdate(tickets.get(0).getDistance());
        }

    }


    /**
     * Lets a host receive ticket clicks instead of MainScreen; the chosen ticket is already stored
     * in the application when onTicketSelected is called.
     */
    public interface RaldenoChannelSelected {
        void onTicketSelected();
    }

}
