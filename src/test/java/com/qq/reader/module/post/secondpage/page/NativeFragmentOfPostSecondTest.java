/*
 * Each test opens the crowdfunding comment second page through its qurl handler, takes the intent
 * the handler starts, and launches NativeBookStoreSecondpageActivity with it while a StandIn
 * server records requests. The first test checks that the detail request carries the qurl's bid,
 * fid, rid and cursor, and that the list shows a main post card and a reply card. The second
 * triggers load-more and checks the follow-up request. The third refuses requests, clicks the
 * earlier-replies divider, and waits for its retry text.
 */
package com.qq.reader.module.post.secondpage.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.common.qurl.impl.URLServerOfFundComment;
import com.qq.reader.module.bookstore.qnative.activity.NativeBookStoreSecondpageActivity;
import com.qq.reader.module.post.secondpage.card.dividercard.NativeSecondPageDividerCard;
import com.qq.reader.module.post.secondpage.card.main.PostSecondMainCard;
import com.qq.reader.module.post.secondpage.card.reply.PostSecondReplyCard;
import com.qq.reader.view.pullupdownlist.XListView;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.StandIn;

/** The crowdfunding comment's second page (qurl fundcomment/secondpage) loads the post and its replies and shows them. */
@RunWith(RobolectricTestRunner.class)
public class NativeFragmentOfPostSecondTest {

    @Test
    public void secondPageShowsThePostAndItsReplies() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // A true result means the handler accepted the secondpage path and its query; the started
        // intent is then read from the shadow.
        assertTrue(new URLServerOfFundComment(from, "secondpage", "bid=880011&rid=r9&fid=5&cursor=3").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(NativeBookStoreSecondpageActivity.class.getName(), next.getComponent().getClassName());
        // try-with-resources closes the server after the test, even when an assertion fails.
        try (StandIn server = new StandIn()) {
            NativeBookStoreSecondpageActivity screen = Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class, next).setup().get();
            ListView list = screen.findViewById(R.id.list_layout);
            // Waits for at least three rows, which covers positions 0 and 2 checked below.
            StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
            // Passing the request log as the message prints every recorded request when none
            // matches.
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("crowdFundingComment/queryReplyDetail")
                    && r.contains("bid=880011") && r.contains("fid=5") && r.contains("rid=r9") && r.contains("cursor=3")));
            ListAdapter cards = list.getAdapter();
            assertTrue(cards.getItem(0) instanceof PostSecondMainCard);
            assertTrue(cards.getItem(2) instanceof PostSecondReplyCard);
            // Asks for a row with no view to reuse, so the text read here comes from binding this
            // card alone.
            View post = cards.getView(0, null, list);
            assertEquals("poster", ((TextView) post.findViewById(R.id.reply_comment_username)).getText().toString());
            assertEquals("Please back the audio drama", ((TextView) post.findViewById(R.id.tv_comment_content)).getText().toString());
            View reply = cards.getView(2, null, list);
            assertEquals("fan1", ((TextView) reply.findViewById(R.id.reply_comment_username)).getText().toString());
        }
    }

    @Test
    public void theNextPageStartsAfterTheLastLoadedFloor() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // the data's post r10 has a next page
        assertTrue(new URLServerOfFundComment(from, "secondpage", "bid=880011&rid=r10&fid=5&cursor=3").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            NativeBookStoreSecondpageActivity screen = Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class, next).setup().get();
            XListView list = screen.findViewById(R.id.list_layout);
            StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
            // Counts requests before load-more so that only the requests sent after it are
            // searched.
            int asked = server.requests.size();
            list.startLoadMore();
            // The check below matches cursor=4 followed by an ampersand, so a cursor such as 40
            // cannot pass; sort=1 and loadmore=1 must appear in that same request.
            StandIn.await(() -> server.requests.size() > asked);
            // the reply loaded stands on floor 3: the next page asks from floor 4 on, forwards
            assertTrue(server.requests.toString(), server.requests.subList(asked, server.requests.size()).stream()
                    .anyMatch(r -> r.contains("queryReplyDetail") && r.contains("cursor=4&") && r.contains("sort=1") && r.contains("loadmore=1")));
        }
    }

    @Test
    public void aFailedEarlierPageTurnsItsDividerIntoARetry() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // the data's post r11 has earlier replies
        assertTrue(new URLServerOfFundComment(from, "secondpage", "bid=880011&rid=r11&fid=5&cursor=3").parserURL());
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        try (StandIn server = new StandIn()) {
            NativeBookStoreSecondpageActivity screen = Robolectric.buildActivity(NativeBookStoreSecondpageActivity.class, next).setup().get();
            ListView list = screen.findViewById(R.id.list_layout);
            // Four rows are awaited because the divider sits at position 2 and is read next.
            StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
            // main post, reply count, then the divider over the earlier replies
            View divider = list.getAdapter().getView(2, null, list);
            TextView tip = divider.findViewById(R.id.tv_check_early_reply);
            assertEquals("查看更早的回复", tip.getText().toString());
            // Refusing before the click makes the earlier-replies request fail, which is the case
            // under test.
            server.refuse();
            divider.performClick();
            // the list may lay the card out again or take the page's second first load meanwhile: read the divider
            // where the adapter shows it now
            java.util.function.Supplier<String> shown = () -> {
                // Scans every position for the divider card and reads its tip from a freshly
                // requested row. It returns null while no divider is listed, so the wait keeps
                // polling.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof NativeSecondPageDividerCard) {
                        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_check_early_reply)).getText().toString();
                    }
                }
                return null;
            };
            // The assertion repeats the read so that a mismatch reports the text actually shown.
            StandIn.await(() -> "加载失败，点击重试".equals(shown.get()));
            assertEquals("加载失败，点击重试", shown.get());
        }
    }
}
