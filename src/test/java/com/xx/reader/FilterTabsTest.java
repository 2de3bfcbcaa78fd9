/*
 * Covers two pages that share the tab bar at top_selector: the recommend page, reached by qurl
 * while signed in, and the search results, reached from the bookstore's search box. words reads
 * each tab's label in a fixed order and requires each tab to be visible. pick opens the select
 * tab's popup, taps a tag and confirms it. Filters are checked against what StandIn records: JSON
 * request bodies for the recommend page and request URLs for the search.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.main.bookstore.recommend.XXBookRecommendActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * The tab bars that the app's tab assets (search/*.txt) define: the recommend page's and the search results'. Their
 * tabs show their words, and a tab or a tag of the select tab asks for the list filtered by it.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterTabsTest {

    /**
     * This order matches the order of the expected word lists, which end with the select tab.
     */
    private static final int[] TABS = {R.id.tv_tab_comprehensive, R.id.tv_tab_1, R.id.tv_tab_2, R.id.tv_tab_3,
            R.id.tv_tab_4, R.id.tv_tab_select};

    private static List<String> words(View bar) {
        List<String> words = new ArrayList<>();
        for (int id : TABS) {
            TextView tab = bar.findViewById(id);
            // A tab that holds text but is not shown fails here.
            assertTrue(tab.isShown());
            words.add(tab.getText().toString());
        }
        return words;
    }

    /** Opens the select tab's popup, taps the tag and its OK button. */
    private static void pick(View bar, String tag) {
        bar.findViewById(R.id.ll_tab_select).performClick();
        // The popup is the latest one recorded by the application shadow, which is the one the
        // select tab just opened.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> found = new ArrayList<>();
        popup.getContentView().findViewsWithText(found, tag, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        popup.getContentView().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void recommendPagesTabAndKeywordAskForTheColumnFilteredByThem() throws Exception {
        // signed in as the sign-in tests are: a login type and key that the login server keeps
        com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginType(52);
        com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginKey("key");
        // updateLoginHelper applies the type and key just set; finally calls it again after
        // clearing them.
        com.ixlefen.reader.login.server.impl.LoginServerManger.getInstance().updateLoginHelper();
        try (StandIn server = new StandIn()) {
            Activity main = StartTest.startLauncher();
            // excuteURL must report that the qurl was handled before the started activity is read.
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/recommend"));
            Activity page = Robolectric.buildActivity(XXBookRecommendActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            View bar = page.findViewById(R.id.top_selector);
            // The title shows that the page's data has loaded, so the tab labels can be read.
            StandIn.await(() -> "好书推荐".equals(((TextView) page.findViewById(R.id.profile_header_title)).getText().toString()));
            assertEquals(List.of("综合", "全部", "未读", "未加书架", "已加书架", "筛选"), words(bar));

            // The first numbered tab's container is tapped, and its request must carry tabFilter
            // 1.
            bar.findViewById(R.id.ll_tab_collect_1).performClick();
            StandIn.await(() -> server.bodies.stream().anyMatch(b -> b.contains("\"tabFilter\":1")));
            assertTrue(server.bodies.toString(), server.bodies.stream().anyMatch(b -> b.contains("\"tabFilter\":1")));
            // the column's keywords (古言 1, 现言 2) are the select tab's tags
            pick(bar, "现言");
            // 现言 is keyword 2, so a body holding tagFilter [2] must appear.
            StandIn.await(() -> server.bodies.stream().anyMatch(b -> b.contains("\"tagFilter\":[2]")));
            assertTrue(server.bodies.toString(), server.bodies.stream().anyMatch(b -> b.contains("\"tagFilter\":[2]")));
            // The same body still carries tabFilter 1 and the page's scene, so the tag is added to
            // the earlier tab choice rather than replacing it.
            JSONObject asked = new JSONObject(server.bodies.stream().filter(b -> b.contains("\"tagFilter\":[2]")).findFirst().get());
            assertEquals(1, asked.getInt("tabFilter"));
            assertEquals("good_book_recommend", asked.getString("scene"));
        } finally {
            // Type -1 and an empty key, applied by updateLoginHelper, leave later tests signed
            // out.
            com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginKey("");
            com.ixlefen.reader.login.server.impl.LoginServerConfig.setLoginType(-1);
            com.ixlefen.reader.login.server.impl.LoginServerManger.getInstance().updateLoginHelper();
        }
    }

    @Test
    public void searchResultsTabAndTagSearchAgainWithTheirFilter() throws Exception {
        try (StandIn server = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            // The bookstore tab is switched to first so that its search box is the one clicked.
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            // Idling lets the tab switch finish before the search box is looked up.
            ShadowLooper.idleMainLooper();
            main.findViewById(R.id.bookstore_main_search).performClick();
            Activity page = Robolectric.buildActivity(CommonPageFrameActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
            ((EditText) page.findViewById(R.id.et_xx_search)).setText("星河");
            // the typed word's suggestions first (their answer shows the list without the bar), then the search
            ArrayList<View> suggested = new ArrayList<>();
            // Waiting for 星河旅人 makes sure the suggestion answer has arrived before the search, so
            // the bar seen afterwards belongs to the results.
            StandIn.await(() -> {
                page.findViewById(R.id.list_layout).findViewsWithText(suggested, "星河旅人", View.FIND_VIEWS_WITH_TEXT);
                return !suggested.isEmpty();
            });
            assertTrue(!suggested.isEmpty());
            page.findViewById(R.id.iv_xx_search).performClick();
            View bar = page.findViewById(R.id.top_selector);
            // The bar becomes visible only when the results show, so the test polls for it.
            StandIn.await(bar::isShown);
            assertEquals(List.of("综合", "人气", "销量", "更新", "出版", "筛选"), words(bar));

            // With no numbered tab chosen, 完结 gives actionTag -1,2: -1 in the tab's place and 2
            // for the tag.
            pick(bar, "完结");
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("actionTag=-1,2&")));
            assertTrue(server.requests.toString(), server.requests.stream()
                    .anyMatch(r -> r.contains("book/search/result?key=%E6%98%9F%E6%B2%B3&searchFrom=search&actionTag=-1,2&")));
            // The first tab then puts 1 at the front of actionTag in place of -1.
            bar.findViewById(R.id.ll_tab_collect_1).performClick();
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("actionTag=1,")));
            assertTrue(server.requests.toString(), server.requests.stream()
                    .anyMatch(r -> r.contains("book/search/result?key=%E6%98%9F%E6%B2%B3&searchFrom=search&actionTag=1,")));
        }
    }
}
