/*
 * Keeps a header label and a dropdown list of ticket filters in step with the footer tab passed to
 * changeFilter. Each tab branch rebuilds the values list, restores the saved row position from
 * shared preferences and recolours the header and icons. showSelector then hands that same list to
 * a fresh FilterAdapter. A pick comes back through filterValueChanged, which saves the position
 * under the current tab's key, passes the new TicketFilterType to the FilterViewListener and
 * closes the list after a delay.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldeno.android.R;
import com.raldeno.android.adapters.FilterAdapter;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.enums.TicketFilterType;
import com.raldeno.android.helpers.HelperSharedPreferences;
import com.raldeno.android.helpers.TypefaceHelper;
import com.raldeno.android.models.FilterValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown header showing the active ticket filter for the current footer tab, with a list of
 * choices. RALDENO, WINS and FAVORITE each get their own list, colour and remembered selection.
 * NOTIFICATIONS and any other tab hide the header.
 */
public class FilterView extends RelativeLayout {

    public static long GRADIENT_DELAY_BUG_FIX = 400;
    /**
     * Milliseconds delayClose waits after a pick before it closes the list.
     */
    public static long DELAY_CLOSE = 500;
    /**
     * Row index used when nothing has been saved for the RALDENO tab yet; 0 is the first row
     * added, popular.
     */
    private static final int DEFAULT_RALDENO_FILTER = 0;
    /**
     * Fallback row for the WINS list, which initFilterFavorites also uses; 0 selects running in
     * both lists.
     */
    private static final int DEFAULT_WINS_FILTER = 0;
    /**
     * Shared-preference keys that hold the last picked row position per tab. storeLastSelection
     * writes them, and the matching initFilter method reads them back, with -1 meaning nothing
     * saved.
     */
    public static String KEY_RALDENO_FILTER_HISTORY = "key_raldeno_filter_history";
    public static String KEY_WINS_FILTER_HISTORY = "key_wins_filter_history";
    public static String KEY_FAVORITES_FILTER_HISTORY = "key_favorites_filter_history";
    /**
     * Written when a pick happens while footerSelected is NOTIFICATIONS.
     */
    public static String KEY_SPECIAL_FILTER_HISTORY = "key_specials_filter_history";
    /**
     * Row currently applied, set by setActiveFilterInValues and by each pick. updateDistance
     * checks it to decide whether to append a distance. It keeps its previous value when a saved
     * position matches no row.
     */
    FilterValue activeFilterValue;
    RelativeLayout top;
    /**
     * List for the current tab, replaced whole by each initFilter method. A row's index here is
     * the position stored in preferences and passed back by the adapter.
     */
    List<FilterValue> values;
    RelativeLayout selector;
    RelativeLayout topGradient;
    private ImageView filterAction;
    private ListView filterListView;
    private FilterAdapter filterAdapter;
    /**
     * Open state as far as showHide knows. hideSelector does not reset it, and isExpanded checks
     * the selector's visibility instead.
     */
    private boolean selectorVisible = false;
    private Context mContext;
    private TextView filterSelectedText;
    private TextView filterSelectedTextValue;
    /**
     * Arrow and checkmark drawables in the current tab's colour. hideSelector, showSelector and
     * the adapter read them, and changeFilter swaps them per tab.
     */
    private int iconDown;
    private int iconUp;
    private int iconSelected;
    /**
     * Tab whose preference key storeLastSelection writes; changeFilter sets it before building the
     * new list.
     */
    private FooterSelected footerSelected;
    /**
     * Optional; when null, picks still update the label and preferences, but nothing refreshes
     * tickets.
     */
    private FilterViewListener filterViewListener;
    /**
     * Runs when a row is picked. The row position is saved as the current tab's history so the
     * same row is restored next time. The list closes after DELAY_CLOSE by toggling through
     * showHide, unless it was closed in the meantime.
     */
    private FilterAdapter.FilterValueChanged filterValueChanged = new FilterAdapter.FilterValueChanged() {
        @Override
        public void newFilterSelected(FilterValue value, int position) {
            // Concatenating with an empty string turns a null text into the word null rather than
            // passing null to setText.
            filterSelectedTextValue.setText("" + value.getText());
            // The position is the adapter row, which matches the index in values because
            // showSelector builds the adapter from that list.
            storeLastSelection(position);
            if (filterViewListener != null) {
                filterViewListener.refreshTicketsWithFilter(value.getTicketFilterType());
            }
            activeFilterValue = value;
            delayClose();
        }
    };


