/*
 * Hosts FeedTabMonthSubFragment in an activity against a StandIn server. It checks the visible
 * title bar and its title, then waits while advancing the main looper until the current page is a
 * MonthItemSubFragment whose list holds cards. Finally it checks the month area request with
 * prefer=1, the page name handed to that page, and that the first card shows a given text
 * somewhere in its view tree.
 */
package com.qq.reader.module.feed.subtab.monthly.secondpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandIn;

/**
 * The month area's second page shows its title bar and, on its first (boy) tab, the page
 * pn_month_second_area: it asks the month area with prefer=1 and shows the answer's cards.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabMonthSubFragmentTest {

    /**
     * Searches the view tree depth first and returns true as soon as any TextView shows exactly
     * the given text; a view that is neither a TextView nor a ViewGroup gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the list of the pager's current page and unwraps a header adapter, so counts and
     * positions refer to cards; it returns null while the list has no adapter.
     */
    private static ListAdapter cards(FeedTabMonthSubFragment page) {
        ListView list = page.getCurFragment().getView().findViewById(com.xx.reader.R.id.list_layout);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    @Test
    public void secondPageLoadsTheBoyMonthAreaAndShowsItsCards() throws Exception {
        try (StandIn server = new StandIn()) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FeedTabMonthSubFragment page = new FeedTabMonthSubFragment();
            // commitNow attaches the page synchronously, so its title bar can be checked right
            // away.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

            assertEquals(View.VISIBLE, page.getView().findViewById(com.xx.reader.R.id.common_titler).getVisibility());
            assertEquals("会员专区", ((TextView) page.getView().findViewById(com.xx.reader.R.id.profile_header_title)).getText().toString());
            // Each check moves the main looper clock on by 100 ms, because the pager loads its
            // shown page only after a delay and the check would otherwise never see it loaded.
            StandIn.await(() -> {
                // the pager loads its shown page after a short delay: the clock moves on
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // The condition is checked step by step, so cards(page) is only called once the
                // current page and its view exist.
                return page.getCurFragment() instanceof MonthItemSubFragment && page.getCurFragment().getView() != null
                        && cards(page) != null && cards(page).getCount() > 0;
            });
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("month/area/?prefer=1")));
            // The page name sits in a Bundle under key_data in the page's hash arguments.
            Bundle keyData = (Bundle) ((MonthItemSubFragment) page.getCurFragment()).getHashArguments().get("key_data");
            assertEquals("pn_month_second_area", keyData.getString("KEY_JUMP_PAGENAME"));
            ListView list = page.getCurFragment().getView().findViewById(com.xx.reader.R.id.list_layout);
            // The first card's view is built against the list as parent and searched for the text,
            // wherever in the card's layout it sits.
            assertTrue(shows(cards(page).getView(0, null, list), "玄幻·5本"));
        }
    }
}
