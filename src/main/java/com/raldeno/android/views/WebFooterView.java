/*
 * Browser-style footer with back, next, refresh and share icons whose colour follows the selected
 * section. Each section method only records four drawable ids; changeColorHeader picks a set from
 * FooterSelected and applies it to refresh and share at once. Back and next take the active colour
 * only when enableBackButton or enableNextButton is called, and their disable methods set fixed
 * grey icons. Listener setters attach to the icons found in init, so they work only after
 * construction.
 */
package com.raldeno.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raldeno.android.R;
import com.raldeno.android.enums.FooterSelected;

public class WebFooterView extends RelativeLayout {

    ImageView next;
    ImageView back;
    ImageView refresh;
    ImageView share;
    Context mContext;

    /**
     * Drawable ids for the current colour set, read by refresh and the enable methods.
     */
    int activeBackResId;
    int activeNextResId;
    int activeShareResId;
    int activeRefreshResId;

    public void setNextOnClickListener(OnClickListener nextOnClickListener) {
        this.next.setOnClickListener(nextOnClickListener);
    }

    public void setBackOnClickListener(OnClickListener backOnClickListener) {
        this.back.setOnClickListener(backOnClickListener);
    }

    public void setRefreshOnClickListener(OnClickListener refreshOnClickListener) {
        this.refresh.setOnClickListener(refreshOnClickListener);
    }

    /**
     * The menu listener is attached to the share icon.
     */
    public void setMenuOnClickListener(OnClickListener menuOnClickListener) {
        this.share.setOnClickListener(menuOnClickListener);
    }

    public WebFooterView(Context context) {
        super(context);
        init(context, null);
    }

    public WebFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_footer_website, this);

        next = (ImageView) findViewById(R.id.webFooterView_iw_next);
        back = (ImageView) findViewById(R.id.webFooterView_iw_back);
        refresh = (ImageView) findViewById(R.id.webFooterView_iw_refresh);
        share = (ImageView) findViewById(R.id.webFooterView_iw_share);

        // Selects the green set as the starting colours without applying it; the icons keep their
        // layout images until refresh or an enable method runs.
        defaultColors();
    }

    private void defaultColors() {
        activeBackResId = R.drawable.icon_browser_green_prev;
        activeNextResId = R.drawable.icon_browser_green_next;
        activeShareResId = R.drawable.icon_browser_green_share;
        activeRefreshResId = R.drawable.icon_browser_green_refresh;
    }

    /**
     * For example, WINS stores the blue ids and refreshes refresh and share to blue at once, while
     * back stays as it was until enableBackButton is called.
     */
    public void changeColorHeader(FooterSelected footerSelected) {
        switch (footerSelected) {
            case RALDENO:
                defaultColors();
                break;
            case WINS:
                winsColors();
                break;
            case WINNERS:
                winnersColors();
                break;
            case FAVORITE:
                favoriteColors();
                break;
            // Unlisted values keep the current ids, but refresh still reapplies them.
            default:
                break;
        }
        refresh();
    }

    private void winsColors() {
        activeBackResId = R.drawable.icon_browser_blue_prev;
        activeNextResId = R.drawable.icon_browser_blue_next;
        activeShareResId = R.drawable.icon_browser_blue_share;
        activeRefreshResId = R.drawable.icon_browser_blue_refresh;
    }

    private void favoriteColors() {
        activeBackResId = R.drawable.icon_browser_orange_prev;
        activeNextResId = R.drawable.icon_browser_orange_next;
        activeShareResId = R.drawable.icon_browser_orange_share;
        activeRefreshResId = R.drawable.icon_browser_orange_refresh;
    }

    private void winnersColors() {
        activeBackResId = R.drawable.icon_browser_red_prev;
        activeNextResId = R.drawable.icon_browser_red_next;
        activeShareResId = R.drawable.icon_browser_red_share;
        activeRefreshResId = R.drawable.icon_browser_red_refresh;
    }

    /**
     * Only refresh and share are updated because back and next depend on whether they are enabled.
     */
    private void refresh() {
        refresh.setImageResource(activeRefreshResId);
        share.setImageResource(activeShareResId);
    }
    public void enableBackButton() {
        back.setImageResource(activeBackResId);
    }

    public void disableBackButton() {
        back.setImageResource(R.drawable.icon_browser_grey_prev);
    }

    public void enableNextButton() {
        next.setImageResource(activeNextResId);
    }

    public void disableNextButton() {
        next.setImageResource(R.drawable.icon_browser_grey_next);
    }
}
