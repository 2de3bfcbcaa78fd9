/*
 * Five Robolectric tests drive the store's tab screens and the rank pieces behind them. Three
 * build a screen from an Intent inside a StandIn block and then read its adapter, views or page;
 * the past-list test first clicks a rank info view and builds the screen from the Intent that
 * click started. The other two call the previous rank page and the rank indicator delegate
 * directly, with only a plain Activity as host and no StandIn. StandIn is opened before each
 * screen is built, so requests made while the screen sets up reach it, as the past-list test
 * checks.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qq.reader.bookstore.page.NativeServerPreviousRankPage;
import com.qq.reader.common.widget.magicindicator.OriginRankMagicIndicatorDelegate;
import com.qq.reader.module.bookstore.qnative.card.impl.ListCardRankBoardBook;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;
import com.qq.reader.module.bookstore.qnative.page.PageRankInfo;
import com.qq.reader.module.bookstore.qnative.view.RankInfoSelectedView;
import com.qq.reader.widget.TabInfo;
import com.xx.reader.R;

import androidx.viewpager.widget.ViewPager;

import java.util.Collections;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The store's tab screens start and show their tabs: the second page's tab screen with the page it names, the decoration screen with its four tabs, and the previous rank lists that the rank's past-list entry opens, which show their cards also when the answer names no tabs. */
@RunWith(RobolectricTestRunner.class)
public class StoreTabScreensTest {

    @Test
    public void secondPageTabScreenShowsThePageItNames() throws Exception {
        // The extras name the page to show and the header title; the title view read below must
        // show the LOCAL_STORE_IN_TITLE value unchanged.
        Bundle b = new Bundle();
        b.putString("KEY_JUMP_PAGENAME", "page_name_appointed_book_list");
        b.putString("LOCAL_STORE_IN_TITLE", "可用书籍");
        try (StandIn server = new StandIn()) {
            NativeBookStoreSecondpageTabActivity screen = Robolectric.buildActivity(NativeBookStoreSecondpageTabActivity.class,
                    new Intent().putExtras(b)).setup().get();
            assertEquals("可用书籍", ((TextView) screen.findViewById(R.id.profile_header_title)).getText().toString());
            // One page is named, so the adapter must hold exactly one tab.
            assertEquals(1, screen.mAdapter.getCount());
            assertNotNull(screen.getStatInfo());
        }
    }

    @Test
    public void decorationScreenShowsItsFourTabs() throws Exception {
        try (StandIn server = new StandIn()) {
            // The extra is a one-element String array, yet four tabs are expected, so the tab
            // count does not follow the array's length.
            NativeRankDecoActivity screen = Robolectric.buildActivity(NativeRankDecoActivity.class,
                    new Intent().putExtra("RANK_DECO_JUMP_EXTRA_KEY", new String[]{"202"})).setup().get();
            assertEquals(4, screen.mAdapter.getCount());
            // Tab 0 is current after setup even though an ID is passed.
            assertEquals(0, screen.getCurrentPageIndex());
            // Tab 2 is the skin tab: its tv_title view must show the rank_deco_tab_name_skin
            // string.
            TextView skinTitle = screen.getLocalTitleView(2).findViewById(R.id.tv_title);
            assertEquals(screen.getString(R.string.rank_deco_tab_name_skin), skinTitle.getText().toString());
        }
    }

    @Test
    public void pastListEntryOpensThePreviousRankLists() throws Exception {
        // A plain Activity hosts the view, so the activity that the click starts can be read back
        // from its shadow instead of being run.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RankInfoSelectedView view = new RankInfoSelectedView(from);
        PageRankInfo info = new PageRankInfo();
        // rankKey 7 is the rank whose past lists open; it must show up as cId=7 in the next
        // screen's first request.
        info.parseData(new JSONObject("{\"rankKey\":\"7\",\"actionIds\":[{\"id\":\"1\",\"title\":\"月榜\"},{\"id\":\"2\",\"title\":\"周榜\"}]}"));
        view.setData(info, "", "\u6f47\u6e58\u7968\u699c", true);
        view.findViewById(R.id.tv_origin_sort).performClick();
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(NativeBookStorePreviousJournalActivity.class.getName(), next.getComponent().getClassName());
        try (StandIn server = new StandIn()) {
            // The captured Intent, with the extras the click put in it, builds the
            // previous-journal screen, carrying the rank key from info to the request.
            NativeBookStorePreviousJournalActivity screen = Robolectric.buildActivity(NativeBookStorePreviousJournalActivity.class, next).setup().get();
            // The assertions below run only once the page exists and holds at least one card.
            StandIn.await(() -> screen.page != null && screen.page.getCards().size() > 0);
            assertTrue(screen.page instanceof NativeServerPreviousRankPage);
            // requests.get(0) is the first request the screen made.
            assertTrue(server.requests.get(0).contains("cId=7"));
            assertTrue(screen.page.getCards().get(0) instanceof ListCardRankBoardBook);
            assertEquals(1, screen.mAdapter.getCount());
        }
    }

    @Test
    public void previousRankListsWithoutTabNamesStillShowTheirCards() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("rank_origin_cid", "7");
        // The page gets only the rank key under rank_origin_cid, with no Intent or screen around
        // it.
        NativeServerPreviousRankPage page = new NativeServerPreviousRankPage(extras);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener only gives the page its host activity; doFunction ignores every event.
        IEventListener listener = new IEventListener() {
            @Override
            public void doFunction(Bundle bundle) {
            }

            @Override
            public Activity getFromActivity() {
                return host;
            }
        };
        page.setEventListener(listener);
        // buildRequestUrl is called before applyJson and its URL is dropped; the test checks only
        // what applyJson builds.
        page.buildRequestUrl(extras);
        // tabNames is empty while rankList holds one list with one book; that list must still
        // become one ListCardRankBoardBook card.
        page.applyJson(new JSONObject("{\"code\":0,\"data\":{\"tabNames\":[],"
                + "\"rankList\":[{\"bookList\":[{\"bid\":11,\"title\":\"天亮\"}]}]}}"));
        assertEquals(1, page.getCards().size());
        assertTrue(page.getCards().get(0) instanceof ListCardRankBoardBook);
    }

    @Test
    public void previousRankTabsWithShortNamesBuildTheirTitles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The indicator gets a null AttributeSet, as it is built in code rather than inflated.
        MagicIndicator indicator = new MagicIndicator(host, null);
        // The single TabInfo carries the two-character title 周榜, with a null class and a null last
        // argument.
        OriginRankMagicIndicatorDelegate delegate = new OriginRankMagicIndicatorDelegate(host, indicator, new ViewPager(host),
                Collections.singletonList(new TabInfo((Class<?>) null, "0", "周榜", null)));
        // initNavigator must run before the title_text view is looked up in the indicator.
        delegate.initNavigator();
        TextView title = indicator.findViewById(com.xx.pay.R.id.title_text);
        // The built title is the tab name followed by a newline, so 周榜 reads back as 周榜\n.
        assertEquals("周榜\n", title.getText().toString());
    }
}
