/*
 * Walks the book square's post pages as a user does. Each test opens a page by qurl or through
 * BookSquareBridge, builds the started intent into CommonPageFrameActivity, finds text with shown
 * and follows rows with tapRow. Checks pair what appears on screen with the requests the StandIn
 * server recorded. The retry test switches the server between refuse and serve to show the error
 * state and then the reload. The detail test also presses each page's back control and expects it
 * to finish.
 */
package com.qq.reader.module.booksquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;
import com.xx.reader.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import server.StandIn;

/**
 * A topic's post tabs list its posts; a user's post list asks for that user's posts, and a post tapped in it opens its
 * detail with its text and replies; both pages show their title bar, whose back closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookSquarePostsTest {

    /**
     * Searches the whole window again on every poll: found is cleared first because
     * findViewsWithText appends to the list, and views not shown are dropped so hidden or detached
     * copies of the text don't count. Gives the first match, or null if the wait ends with none.
     */
    private static View shown(Activity page, String text) throws InterruptedException {
        ArrayList<View> found = new ArrayList<>();
        StandIn.await(() -> {
            found.clear();
            page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            found.removeIf(v -> !v.isShown());
            return !found.isEmpty();
        });
        return found.isEmpty() ? null : found.get(0);
    }

    /** Taps the list row holding the view and builds the page it starts. */
    private static CommonPageFrameActivity tapRow(Activity page, View inRow) {
        // Climbs from the view to the RecyclerView's direct child, the row itself, so the click
        // reaches the row's own handler. The view must sit inside a RecyclerView, or the climb
        // runs past the root.
        View row = inRow;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        // The tap only starts an activity; the started intent is built into the next page by hand.
        row.performClick();
        return Robolectric.buildActivity(CommonPageFrameActivity.class,
                Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aTopicsPostTabListsItsPosts() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            URLCenter.excuteURL(from, "uniteqqreader://nativepage/bookshortage/topiclist");
            CommonPageFrameActivity topics = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            // Tapping the topic opens its post tab, whose first load asks for the posts of topic 7
            // with its sort type.
            CommonPageFrameActivity topic = tapRow(topics, shown(topics, "书荒互助：求好书"));
            assertNotNull(server.request("bookshortage/post/list?topicId=7&sortType=111"));
            assertNotNull(shown(topic, "求一本星海题材的书"));
        }
    }

    @Test
    public void aTopicListThatFailedToLoadReloadsOnRetry() throws Exception {
        try (StandIn server = new StandIn()) {
            // With the server refusing, the topic list's first load fails and the page shows its
            // network error text.
            server.refuse();
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            URLCenter.excuteURL(from, "uniteqqreader://nativepage/bookshortage/topiclist");
            CommonPageFrameActivity topics = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            assertNotNull(shown(topics, "网络不好,请检查网络设置"));
            // Serving resumes before retry is tapped, so the reload triggered by the tap succeeds
            // and the topic appears.
            server.serve();
            View retry = shown(topics, "点击重试");
            assertNotNull(retry);
            retry.performClick();
            assertNotNull(shown(topics, "书荒互助：求好书"));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aTappedPostShowsItsTextAndReplies() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // jumpToUserPostList starts its page for a result, so the intent is taken from
            // getNextStartedActivityForResult rather than getNextStartedActivity.
            BookSquareBridge.jumpToUserPostList(from, "501");
            CommonPageFrameActivity posts = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
            assertNotNull(server.request("bookshortage/post/list?pageNo=1&showType=2&userId=501"));
            assertEquals("帖子", ((TextView) shown(posts, "帖子")).getText().toString());
            CommonPageFrameActivity detail = tapRow(posts, shown(posts, "求一本星海题材的书"));
            assertNotNull(shown(detail, "最近想看远行和星海的故事，有推荐吗？"));
            // The detail asks for the replies of the tapped post, p5011 in topic 7, after its text
            // is shown.
            assertNotNull(server.request("bookshortage/post/reply/list?topicId=7&postId=p5011"));
            assertNotNull(shown(detail, "推荐《星河旅人》，少年穿过星河找灯塔。"));
            detail.findViewById(R.id.profile_header_left_back).performClick();
            assertTrue(detail.isFinishing());
            posts.findViewById(R.id.profile_header_left_back).performClick();
            assertTrue(posts.isFinishing());
        }
    }

    @Test
    public void aLoadedPostKeepsItsReplyAndThumbBar() throws Exception {
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            BookSquareBridge.jumpToUserPostList(from, "501");
            CommonPageFrameActivity posts = Robolectric.buildActivity(CommonPageFrameActivity.class,
                    Shadows.shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
            CommonPageFrameActivity detail = tapRow(posts, shown(posts, "求一本星海题材的书"));
            assertNotNull(shown(detail, "最近想看远行和星海的故事，有推荐吗？"));
            // Both bars are checked only after the post's text is shown, so they must stay visible
            // once the content has loaded.
            assertTrue(detail.findViewById(R.id.group_bottom).isShown());
            assertTrue(detail.findViewById(R.id.view_reply_btn).isShown());
        }
    }
}
