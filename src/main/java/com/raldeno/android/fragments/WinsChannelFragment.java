/*
 * Shows a pull-to-refresh list of wins, either all wins or only favorites depending on the flag
 * given to newInstance and read in onCreate. When a location is ready, the filter position saved
 * in shared preferences picks the ticket filter. getWins then checks connectivity, country and,
 * for the nearby filter, latitude before calling the wins service. The first successful response
 * builds the adapter, header and listeners in loadTickets; later responses replace the rows only
 * when compareWinList finds a difference. Failures show a server error and retry after a growing
 * delay unless the status is 4xx or too many retries have failed. The first visible position is
 * saved on pause and on each row tap, and restored when the list is built.
 */
package com.raldeno.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldeno.android.R;
import com.raldeno.android.activities.MainScreen;
import com.raldeno.android.adapters.WinsAdapter;
import com.raldeno.android.api.ServiceBuilder;
import com.raldeno.android.api.WinsService;
import com.raldeno.android.enums.EmptyScreenType;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.LogHelper;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.MyLocation;
import com.raldeno.android.models.Win;
import com.raldeno.android.util.Connectivity;
import com.raldeno.android.views.EmptyScreenView;
import com.raldeno.android.views.FilterView;
import com.raldeno.android.views.WinView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WinsChannelFragment extends LocationFragment {

    /**
     * Argument key carrying the favorites flag from newInstance to onCreate.
     */
    private static String KEY_FAVORITE_BOOLEAN = "favorite";

    /**
     * The favorites list and the all-wins list save their scroll positions under separate keys, so
     * each restores its own.
     */
    private static String KEY_WINS_LIST_POSITION = "wins_list_position_history";
    private static String KEY_FAVORITE_LIST_POSITION = "favorite_list_position_history";
    PullToRefreshListView ticketsListView;
    WinsAdapter winsAdapter;
    boolean returnFavourites;
    /**
     * Counts failed requests since the last success. It sets the retry delay and stops retries
     * once it is above 3.
     */
    int getTicketRetryCount = 0;
    /**
     * Rows last loaded; the scroll listener reads distances from this list.
     */
    List<Win> wins;
    WinsChannelSelectedListener winsChannelSelectedListener;
    private boolean ticketRefreshInProgress;

    public WinsChannelSelectedListener getWinsChannelSelectedListener() {
        return winsChannelSelectedListener;
    }

    public void setWinsChannelSelectedListener(WinsChannelSelectedListener winsChannelSelectedListener) {
        this.winsChannelSelectedListener = winsChannelSelectedListener;
    }

    static public WinsChannelFragment newInstance(boolean isFavorite) {
        WinsChannelFragment winsChannelFragment = new WinsChannelFragment();
        Bundle args = new Bundle();
        // Storing the flag in the fragment arguments lets Android restore it when the fragment is
        // recreated.
        args.putBoolean(KEY_FAVORITE_BOOLEAN, isFavorite);
        winsChannelFragment.setArguments(args);
        return winsChannelFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_raldeno, container, false);

        ticketsListView = (PullToRefreshListView) view.findViewById(R.id.raldenoChannel_lw_ticketsList);

        emptyScreenView = (EmptyScreenView) view.findViewById(R.id.channel_es_empty);

        enablePullToRefresh(ticketsListView);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance.
        returnFavourites = getArguments().getBoolean(KEY_FAVORITE_BOOLEAN);

    }


    /**
     * Once location is ready we can get filter active.
     *
     * @param location
     */
    @Override
    protected void locationReady(MyLocation location) {

        if (location != null) {
            getLastFilterActive();
        }

    }

    private void getLastFilterActive() {
        int lastActivePosition;

        // Reads the saved wins filter, with -1 when nothing is saved; in favorites mode the
        // favorites key replaces it.
        lastActivePosition = HelperSharedPreferences.getSharedPreferencesInt(getActivity(), FilterView.KEY_WINS_FILTER_HISTORY, -1);

        if (returnFavourites) {
            lastActivePosition = HelperSharedPreferences.getSharedPreferencesInt(getActivity(), FilterView.KEY_FAVORITES_FILTER_HISTORY, -1);
        }

        // Maps the saved position to a filter. Both -1 and 0 give RUNNING; any value outside -1 to
        // 6 matches no branch, so no request is made.
        if (lastActivePosition == 2) {
            getWins(TicketFilterType.NEARBY);

        } else if (lastActivePosition == -1 || lastActivePosition == 0){
            getWins(TicketFilterType.RUNNING); // running is default when nan  position

        }else if (lastActivePosition == 1){
            getWins(TicketFilterType.ENDING);

        }else  if(lastActivePosition == 3){
            getWins(TicketFilterType.ONLINE);

        }else if(lastActivePosition == 4){
            getWins(TicketFilterType.REDEEMED);
        }
        else if(lastActivePosition == 5){
            getWins(TicketFilterType.EXPIRED);
        }
        else if(lastActivePosition == 6){
            getWins(TicketFilterType.PENDING);
        }

    }

    @Override
    public void filterChange(TicketFilterType ticketFilterType) {
        // Sets the flag so the next successful response scrolls the list back to the top for the
        // new filter.
        linkListToTop = true;
        getWins(ticketFilterType);
    }

    private void getWins(final TicketFilterType ticketFilterType) throws NullPointerException{
        LogHelper.printInfoMsg("get wins called " + raldenoApplication.getCc() + " " + mLastLocation);

        if (!Connectivity.isConnected(getActivity())) {
            showEmptyScreenError(EmptyScreenType.NO_INTERNET);
            hideList();
            return;
        } else if (raldenoApplication.getCc()== null || raldenoApplication.getCc().length() ==0) { // country
            if (raldenoApplication.getUserProfile().isAnonymous()){
                showEmptyScreenError(EmptyScreenType.EMPTY_CHANNEL);
            }else {
                showEmptyScreenError(EmptyScreenType.EMPTY_NEARBY);
            }
            hideList();
            return;
        } else if(mLastLocation.getLatitude()==null && ticketFilterType.equals(TicketFilterType.NEARBY)){
            hideList();

            if (raldenoApplication.getUserProfile().isAnonymous()){
                showEmptyScreenError(EmptyScreenType.EMPTY_CHANNEL);
            }else {
                showEmptyScreenError(EmptyScreenType.EMPTY_NEARBY);
            }

            return;
        }

        WinsService winsService = ServiceBuilder.getWinsService(raldenoApplication.getMetaDataRaldeno());

        Callback<List<Win>> callback = new Callback<List<Win>>() {

            @Override
            public void success(List<Win> loadedWins, Response response) {
                getTicketRetryCount = 0;
                LogHelper.printInfoMsg("wins success " + ticketRefreshInProgress);

                // only update if tickets are not the same
                if (winsAdapter != null) {

                    // The flag is cleared before scrolling, so only one response moves the list to
                    // the top.
                    if (linkListToTop){
                        linkListToTop = false;
                        linkListToTop(ticketsListView);
                    }

                    if (!compareWinList(loadedWins, winsAdapter.getWins())) { // different ticket list
                        winsAdapter.updateTickets(loadedWins);
                        winsAdapter.notifyDataSetChanged();
                        wins = loadedWins;
                        LogHelper.printInfoMsg(" different list");
                    } else {
                        LogHelper.printInfoMsg(" same list");
                    }

                } else {
                    // First response: the rows are stored before loadTickets builds the adapter
                    // from them.
                    WinsChannelFragment.this.wins = loadedWins;
                    loadTickets();
                }

                refreshRequested = false;
                ticketRefreshInProgress = false;
                // stops and hide not connected animations
                emptyScreenView.hide();

                // if list is empty shows empty list screen
                if (loadedWins.size() == 0) {
                    // Passes the active filter and the WINS footer to emptyList.
                    emptyList(ticketFilterType, FooterSelected.WINS);
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {

                showEmptyScreenError(EmptyScreenType.NO_SERVER);

                // stop retrying on a 4xx error or after more than 3 retries
                if ((retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() >= 400 && retrofitError.getResponse().getStatus() < 500) || getTicketRetryCount > 3) {
                    // A 403 clears the user data and restarts the app; any other 4xx, or a count
                    // above 3, just stops. Tracing the count: failures at counts 0, 1, 2 and 3
                    // retry after 400, 800, 1200 and 1600 ms, and the failure at count 4 stops, so
                    // one request gets at most four retries.
                    if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403) { // clear user if 403
                        clearUserDataAndRestartApplication();
                        return;
                    } else {
                        return;
                    }
                }

                getTicketRetryCount++;
                Handler handler = new Handler();
                // Each retry reuses the same filter.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWins(ticketFilterType);
                    }
                }, getTicketRetryCount * 400);
            }
        };


        // Favorites mode uses the overload that takes the extra returnFavourites argument;
        // otherwise the shorter overload is called.
        if(returnFavourites){
            winsService.getWins(user.getToken(), user.getUserId(), displaySize.getHeight(),
                    displaySize.getWidth(), mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(), raldenoApplication.getCc(),tz, lang, "" + getTicketRetryCount, ticketFilterType, returnFavourites, callback);
        }else {
            winsService.getWins(user.getToken(), user.getUserId(), displaySize.getHeight(),
                    displaySize.getWidth(), mLastLocation.getLatitude(),
                    mLastLocation.getLongitude(), raldenoApplication.getCc(),tz, lang,"" + getTicketRetryCount, ticketFilterType, callback);
        }

    }

    /**
     * Clears the list contents while keeping the adapter.
     */
    private void hideList() {

        // A null adapter means the list was never built, so there is nothing to clear.
        if (winsAdapter != null) {
            winsAdapter.setWins(null);
            winsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * compares current list of tickets and the new one that want to be set.
     *
     * @param winsNew
     * @param winsOld
     * @return true if are equals.
     */
    private boolean compareWinList(List<Win> winsNew, List<Win> winsOld) {

        // Stays false unless the old list is non-empty and the new list is non-null and the same
        // size, and each pair at the same index is equal by Win.equals. An empty or null old list
        // always gives false, so the caller replaces it.
        boolean equal = false;

        if (winsOld != null && winsOld.size() != 0) {
            if (winsNew != null && winsOld.size() == winsNew.size()) {
                equal = true;

                for (int i = 0; i < winsNew.size(); i++) {

                    Win ticketOld = winsOld.get(i);
                    Win ticketNew = winsNew.get(i);

                    if (!ticketOld.equals(ticketNew)) {
                        equal = false;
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

        LogHelper.printInfoMsg("wins refresh requested");

        ticketRefreshInProgress = true;
        refresh = true;

        // Passes 2 to the base class update in favorites mode and 1 otherwise.
        if(returnFavourites){
            update(2);
        }
        else {
            update(1);
        }

    }


    /**
     * Inflates list view with all tickets data.
     */
    private void loadTickets() {

        // Applies the regular typeface to the pull-to-refresh header text, then closes the helper.
        TypefaceHelper typefaceHelper = new TypefaceHelper(getActivity());

        if (ticketsListView != null) {
            typefaceHelper.setHNRegular(ticketsListView.getHeaderTextView());
        }
        typefaceHelper.close();


        winsAdapter = new WinsAdapter(wins, getActivity(), displaySize);
        // In favorites mode, toggling a favorite reloads the list so removed favorites drop out.
        // In all-wins mode a toggle does not reload.
        winsAdapter.setOnWinFavoriteButtonClick(new WinView.OnWinClickListener() {
            @Override
            public void onFavoriteToggle(long winId) {
                LogHelper.printInfoMsg("on favorite toggle " + returnFavourites);
                if (returnFavourites) {
                    refreshRequested();
                }
            }
        });

        ListView actualListView = ticketsListView.getRefreshableView();

        // The header height comes from the MainScreen filter height; a NullPointerException there
        // is printed and skipped so the list is still set up.
        try {
            MainScreen mainScreen = (MainScreen) getActivity();
            int filterHeight  =  mainScreen.getFilterHeight();
            addHeaderView(actualListView, filterHeight);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Registering context menu
        registerForContextMenu(actualListView);

        actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (ticketDistanceChange != null && wins != null && wins.size() > 0) {
                    // Reports the distance of row firstVisibleItem - 2 to skip the two header
                    // rows. For example, with 5 wins and firstVisibleItem 4 it reports row 2.
                    if (firstVisibleItem > 1 && firstVisibleItem < wins.size() + 2) {
                        // Rows with a null distance are skipped, so the last reported distance
                        // stays in place.
                        if (wins.get(firstVisibleItem - 2).getDistance() != null) { // get distance prev
                            ticketDistanceChange.onDistanceUpdate(wins.get(firstVisibleItem - 2).getDistance());
                        }
                    }
                }
            }
        });

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are not win rows, so index position - 2 is read from the
                // adapter's list. The scroll position is saved, and refreshRequested is set; the
                // next successful response clears it.
                if (winsChannelSelectedListener != null && position > 1) {
                    LogHelper.printInfoMsg("win clicked " + position);
                    raldenoApplication.setWinSelected(winsAdapter.getWins().get(position - 2));
                    winsChannelSelectedListener.onTicketSelected();
                    storeListPosition();
                    refreshRequested =true;
                } else if (winsChannelSelectedListener == null && position > 1) {
                    MainScreen mainScreen = (MainScreen) getActivity();
                    raldenoApplication.setWinSelected(winsAdapter.getWins().get(position - 2));
                    mainScreen.winSelected(returnFavourites);
                    storeListPosition();
                    refreshRequested =true;
                }
            }
        });

        // Reports the first win's distance right away, before any scrolling; a null first element
        // is skipped.
        if (ticketDistanceChange != null && wins != null && wins.size() > 0) {
            if (wins.get(0) != null)
                ticketDistanceChange.onDistanceUpdate(wins.get(0).getDistance());
        }

        ticketsListView.setAdapter(winsAdapter);
        // Restores the position saved for this mode, so returning from a selected win shows the
        // same part of the list.
        actualListView.setSelection(getListPosition());

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll position whenever the fragment pauses.
        storeListPosition();
    }


    private void storeListPosition(){

        if(returnFavourites){
            // Stores the first visible row under the favorites or wins key. This needs
            // ticketsListView, which onCreateView sets.
            HelperSharedPreferences.putSharedPreferenceInt(getActivity(), KEY_FAVORITE_LIST_POSITION, ticketsListView.getRefreshableView().getFirstVisiblePosition());
        }
        else {
            HelperSharedPreferences.putSharedPreferenceInt(getActivity(), KEY_WINS_LIST_POSITION, ticketsListView.getRefreshableView().getFirstVisiblePosition());
        }

    }

    private int getListPosition(){
        // Reads back the position saved under the key for the current mode.
        return  returnFavourites ? HelperSharedPreferences.getSharedPreferenceInt(getActivity(),KEY_FAVORITE_LIST_POSITION) : HelperSharedPreferences.getSharedPreferenceInt(getActivity(),KEY_WINS_LIST_POSITION);
    }

    public interface WinsChannelSelectedListener {
        public void onTicketSelected();
    }
}