    public FilterView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Used when the view is inflated from XML; both constructors run the same init.
     */
    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Order matters. Views must be looked up before enableFilterDropdown and initFilterRaldeno
     * touch them, and values is non-null only after initFilterRaldeno, which the loop below reads.
     */
    private void init(Context context, AttributeSet attrs) {
        // Inflates view_filter with this view as parent, so the findViewById calls below search
        // its children.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_filter, this);
        top = (RelativeLayout) findViewById(R.id.filter_rl_top);
        selector = (RelativeLayout) findViewById(R.id.filter_rl_selector);
        topGradient = (RelativeLayout) findViewById(R.id.filter_rl_gradientTop);
        mContext = context;
        filterSelectedText = (TextView) findViewById(R.id.filter_tw_valueSelected);
        filterSelectedTextValue = (TextView) findViewById(R.id.filter_tw_valueSelected2);
        filterAction = (ImageView) findViewById(R.id.filter_iw_filterAction);
        // Starts on the RALDENO tab with green icons, matching the list built by initFilterRaldeno
        // below.
        footerSelected = FooterSelected.RALDENO;
        iconDown = R.drawable.icon_filter_down_green;
        iconUp = R.drawable.icon_filter_up_green;
        iconSelected = R.drawable.icon_filter_selected_green;



        // isInEditMode is true in the IDE layout preview, where loading the custom typefaces is
        // skipped.
        if (!isInEditMode()) {
            loadFonts();
        }
        enableFilterDropdown();
        initFilterRaldeno();
        // Sets the label from the row marked selected. When the saved position matches no row,
        // nothing is marked and the label keeps its layout text.
        for (FilterValue value : values) {
            if (value.isSelected()) {
                filterSelectedTextValue.setText("" + value.getText());
            }
        }

    }

