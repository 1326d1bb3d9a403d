/*
 * Supplies the six pages of the main screen pager as fragments that getItem builds on demand from
 * the position: the Raldeno channel, two wins channels (flag false, then true), the winners
 * channel, and two pages without callbacks. The first four pages get a callback that forwards a
 * ticket tap to one shared TicketSelectedListener, and the first three also get the
 * TicketDistanceChange. That listener is read when a tap happens, but the distance listener is
 * copied into each fragment when it is built, so setTicketDistanceChange must come before pages
 * are created. destroyItem removes fragments fully, so a page that comes back is built afresh.
 */
package com.raldeno.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.raldeno.android.fragments.BaseFragment;
import com.raldeno.android.fragments.NotificationsFragment;
import com.raldeno.android.fragments.NussPlusFragment;
import com.raldeno.android.fragments.RaldenoChannelFragment;
import com.raldeno.android.fragments.WinnersChannelFragment;
import com.raldeno.android.fragments.WinsChannelFragment;
import com.raldeno.android.helpers.LogHelper;

/**
 * Adapter for main screen pages
 */
public class MainScreenAdapter extends FragmentPagerAdapter {

    /**
     * Copied into each fragment at creation; setting it later does not reach pages that already
     * exist.
     */
    private BaseFragment.TicketDistanceChange ticketDistanceChange;
    /**
     * Read through the enclosing adapter at tap time, so it can be set or replaced after pages
     * exist; while null, taps are ignored.
     */
    private TicketSelectedListener ticketSelectedListener;

    /**
     * Basic adapter
     * @param fm FragmentManager
     */
    public MainScreenAdapter(FragmentManager fm) {
        super(fm);
    }

    public TicketSelectedListener getTicketSelectedListener() {
        return ticketSelectedListener;
    }

    public void setTicketSelectedListener(TicketSelectedListener ticketSelectedListener) {
        this.ticketSelectedListener = ticketSelectedListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class detaches the fragment, it is also removed through its own manager,
        // so FragmentPagerAdapter finds no fragment under its tag later and calls getItem again
        // instead of reattaching the old one.
        super.destroyItem(container, position, object);
        if (position <= getCount()) {
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    /**
     * number of pages
     */
    int pageCount = 6;

    @Override
    public Fragment getItem(int i) {

        // Stays null for any position outside 0 to 5.
        Fragment fragment = null;

        switch (i) {
            case 0:
                // Only the first Raldeno page created gets true; the flag is cleared so a page 0
                // rebuilt after destroyItem gets false.
                RaldenoChannelFragment ic = RaldenoChannelFragment.newInstance(firstRun);
                firstRun = false;
                ic.setTicketDistanceChange(ticketDistanceChange);
                ic.setRaldenoChannelSelected(new RaldenoChannelFragment.RaldenoChannelSelected() {
                    @Override
                    public void onTicketSelected() {
                        if (ticketSelectedListener != null) {
                            LogHelper.printInfoMsg("Raldeno channel- ADAPTER, ticket Selected");
                            ticketSelectedListener.onRaldenoTicketSelected();
                        }
                    }
                });
                fragment = ic;
                break;
            case 1:
                // Position 1 uses false and position 2 uses true, and each callback passes that
                // same flag to onWinTicketSelected so the listener can tell the two pages apart.
                WinsChannelFragment wcf = WinsChannelFragment.newInstance(false);
                wcf.setTicketDistanceChange(ticketDistanceChange);
                wcf.setWinsChannelSelectedListener(new WinsChannelFragment.WinsChannelSelectedListener() {
                    @Override
                    public void onTicketSelected() {
                        if (ticketSelectedListener != null) {
                            ticketSelectedListener.onWinTicketSelected(false);
                        }
                    }
                });
                fragment = wcf;
                break;
            case 2:
                WinsChannelFragment wcff = WinsChannelFragment.newInstance(true);
                wcff.setTicketDistanceChange(ticketDistanceChange);
                wcff.setWinsChannelSelectedListener(new WinsChannelFragment.WinsChannelSelectedListener() {
                    @Override
                    public void onTicketSelected() {
                        if (ticketSelectedListener != null) {
                            ticketSelectedListener.onWinTicketSelected(true);
                        }
                    }
                });
                fragment = wcff;
                break;
            case 3:
                WinnersChannelFragment wic = WinnersChannelFragment.newInstance();
                wic.setWinnerChannelSelectedListener(new WinnersChannelFragment.WinnerChannelSelectedListener() {
                    @Override
                    public void onTicketSelected() {
                        if (ticketSelectedListener != null) {
                            ticketSelectedListener.onWinnerTicketSelected();
                        }
                    }
                });
                fragment = wic;
                break;
            case 4:
                // Pages 4 and 5 get neither the distance listener nor a ticket callback.
                fragment = NussPlusFragment.newInstance();
                break;
            case 5:
                fragment = NotificationsFragment.newInstance();
                break;
        }

        return fragment;
    }

    /**
     * firstRun
     */
    private boolean firstRun = true;

    @Override
    public int getCount() {
        // Reports pageCount, 6 as initialised, which matches the cases in getItem.
        return pageCount;
    }

    /**
     * set ticket distance change interface
     *
     * @param ticketDistanceChange
     */
    public void setTicketDistanceChange(BaseFragment.TicketDistanceChange ticketDistanceChange) {
        this.ticketDistanceChange = ticketDistanceChange;
    }

    /**
     * Interface for passing on information when ticket is selected
     */
    public interface TicketSelectedListener {
        /**
         * Open ticket
         */
        public void onRaldenoTicketSelected();

        /**
         * Open win ticket
         */
        public void onWinTicketSelected(boolean favorite);

        /**
         * Open winner ticket
         */
        public void onWinnerTicketSelected();
    }
}
