/*
 * Checks the paragraph comment detail reached through its qurl with book, chapter, paragraph
 * offset, idea id and source type. The shown helper returns, in the order asked, the texts that
 * have at least one visible view. So comparing its result to the full list asserts that every text
 * is visible. The test checks the author, the idea, its quote and the responder's name, then
 * scrolls the list to its end to show the reply. signOut runs after each test and clears the login
 * set inside it.
 */
package com.xx.reader.paracomment.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.pageframe.CommonPageFrameActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/** The paragraph comment qurl, with all its parameters, asks for that idea and shows it with its quote and replies. */
@RunWith(RobolectricTestRunner.class)
public class XXParaCommentReplyFragmentTest {

    /**
     * Runs after each test, even a failed one, so the static sign-in never leaks into another
     * test.
     */
    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the given
     * text, ignoring case; a text is kept only if one of its matches is shown.
     */
    private static List<String> shown(Activity page, String... texts) {
        List<String> shown = new ArrayList<>();
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (found.stream().anyMatch(View::isShown)) {
                shown.add(text);
            }
        }
        return shown;
    }

    @Test
    public void theDetailShowsTheIdeaItsQuoteAndItsReplies() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        try (StandIn server = new StandIn()) {
            Activity from = Robolectric.buildActivity(Activity.class).setup().get();
            // The qurl carries every parameter the detail page takes, and ugcId pc301 must reach
            // the detail request.
            assertTrue(URLCenter.excuteURL(from,
                    "uniteqqreader://nativepage/paracomment/paraCommentDetail?cbid=1001&ccid=3&paragraphOffset=2&ugcId=pc301&fromType=0"));
            Activity page = Robolectric.buildActivity(CommonPageFrameActivity.class, Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
            // The author name is the first sign that the idea has loaded; until then the helper
            // finds nothing.
            StandIn.await(() -> shown(page, "青柠").size() == 1);
            assertTrue(server.request("community/comment/userIdeaDetail").contains("ugcId=pc301"));
            assertEquals(List.of("青柠", "读到这里忍不住停下来", "灯塔的光忽然亮了起来", "星河旅人"),
                    shown(page, "青柠", "读到这里忍不住停下来", "灯塔的光忽然亮了起来", "星河旅人"));
            // the replies follow the idea
            ArrayList<View> head = new ArrayList<>();
            page.getWindow().getDecorView().findViewsWithText(head, "星河旅人", View.FIND_VIEWS_WITH_TEXT);
            // Walks up from the responder's name to the view directly under the RecyclerView,
            // which gives the list that holds the idea and its replies.
            View row = head.get(0);
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            RecyclerView list = (RecyclerView) row.getParent();
            // The replies come after the idea in the list and may not be bound yet. Scrolling to
            // the last position, then idling so the layout runs, brings them on screen.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper();
            assertEquals(List.of("南山", "同感，这段写得真好"), shown(page, "南山", "同感，这段写得真好"));
        }
    }
}
