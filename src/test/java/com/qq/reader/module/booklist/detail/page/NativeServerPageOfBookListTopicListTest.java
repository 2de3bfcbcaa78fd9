/*
 * Opens the topic list through JumpActivityUtil.goTopicList from a plain activity and builds the
 * started intent into NativeBookStoreSecondpageActivity. It then checks that the screen's page is
 * a NativeServerPageOfBookListTopicList holding BookListTopicCard cards built from the StandIn
 * server's answer. The page fills in outside the test's own steps, so the checks first go through
 * StandIn.await until the fragment, its page and both cards exist. Only then do they confirm that
 * a request reached book/list/topic/list.
 */
package com.qq.reader.module.booklist.detail.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.module.booklist.editbooklist.view.BookListTopicCard;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The topic-list opener (qurl booklist/topicList) opens the book lists' topics page and fills it with the server's topics. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfBookListTopicListTest {

    private static final String ANSWER = "{\"pagestamp\":2,\"atoms\":["
            + "{\"title\":\"雨天读什么\",\"intro\":\"适合雨天的书\",\"pic\":\"\",\"qurl\":\"uniteqqreader://nativepage/booklist/detail?bid=1\"},"
            + "{\"title\":\"通宵必读\",\"intro\":\"停不下来\",\"pic\":\"\",\"qurl\":\"uniteqqreader://nativepage/booklist/detail?bid=2\"}]}";

    /**
     * Gives null until the screen's current fragment is a NativePageFragment, so a caller polling
     * before the fragment is attached gets null rather than a ClassCastException.
     */
    private static NativePageFragment shownPage(NativeBookStoreSecondpageActivity screen) {
        Fragment fragment = screen.getCurFragment();
        return fragment instanceof NativePageFragment ? (NativePageFragment) fragment : null;
    }

    @Test
    public void theOpenerShowsTheTopicsOfTheAskedTab() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // goTopicList only starts an activity on the given one; the intent is read back from
            // its shadow and built by hand, because Robolectric does not launch started activities
            // itself.
            assertTrue(JumpActivityUtil.goTopicList(from, "1", null));
            Intent intent = shadowOf(from).getNextStartedActivity();
            final NativeBookStoreSecondpageActivity screen =
                    Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class, intent).setup().get();

            // shownPage is called again for each check, since the fragment can change between
            // calls while the page loads.
            StandIn.await(() -> shownPage(screen) != null && shownPage(screen).mHoldPage != null
                    && shownPage(screen).mHoldPage.getCards().size() == 2);
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("book/list/topic/list")));
            NativePageFragment page = shownPage(screen);
            assertTrue(page.mHoldPage instanceof NativeServerPageOfBookListTopicList);
            assertEquals(2, page.mHoldPage.getCards().size());
            assertTrue(page.mHoldPage.getCards().get(0) instanceof BookListTopicCard);
        }
    }
}
