package com.qq.reader.module.feed.subtab.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ixlefen.component.task.ordinal.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The month area tab of the feed (tab 100005, page pn_month_area) shows its boy, girl and publish
 * pages, and the page shown asks the month area for its preference.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabMonthFragmentTest {

    @Test
    public void monthTabShowsItsThreePagesAndTheFirstAsksForItsPreference() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.answer = "{\"code\":0,\"dataList\":[]}";
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FeedTabMonthFragment tab = new FeedTabMonthFragment();
            HashMap<String, Object> args = new HashMap<>();
            Bundle keyData = new Bundle();
            keyData.putString("KEY_JUMP_PAGENAME", "pn_month_area");
            args.put("key_data", keyData);
            tab.setHashArguments(args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

            ViewPager pager = tab.getView().findViewById(com.xx.reader.R.id.common_tab_viewpager);
            LocalServer.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                    && tab.getCurFragment() instanceof MonthItemFragment);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("男", pager.getAdapter().getPageTitle(0));
            assertEquals("出版", pager.getAdapter().getPageTitle(2));
            assertTrue(tab.getCurFragment() instanceof MonthItemFragment);

            LocalServer.await(() -> server.requests.stream().anyMatch(r -> r.contains("month/area/?prefer=")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("month/area/?prefer=1")));
        }
    }
}