    /**
     * Reattaches the click listener that disableFilterDropdown removes, so tapping the header
     * toggles the list again, and makes the header parts visible.
     */
    private void enableFilterDropdown() {
        top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showHide();
            }
        });
        top.setVisibility(VISIBLE);
        filterSelectedText.setVisibility(VISIBLE);
        filterSelectedTextValue.setVisibility(VISIBLE);
        filterAction.setVisibility(VISIBLE);
        topGradient.setVisibility(VISIBLE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the header keeps its space in the layout. The list
     * itself is left alone; changeFilter closes it afterwards if it is open.
     */
    private void disableFilterDropdown() {
        topGradient.setVisibility(INVISIBLE);
        top.setOnClickListener(null);
        top.setVisibility(INVISIBLE);
        filterSelectedText.setVisibility(INVISIBLE);
        filterSelectedTextValue.setVisibility(INVISIBLE);
        filterAction.setVisibility(INVISIBLE);
    }

    /**
     * Applies the regular face to the label and the bold face to the value text, then closes the
     * helper.
     */
    private void loadFonts() {
        TypefaceHelper typefaceHelper = new TypefaceHelper(mContext);
        typefaceHelper.setHNRegular(filterSelectedText);
        typefaceHelper.setHNBold(filterSelectedTextValue);
        typefaceHelper.close();
    }

    /**
     * inits the filters for raldeno
     */
    public void initFilterRaldeno() {
        // A fresh list on each call, so every row starts unselected and the previous tab's
        // selection is dropped.
        values = new ArrayList<FilterValue>();
        int color = getResources().getColor(R.color.green);

        FilterValue popular = new FilterValue();
        popular.setSelected(false);
        popular.setText(getResources().getString(R.string.popularRaldenoFilter));
        popular.setHexColor(color);
        popular.setTicketFilterType(TicketFilterType.DEFAULT);

        FilterValue start = new FilterValue();
        start.setSelected(false);
        start.setText(getResources().getString(R.string.startRaldenoFilter));
        start.setHexColor(color);
        start.setTicketFilterType(TicketFilterType.START_DATE);

        FilterValue nearby = new FilterValue();
        nearby.setSelected(false);
        nearby.setText(getResources().getString(R.string.nearRaldenoFilter));
        nearby.setHexColor(color);
        nearby.setTicketFilterType(TicketFilterType.NEARBY);

        FilterValue online = new FilterValue();
        online.setSelected(false);
        online.setText(getResources().getString(R.string.onlineRaldenoFilter));
        online.setHexColor(color);
        online.setTicketFilterType(TicketFilterType.ONLINE);


        // Add order defines the positions saved under KEY_RALDENO_FILTER_HISTORY. Index 2 must stay
        // NEARBY for setActiveFilterInValues(TicketFilterType).
        values.add(popular);
        values.add(start);
        values.add(nearby);
        values.add(online);
        // Returns -1 when nothing was saved, which selects DEFAULT_RALDENO_FILTER. A stored value
        // goes straight to setActiveFilterInValues, which ignores positions outside the list.
        int position = HelperSharedPreferences.getSharedPreferencesInt(mContext, KEY_RALDENO_FILTER_HISTORY, -1);
        if (position == -1) {
            setActiveFilterInValues(DEFAULT_RALDENO_FILTER);
        } else {
            setActiveFilterInValues(position);
        }
    }

    /**
     * @param position the position of the active filter
     */
    public void setActiveFilterInValues(int position) {
        // Counts indexes while walking the list; only the row at position is marked, shown and
        // made active. Other rows are not cleared, because the initFilter methods call this right
        // after building a new list. With the four RALDENO rows, position 2 selects nearby, while
        // 7 or -5 matches nothing and leaves activeFilterValue and the label unchanged.
        int index = 0;
        for (FilterValue filterValue : values) {
            if (position == index) {
                activeFilterValue = filterValue;
                filterValue.setSelected(true);
                filterSelectedTextValue.setText("" + filterValue.getText());
            }
            index++;
        }
    }

    /**
     * init the filters for wins
     */
    public void initFilterWins() {
        // Seven rows in blue, with nearby at index 2 as setActiveFilterInValues(TicketFilterType)
        // expects.
        values = new ArrayList<FilterValue>();
        int color = getResources().getColor(R.color.blue);

        FilterValue running = new FilterValue();
        running.setSelected(false);
        running.setText(getResources().getString(R.string.running));
        running.setHexColor(color);
        running.setTicketFilterType(TicketFilterType.RUNNING);


        FilterValue ending = new FilterValue();
        ending.setSelected(false);
        ending.setText(getResources().getString(R.string.expiresSoon));
        ending.setHexColor(color);
        ending.setTicketFilterType(TicketFilterType.ENDING);

        FilterValue nearby = new FilterValue();
        nearby.setSelected(false);
        nearby.setText(getResources().getString(R.string.nearRaldenoFilter));
        nearby.setHexColor(color);
        nearby.setTicketFilterType(TicketFilterType.NEARBY);

        FilterValue online = new FilterValue();
        online.setSelected(false);
        online.setText(getResources().getString(R.string.onlineRaldenoFilter));
        online.setHexColor(color);
        online.setTicketFilterType(TicketFilterType.ONLINE);

        FilterValue redeemed = new FilterValue();
        redeemed.setSelected(false);
        redeemed.setText(getResources().getString(R.string.redeemed));
        redeemed.setHexColor(color);
        redeemed.setTicketFilterType(TicketFilterType.REDEEMED);

        FilterValue expired = new FilterValue();
        expired.setSelected(false);
        expired.setText(getResources().getString(R.string.expired));
        expired.setHexColor(color);
        expired.setTicketFilterType(TicketFilterType.EXPIRED);

        FilterValue pending = new FilterValue();
        pending.setSelected(false);
        pending.setText(getResources().getString(R.string.pennding));
        pending.setHexColor(color);
        pending.setTicketFilterType(TicketFilterType.PENDING);

        // Add order fixes the positions stored under KEY_WINS_FILTER_HISTORY: running is 0 and
        // pending is 6.
        values.add(running);
        values.add(ending);
        values.add(nearby);
        values.add(online);
        values.add(redeemed);
        values.add(expired);
        values.add(pending);

        // -1 means no saved row, so the list falls back to DEFAULT_WINS_FILTER.
        int position = HelperSharedPreferences.getSharedPreferencesInt(mContext, KEY_WINS_FILTER_HISTORY, -1);
        if (position == -1) {
            setActiveFilterInValues(DEFAULT_WINS_FILTER);
        } else {
            setActiveFilterInValues(position);
        }
    }

    /**
     * init the filters for favourites
     */
    public void initFilterFavorites() {
        // Same seven rows in the same order as the WINS list, but orange, with positions stored
        // separately under KEY_FAVORITES_FILTER_HISTORY.
        values = new ArrayList<FilterValue>();
        int color = getResources().getColor(R.color.orange);

        FilterValue running = new FilterValue();
        running.setSelected(false);
        running.setText(getResources().getString(R.string.running));
        running.setHexColor(color);
        running.setTicketFilterType(TicketFilterType.RUNNING);


        FilterValue ending = new FilterValue();
        ending.setSelected(false);
        ending.setText(getResources().getString(R.string.expiresSoon));
        ending.setHexColor(color);
        ending.setTicketFilterType(TicketFilterType.ENDING);

        FilterValue nearby = new FilterValue();
        nearby.setSelected(false);
        nearby.setText(getResources().getString(R.string.nearRaldenoFilter));
        nearby.setHexColor(color);
        nearby.setTicketFilterType(TicketFilterType.NEARBY);

        FilterValue online = new FilterValue();
        online.setSelected(false);
        online.setText(getResources().getString(R.string.onlineRaldenoFilter));
        online.setHexColor(color);
        online.setTicketFilterType(TicketFilterType.ONLINE);

        FilterValue redeemed = new FilterValue();
        redeemed.setSelected(false);
        redeemed.setText(getResources().getString(R.string.redeemed));
        redeemed.setHexColor(color);
        redeemed.setTicketFilterType(TicketFilterType.REDEEMED);

        FilterValue expired = new FilterValue();
        expired.setSelected(false);
        expired.setText(getResources().getString(R.string.expired));
        expired.setHexColor(color);
        expired.setTicketFilterType(TicketFilterType.EXPIRED);

        FilterValue pending = new FilterValue();
        pending.setSelected(false);
        pending.setText(getResources().getString(R.string.pennding));
        pending.setHexColor(color);
        pending.setTicketFilterType(TicketFilterType.PENDING);

        values.add(running);
        values.add(ending);
        values.add(nearby);
        values.add(online);
        values.add(redeemed);
        values.add(expired);
        values.add(pending);


        // Falls back to position 0 (running) through DEFAULT_WINS_FILTER when nothing was saved.
        int position = HelperSharedPreferences.getSharedPreferencesInt(mContext, KEY_FAVORITES_FILTER_HISTORY, -1);
        if (position == -1) {
            setActiveFilterInValues(DEFAULT_WINS_FILTER);
        } else {
            setActiveFilterInValues(position);
        }
    }

    /**
     * The only method that flips selectorVisible; it then shows or hides to match, so two calls
     * return to the starting state.
     */
    public void showHide() {
        selectorVisible = !selectorVisible;
        if (selectorVisible) {
            showSelector();
        } else {
            hideSelector();
        }

    }

    /**
     * Hides with GONE, so the list takes no space, and restores the current tab's down arrow. It
     * leaves selectorVisible unchanged; only showHide flips it.
     */
    public void hideSelector() {
        selector.setVisibility(View.GONE);
        filterAction.setImageResource(iconDown);

    }

    public FilterViewListener getFilterViewListener() {
        return filterViewListener;
    }

    public void setFilterViewListener(FilterViewListener filterViewListener) {
        this.filterViewListener = filterViewListener;
    }

    /**
     * Builds a new FilterAdapter over the current values each time the list opens, so it shows the
     * current tab's rows and colours. Wiring filterValueChanged routes picks back here.
     */
    private void showSelector() {
        filterAdapter = new FilterAdapter(values, mContext);
        filterAdapter.setFilterValueChanged(filterValueChanged);
        filterAdapter.setSelectedImage(iconSelected);
        filterListView = (ListView) findViewById(R.id.filter_lw_select);
        filterListView.setAdapter(filterAdapter);
        filterAction.setImageResource(iconUp);
        selector.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses the preference key from footerSelected; for any tab other than these four, nothing
     * is written. For example, picking row 3 on WINS saves 3 under KEY_WINS_FILTER_HISTORY, and
     * initFilterWins restores it next time.
     */
    private void storeLastSelection(int position) {
        if (footerSelected.equals(FooterSelected.RALDENO)) {
            HelperSharedPreferences.putSharedPreferencesInt(mContext, KEY_RALDENO_FILTER_HISTORY, position);
        } else if (footerSelected.equals(FooterSelected.WINS)) {
            HelperSharedPreferences.putSharedPreferencesInt(mContext, KEY_WINS_FILTER_HISTORY, position);
        } else if (footerSelected.equals(FooterSelected.FAVORITE)) {
            HelperSharedPreferences.putSharedPreferencesInt(mContext, KEY_FAVORITES_FILTER_HISTORY, position);
        } else if (footerSelected.equals(FooterSelected.NOTIFICATIONS)) {
            HelperSharedPreferences.putSharedPreferencesInt(mContext, KEY_SPECIAL_FILTER_HISTORY, position);
        }
    }

    private void delayClose() {
        // new Handler() binds to the Looper of the calling thread, so the delayed close runs on
        // that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes the list only if it was not closed in the meantime.
                if (selectorVisible) {
                    showHide();
                }
            }
        }, DELAY_CLOSE);
    }

    /**
     * Rewrites the label only while the active row is NEARBY. For example, "5 km" shows the nearby
     * text followed by " <5 km". The plain text returns when a row is picked or the list is
     * rebuilt.
     */
    public void updateDistance(String distance) {
        if (activeFilterValue != null && activeFilterValue.getTicketFilterType().equals(TicketFilterType.NEARBY)) {
            filterSelectedTextValue.setText(getResources().getString(R.string.nearRaldenoFilter) + " <" + distance);
        }
    }

    /**
     * Sets footerSelected first, so later picks save under the new tab's key, then rebuilds the
     * values, colours and icons for that tab. For NOTIFICATIONS and unlisted tabs, values and the
     * icon fields keep the previous tab's contents.
     */
    public void changeFilter(FooterSelected footerSelected) {
        this.footerSelected = footerSelected;
        // Resets the arrow using the previous tab's iconDown; the branches below overwrite it with
        // the new tab's colour.
        filterAction.setImageResource(iconDown);
        if (footerSelected.equals(FooterSelected.RALDENO)) {
            initFilterRaldeno();
            filterSelectedTextValue.setTextColor(getResources().getColor(R.color.green));
            filterSelectedText.setTextColor(getResources().getColor(R.color.green));
            filterAction.setImageResource(R.drawable.icon_filter_down_green);
            iconDown = R.drawable.icon_filter_down_green;
            iconUp = R.drawable.icon_filter_up_green;
            iconSelected = R.drawable.icon_filter_selected_green;
            enableFilterDropdown();
        } else if (footerSelected.equals(FooterSelected.WINS)) {
            initFilterWins();
            filterSelectedTextValue.setTextColor(getResources().getColor(R.color.blue));
            filterSelectedText.setTextColor(getResources().getColor(R.color.blue));
            filterAction.setImageResource(R.drawable.icon_filter_down_blue);
            iconDown = R.drawable.icon_filter_down_blue;
            iconUp = R.drawable.icon_filter_up_blue;
            iconSelected = R.drawable.icon_filter_selected_blue;
            enableFilterDropdown();
        } else if (footerSelected.equals(FooterSelected.NOTIFICATIONS)) {
            disableFilterDropdown();
        } else if (footerSelected.equals(FooterSelected.FAVORITE)) {
            initFilterFavorites();
            filterSelectedTextValue.setTextColor(getResources().getColor(R.color.orange));
            filterSelectedText.setTextColor(getResources().getColor(R.color.orange));
            filterAction.setImageResource(R.drawable.icon_filter_down_orange);
            iconDown = R.drawable.icon_filter_down_orange;
            iconUp = R.drawable.icon_filter_up_orange;
            iconSelected = R.drawable.icon_filter_selected_orange;
            enableFilterDropdown();
        } else {
            disableFilterDropdown();
        }

        // Closes a list left open from the old tab. showHide calls hideSelector, which shows the
        // new tab's down arrow because iconDown was already updated above.
        if (selectorVisible) {
            showHide();
        }
    }

    /**
     * Reads the selector's real visibility rather than selectorVisible, so it also reports closed
     * after a direct hideSelector call.
     */
    public boolean isExpanded() {
        if (selector.getVisibility() == View.GONE || selector.getVisibility() == View.INVISIBLE) {
            return false;
        } else {
            return true;
        }

    }

    public void setActiveFilterInValues(TicketFilterType ticketFilterType) {
        // Only NEARBY is handled, and any other type does nothing. Index 2 is nearby in all three
        // lists, so this works whichever initFilter method built values.
        if (ticketFilterType.equals(TicketFilterType.NEARBY)) {
            filterSelectedTextValue.setText("" + values.get(2).getText());
            // Saves 2 as the current tab's history and notifies the listener, as a tap on that row
            // would. It leaves the list's open or closed state as it is.
            storeLastSelection(2);
            if (filterViewListener != null) {
                filterViewListener.refreshTicketsWithFilter(values.get(2).getTicketFilterType());
            }
            activeFilterValue = values.get(2);
            // Unlike setActiveFilterInValues(int), this clears every row first, since another row
            // may already be selected.
            for (FilterValue value : values) {
                value.setSelected(false);
            }
            values.get(2).setSelected(true);
        }
    }

    /**
     * Implemented by the host to reload tickets; it is called on each pick and on
     * setActiveFilterInValues(NEARBY).
     */
    public interface FilterViewListener {
        public void refreshTicketsWithFilter(TicketFilterType ticketFilterType);
    }

}
