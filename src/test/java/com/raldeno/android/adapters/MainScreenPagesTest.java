/*
 * Runs without a server. MainScreenAdapter is checked for the fragment it creates for each footer
 * tab's pager page. NotificationView and NussBoxView are each checked for what they render from
 * data set directly on them.
 */
package com.raldeno.android.adapters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.raldeno.android.ServerTest;
import com.raldeno.android.enums.FooterSelected;
import com.raldeno.android.fragments.NotificationsFragment;
import com.raldeno.android.fragments.NussPlusFragment;
import com.raldeno.android.fragments.RaldenoChannelFragment;
import com.raldeno.android.fragments.WinnersChannelFragment;
import com.raldeno.android.fragments.WinsChannelFragment;
import com.raldeno.android.models.Notification;
import com.raldeno.android.views.NotificationView;
import com.raldeno.android.views.NussBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each footer tab opens its own main-screen page; a notification row and a Nuss Plus box. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPagesTest {

    @Test
    public void everyFooterTabOpensItsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The adapter uses the fragment manager of a bare FragmentActivity; getItem creates each
        // page's fragment without showing it.
        MainScreenAdapter adapter = new MainScreenAdapter(activity.getSupportFragmentManager());

        assertTrue(page(adapter, FooterSelected.RALDENO) instanceof RaldenoChannelFragment);
        // The wins and favourites tabs both get a WinsChannelFragment, which page() checks; they
        // differ only in the favorite argument.
        assertFalse(page(adapter, FooterSelected.WINS).getArguments().getBoolean("favorite"));
        assertTrue(page(adapter, FooterSelected.FAVORITE).getArguments().getBoolean("favorite"));
        assertTrue(page(adapter, FooterSelected.WINNERS) instanceof WinnersChannelFragment);
        assertTrue(page(adapter, FooterSelected.NUT_PLUS) instanceof NussPlusFragment);
        assertTrue(page(adapter, FooterSelected.NOTIFICATIONS) instanceof NotificationsFragment);
        // The BLACK tab's page has no fragment, so getItem returns null for it.
        assertNull(adapter.getItem(FooterSelected.BLACK.getPagerPage()));
    }

    @Test
    public void aNotificationPlaceholderWithoutItsSegmentStaysAsItIs() {
        NotificationView row = new NotificationView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // The message's $$1$$ placeholder has no matching segment in the JSON, so the row shows it
        // unchanged.
        row.setNotification(new Gson().fromJson("{\"title\":\"Goody won\",\"message\":\"You won $$1$$.\"}", Notification.class));
        assertTrue(ServerTest.shows(row, "You won $$1$$."));
    }

    @Test
    public void aNussPlusBoxBuiltInCodeShowsItsNuts() {
        NussBoxView box = new NussBoxView(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // setData is given true, the nut count 5 and null.
        box.setData(true, 5, null);
        assertTrue(ServerTest.shows(box, "5"));
    }

    /**
     * Gets the fragment for the tab's pager page and, for the two win tabs, also checks that it is
     * a WinsChannelFragment.
     */
    private static Fragment page(MainScreenAdapter adapter, FooterSelected tab) {
        Fragment fragment = adapter.getItem(tab.getPagerPage());
        if (tab == FooterSelected.WINS || tab == FooterSelected.FAVORITE) {
            assertTrue(fragment instanceof WinsChannelFragment);
        }
        return fragment;
    }
}
