package com.qq.reader.module.feed.subtab.monthly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qq.reader.module.feed.activity.tabfragment.FeedTabInfo;
import com.qq.reader.module.feed.loader.FeedTabFragmentManager;
import com.qq.reader.module.feed.loader.FeedTabInfoHandler;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.StandIn;

/**
 * The month area tab of the feed (tab 100005 of the tab list, page pn_month_area) shows its boy, girl and publish
 * pages, each a MonthItemFragment of that page, and the page shown asks the month area for its preference.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTabMonthFragmentTest {

    @Test
    public void monthTabShowsItsBoyGirlAndPublishPagesOfTheMonthArea() throws Exception {
        try (StandIn server = new StandIn()) {
            List<FeedTabInfo> tabs = FeedTabInfoHandler.createDefaultParser().parseTabs(new JSONObject(
                    "{\"feedTabs\":[{\"id\":\"100005\",\"title\":\"月票\"}]}"));
            FeedTabInfo info = tabs.get(0);
            assertTrue(FeedTabFragmentManager.configureTab(info));
            assertEquals(FeedTabMonthFragment.class, info.cls);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            FeedTabMonthFragment tab = (FeedTabMonthFragment) info.cls.newInstance();
            tab.setHashArguments(info.args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

            ViewPager pager = tab.getView().findViewById(com.xx.reader.R.id.common_tab_viewpager);
            StandIn.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                    && tab.getCurFragment() instanceof MonthItemFragment);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals("男", pager.getAdapter().getPageTitle(0));
            assertEquals("出版", pager.getAdapter().getPageTitle(2));
            assertTrue(tab.getCurFragment() instanceof MonthItemFragment);
            Bundle keyData = (Bundle) ((MonthItemFragment) tab.getCurFragment()).getHashArguments().get("key_data");
            assertEquals("pn_month_area", keyData.getString("KEY_JUMP_PAGENAME"));

            // the pager loads its shown page 100 ms after it laid the pages out (the next pages may load before it)
            StandIn.await(() -> {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return server.requests.stream().anyMatch(r -> r.contains("month/area/?prefer=1"));
            });
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("month/area/?prefer=1")));
        }
    }
}
