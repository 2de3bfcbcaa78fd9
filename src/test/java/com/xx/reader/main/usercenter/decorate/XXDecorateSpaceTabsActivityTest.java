/*
 * Opens the decorate space through its decorateRoom qurl with a tab index, builds
 * XXDecorateSpaceTabsActivity from the started intent, and checks the StandIn requests and the
 * texts on screen. The shown helper keeps each asked text that a visible view of non-zero height
 * carries, in the order asked. One test uses a server data folder without dress types to reach the
 * retry view. Another passes a tab index past the last one and checks that the pager falls back to
 * the first page.
 */
package com.xx.reader.main.usercenter.decorate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qq.reader.common.qurl.URLCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The decorate space asks for its two tabs' dress types and lists their dresses; an answer without types shows the retry. */
@RunWith(RobolectricTestRunner.class)
public class XXDecorateSpaceTabsActivityTest {

    /**
     * The tab value goes into the qurl's query; excuteURL must handle the qurl, and the activity
     * is built from the intent it started.
     */
    private static Activity openSpace(int tab) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(URLCenter.excuteURL(from, "uniteqqreader://nativepage/userCenter/decorateRoom?tab=" + tab));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(XXDecorateSpaceTabsActivity.class, next).setup().get();
    }

    /**
     * A text counts only if some matching view is shown and has a height above 0, so texts in
     * hidden or unmeasured views are left out; the result keeps the order of the texts asked for,
     * which the list equality checks rely on.
     */
    private static List<String> shown(Activity space, String... texts) {
        List<String> shown = new ArrayList<>();
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            space.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (found.stream().anyMatch(v -> v.isShown() && v.getHeight() > 0)) {
                shown.add(text);
            }
        }
        return shown;
    }

    @Test
    public void bothTabsShowTheirTypesAndDresses() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity avatars = openSpace(0);
            // Waits for one avatar dress name to show before checking the request and the full
            // list.
            StandIn.await(() -> shown(avatars, "书香挂件").size() == 1);
            // Tab 0 must ask for the avatar dress list with queryType=1.
            assertNotNull(server.request("queryAvatarDressList?queryType=1"));
            assertEquals(List.of("活动挂件", "成就挂件", "星河挂件", "书香挂件", "灯塔挂件"),
                    shown(avatars, "活动挂件", "成就挂件", "星河挂件", "书香挂件", "灯塔挂件"));

            // Tab 1 must ask for the type list with type=1 and the background dress list with
            // queryType=3, then show the two types and three dresses.
            Activity backgrounds = openSpace(1);
            StandIn.await(() -> shown(backgrounds, "夜航").size() == 1);
            assertNotNull(server.request("queryDressTypeList?type=1"));
            assertNotNull(server.request("queryBackDressList?queryType=3"));
            assertEquals(List.of("全部背景", "限定背景", "青石", "夜航", "云上"), shown(backgrounds, "全部背景", "限定背景", "青石", "夜航", "云上"));
        }
    }

    @Test
    public void anAnswerWithoutTypesShowsTheRetry() throws Exception {
        // the test data holds no dress types
        try (StandIn server = new StandIn("src/test/server-data")) {
            Activity space = openSpace(0);
            // Tab 0 asks for its dress types with type=0, and the answer from this data folder has
            // none.
            assertNotNull(server.request("queryDressTypeList?type=0"));
            ArrayList<View> found = new ArrayList<>();
            // The list is cleared on each poll so only the latest search counts, and the retry
            // text must sit directly inside loading_failed_layout.
            StandIn.await(() -> {
                found.clear();
                space.getWindow().getDecorView().findViewsWithText(found, "点击重试", View.FIND_VIEWS_WITH_TEXT);
                return found.stream().anyMatch(v -> v.isShown() && v.getHeight() > 0
                        && ((View) v.getParent()).getId() == com.xx.reader.R.id.loading_failed_layout);
            });
            // Repeats the wait's condition on the final search as an explicit assertion.
            assertTrue(found.stream().anyMatch(v -> v.isShown() && v.getHeight() > 0 && ((View) v.getParent()).getId() == com.xx.reader.R.id.loading_failed_layout));
        }
    }

    @Test
    public void aTabPastTheLastOpensTheFirst() throws Exception {
        try (StandIn server = new StandIn()) {
            // With two tabs, index 2 is past the last one, and the pager must show index 0.
            Activity space = openSpace(2);
            androidx.viewpager.widget.ViewPager pager = space.findViewById(com.xx.reader.R.id.common_tab_viewpager);
            assertEquals(0, pager.getCurrentItem());
        }
    }
}
