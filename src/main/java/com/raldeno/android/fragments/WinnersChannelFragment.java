/*
 * Shows a pull-to-refresh list of winner rows fetched from the winners service once a location is
 * available. locationReady calls loadWinners, which first checks connectivity and the country
 * code. If either is missing, it shows an empty-screen state and clears the list; otherwise it
 * sends the user token, screen size, coordinates, country and retry count. The first successful
 * response builds the adapter and list header through showWinners, and later responses replace the
 * adapter rows only when compareWinnerRows finds them different. Tapping a row stores it on the
 * application object and then either notifies the registered listener or asks the MainScreen
 * activity to open the selected-winner screen.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.adapters.WinnersAdapter;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinnersService;
import com.raldeno.android.enums.EmptyScreenType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.WinnerRow;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.views.EmptyScreenView;
import com.raldeno.android.views.WinnerView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WinnersChannelFragment extends LocationFragment implements WinnerView.OnImageClickListener {

    /**
     * Rows currently shown. The item click handler indexes into this list, so it is reassigned
     * whenever the adapter receives new rows.
     */
    List<WinnerRow> winnerRows;
    /**
     * Set when a pull-to-refresh starts and cleared when a successful response arrives.
     */
    private boolean ticketRefreshInProgress;
    private boolean updateRequest;
    private PullToRefreshListView winnersListView;
    private WinnersAdapter winnersAdapter;
    /**
     * Number of failed requests since the last success. It is sent with every request as a decimal
     * string and reset to 0 on success.
     */
    private int retryCountWinners = 0;
    /**
     * Optional receiver for row taps; when it is null, taps go straight to MainScreen instead.
     */
    private WinnerChannelSelectedListener winnerChannelSelected;

    static public WinnersChannelFragment newInstance() {
        WinnersChannelFragment winnersChannelFragment = new WinnersChannelFragment();
        return winnersChannelFragment;
    }

    @Override
    protected void locationReady(MyLocation location) {

        // A null location is ignored, so the list keeps whatever it already shows.
        if (location != null) {
            updateRequest = false;
            loadWinners();
        }
    }

    /**
     * Last list of winners.
     */
    private void loadWinners() {

        // if no connection, shows no internet empty list
        if (!Connectivity.isConnected(getActivity())) {
            showEmptyScreenError(EmptyScreenType.NO_INTERNET);
            // Both early exits empty the adapter so old winners are not left under the
            // empty-screen message.
            hideList();
            return;
            // if no cc (country), country not found empty list
        } else if (raldenoApplication.getCc()== null || raldenoApplication.getCc().length() ==0) {
            showEmptyScreenError(EmptyScreenType.EMPTY_NEARBY);
            hideList();
            return;
        }

        WinnersService   winnersService   = ServiceBuilder.getWinnersService(raldenoApplication.getMetaDataRaldeno());

        // Falls back to the location stored on the application; the request below reads its
        // latitude and longitude, so one of the two must be set.
        if (mLastLocation==null) {
            mLastLocation = raldenoApplication.getLastLocation();
        }

        winnersService.getWinners(user.getToken(), user.getUserId(), displaySize.getHeight(), displaySize.getWidth(), mLastLocation.getLatitude(), mLastLocation.getLongitude(), raldenoApplication.getCc(), "" + retryCountWinners,
                new Callback<List<WinnerRow>>() {

                    @Override
                    public void success(List<WinnerRow> winnerRows, Response response) {

                        hideEmptyScreen();
                        // Resetting the counter here means the next request after a success
                        // reports 0 again.
                        retryCountWinners = 0;
                        ticketRefreshInProgress = false;

                        // only update if tickets are not the same
                        if (winnersAdapter != null) {
                            // compareWinnerRows returns false when the adapter's list is null or
                            // empty, so an emptied adapter always takes the new rows.
                            if (!compareWinnerRows(winnerRows, winnersAdapter.getWinners())) { // different winner list
                                winnersAdapter.updateTickets(winnerRows);
                                winnersAdapter.notifyDataSetChanged();
                                WinnersChannelFragment.this.winnerRows = winnerRows;
                            }
                        } else {
                            // No adapter yet means this is the first response, so the rows are
                            // stored before showWinners builds the adapter from them.
                            WinnersChannelFragment.this.winnerRows = winnerRows;
                            showWinners();
                        }

                        refreshRequested=false;

                        // stops and hide not connected animations
                        emptyScreenView.hide();

                        // if list is empty shows empty list screen
                        if (winnerRows.size() == 0) {

                            // Passes no filter, only the WINNERS footer, since this list has no
                            // filter choice.
                            emptyList(null, FooterSelected.WINNERS);
                        }

                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Failure only raises the counter and shows the server error; nothing
                        // retries here, so the next load sends the higher count.
                        retryCountWinners++;

                        showEmptyScreenError(EmptyScreenType.NO_SERVER);
                    }
                }
        );
    }

    /**
     * Clears the list contents while keeping the adapter.
     */
    private void hideList() {

        // A null adapter means the list was never built, so there is nothing to clear.
        if (winnersAdapter != null) {
            winnersAdapter.updateTickets(null);
            winnersAdapter.notifyDataSetChanged();
        }
    }

    /**
     * compares current list of winner rows and the new one that want to be set.
     * @param rowsNew
     * @param rowsOld
     * @return true if are equals.
     */
    private boolean compareWinnerRows(List<WinnerRow>rowsNew,List<WinnerRow>rowsOld){

        // Stays false unless the old list is non-empty and the new list is non-null and the same
        // size, and every pair at the same index is equal by WinnerRow.equals. For example, old
        // [a, b] against new [a, c] turns true then back to false at index 1. An empty or null old
        // list always gives false, so the caller takes the new rows.
        boolean equal=false;

        if(rowsOld != null && rowsOld.size()!=0){
            if(rowsNew!= null && rowsOld.size() == rowsNew.size())
            {
                equal=true;

                for(int i=0;i<rowsNew.size();i++){

                    WinnerRow rowNew = rowsNew.get(i);
                    WinnerRow rowOld = rowsOld.get(i);

                    if(!rowNew.equals(rowOld)){
                        equal=false;
                        break;
                    }
                }
            }
        }


        return equal;
    }

    @Override
    protected void refreshRequested() {

        super.refreshRequested();
        ticketRefreshInProgress = true;
        refresh=true;
        // Passes 3 to the base class update after marking the refresh as started.
        update(3);

    }

    /**
     * Inflates list view with all tickets data.
     */
    private void showWinners(){

        // Runs only on the first successful response; later responses reuse this adapter.
        winnersAdapter = new WinnersAdapter(winnerRows, getActivity(), displaySize);


        ListView actualListView=winnersListView.getRefreshableView();

        winnersAdapter.setOnImageClickListener(this);

        // A NullPointerException while adding the 25-unit header is printed and skipped so the
        // adapter is still attached below.
        try {
            addHeaderView(actualListView, 25);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Registering context menu
        registerForContextMenu(actualListView);

        winnersListView.getRefreshableView().setAdapter(winnersAdapter);

        winnersListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not winner rows, so position maps to index position - 2;
                // for example, a tap at position 5 selects winnerRows.get(3).
                if (winnerChannelSelected != null && position > 1) {
                    raldenoApplication.setWinnerRowSelected(winnerRows.get(position - 2));
                    winnerChannelSelected.onTicketSelected();
                } else if (winnerChannelSelected == null && position > 1) {
                    raldenoApplication.setWinnerRowSelected(winnerRows.get(position - 2));
                    MainScreen mainScreen = (MainScreen) getActivity();
                    mainScreen.goToWinnerSelectedScreen();
                }

            }
        });

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_winners, container, false);

        winnersListView = (PullToRefreshListView) view.findViewById(R.id.winnersChannel_lw_winnersList);

        emptyScreenView = (EmptyScreenView) view.findViewById(R.id.channel_es_empty);

        // Hooks the pull gesture into the base class refresh handling, which ends in
        // refreshRequested.
        enablePullToRefresh(winnersListView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onImageClick(long userId) {
        // A tap on a winner's image opens that user's profile by id.
        openUserProfileWithId(userId);
    }

    public interface WinnerChannelSelectedListener {
        void onTicketSelected();
    }

    public WinnerChannelSelectedListener getWinnerChannelSelected() {
        return winnerChannelSelected;
    }

    public void setWinnerChannelSelectedListener(WinnerChannelSelectedListener winnerChannelSelected) {
        this.winnerChannelSelected = winnerChannelSelected;
    }

}
