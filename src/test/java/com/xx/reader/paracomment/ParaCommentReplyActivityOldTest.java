/*
 * Checks the older idea detail screen, opened with a paraCmtId extra. It waits until the content
 * is visible and the reply adapter has rows. Then it checks that the request carried the id and
 * that the idea's text, author, book and single reply are shown. A second test makes StandIn
 * refuse requests after the page loads. It checks that a failed reply shows the network error
 * toast and clears isSending, so the next reply is not blocked.
 */
package com.xx.reader.paracomment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.xx.reader.R;
import com.xx.reader.ReadPaidChapterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The idea detail, given its id, loads the idea and its replies from the server and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ParaCommentReplyActivityOldTest {

    private static final String ANSWER = "{\"code\":0,\"isHaveNext\":0,\"isHavePre\":0,\"totalReply\":1,"
            + "\"noteInfo\":{\"note\":{\"id\":\"note77\",\"bid\":880011,\"bookName\":\"The Book\",\"uuidName\":\"Chapter 3\","
            + "\"lineContent\":\"the quoted line\",\"noteContent\":\"A fine line indeed\",\"pub\":1,\"agree\":3},"
            + "\"user\":{\"nickname\":\"reader7\",\"uid\":9,\"fanslevel\":-1}},"
            + "\"replyList\":[{\"paraCmtId\":\"r1\",\"noteLevel\":1,\"originalContent\":\"agreed!\","
            + "\"originalUser\":{\"nickname\":\"fan1\",\"uid\":5,\"fanslevel\":-1}}]}";

    @Test
    public void detailShowsTheIdeaAndItsReplies() throws Exception {
        // paraCmtId is the only extra; the screen uses it to ask for the idea, as the request
        // check below confirms.
        Intent next = new Intent().putExtra("paraCmtId", "note77");
        try (StandIn server = new StandIn()) {
            ParaCommentReplyActivityOld detail = Robolectric.buildActivity(ParaCommentReplyActivityOld.class, next).setup().get();
            // Both the content and the reply adapter must be filled, because they may arrive at
            // different times.
            StandIn.await(() -> detail.contentLayout.getVisibility() == View.VISIBLE && detail.adapter.getCount() > 0);
            assertTrue(server.requests.stream().anyMatch(r -> r.contains("paraCmtId=note77")));
            assertEquals("A fine line indeed", detail.contentView.getText().toString());
            assertEquals("reader7", detail.authorNameView.getText().toString());
            assertEquals("The Book", detail.bookNameView.getText().toString());
            assertEquals(1, detail.adapter.getCount());
            // A null convertView makes the adapter build a fresh row, whose views are then read
            // directly.
            View row = detail.adapter.getView(0, null, detail.replyListView);
            assertEquals("fan1", ((TextView) row.findViewById(R.id.reply_comment_username)).getText().toString());
            assertEquals("agreed!", ((TextView) row.findViewById(R.id.tv_reply_content)).getText().toString());
        }
    }

    @Test
    public void aReplyThatFailsOnTheNetworkLetsTheNextOneGo() throws Exception {
        Intent next = new Intent().putExtra("paraCmtId", "note77");
        try (StandIn server = new StandIn()) {
            ParaCommentReplyActivityOld detail = Robolectric.buildActivity(ParaCommentReplyActivityOld.class, next).setup().get();
            StandIn.await(() -> detail.contentLayout.getVisibility() == View.VISIBLE);
            // Refusing starts only after the first load, so the page loads normally and only the
            // reply send fails.
            server.refuse();
            detail.sendReply("me too", "");
            // The toast is read through ReadPaidChapterTest's helper, polling until the network
            // error text appears.
            StandIn.await(() -> "网络异常，请稍后重试".equals(ReadPaidChapterTest.toast()));
            assertEquals("网络异常，请稍后重试", ReadPaidChapterTest.toast());
            // isSending must be false again after the failure, or a later sendReply would still be
            // held.
            assertFalse(detail.isSending);
        }
    }
}
