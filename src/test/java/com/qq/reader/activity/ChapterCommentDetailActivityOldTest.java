/*
 * Signs in with fixed login settings, opens the older chapter comment detail screen with chapter,
 * comment and book in its extras, and waits for the replies to appear. The first test checks the
 * detail request's parameters, the title, the comment text and the single reply's user and text.
 * The second, served from the files under src/test/server-data, checks that a reply still shows.
 * Each test clears the key and logs out in finally, so a failing test does not leave the user
 * signed in.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.xx.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The chapter comment detail, started with its chapter, comment and book, loads the comment and its replies and shows them. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCommentDetailActivityOldTest {

    private static final String ANSWER = "{\"code\":0,\"isHaveNext\":0,\"isHavePre\":0,"
            + "\"noteInfo\":{\"note\":{\"id\":\"cc77\",\"bid\":880011,\"bookName\":\"The Book\",\"uuidName\":\"Chapter 3\","
            + "\"noteContent\":\"A fine chapter\",\"pub\":1,\"agree\":3,\"replyCount\":1},"
            + "\"user\":{\"nickname\":\"reader7\",\"uid\":9,\"fanslevel\":-1}},"
            + "\"replyList\":[{\"paraCmtId\":\"r1\",\"index\":2,\"noteLevel\":1,\"originalContent\":\"agreed!\","
            + "\"originalUser\":{\"nickname\":\"fan1\",\"uid\":5,\"fanslevel\":-1}}]}";

    @Test
    public void detailShowsTheChapterCommentAndItsReplies() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        // comment_id and rid carry the same id. The detail request is checked below for
        // chapterid=3 and rid=cc77, both taken from these extras.
        Intent start = new Intent().putExtra("chapter_id", "3").putExtra("comment_id", "cc77").putExtra("rid", "cc77")
                .putExtra("bid", "880011").putExtra("ctype", "1").putExtra("chapter_uuid", "3003");
        try (StandIn server = new StandIn()) {
            ChapterCommentDetailActivityOld detail = Robolectric.buildActivity(ChapterCommentDetailActivityOld.class, start).setup().get();
            ListView list = detail.findViewById(R.id.lv_para_comment_and_reply);
            // Waits for the content block to become visible and the reply adapter to have a row.
            // The list's adapter is a HeaderViewListAdapter because the list carries header or
            // footer views, so replies are counted through the wrapped adapter, which leaves those
            // rows out.
            StandIn.await(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
            assertTrue(server.requests.toString(), server.requests.stream()
                    .anyMatch(r -> r.contains("chapter/comment/detail") && r.contains("chapterid=3") && r.contains("rid=cc77")));
            assertEquals("章评", ((TextView) detail.findViewById(R.id.profile_header_title)).getText().toString());
            assertEquals("A fine chapter", ((TextView) detail.findViewById(R.id.tv_para_comment_content)).getText().toString());
            ListAdapter replies = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(1, replies.getCount());
            // getView with no convert view builds a fresh row, so its fields can be read without
            // the list having been laid out.
            View row = replies.getView(0, null, list);
            assertEquals("fan1", ((TextView) row.findViewById(R.id.reply_comment_username)).getText().toString());
            assertEquals("agreed!", ((TextView) row.findViewById(R.id.tv_reply_content)).getText().toString());
        } finally {
            LoginServerConfig.setLoginKey("");
            // Logging out through the client manager clears the session this test's login left.
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }

    @Test
    public void detailWithoutTheCommentItselfStillShowsItsReplies() throws Exception {
        LoginServerConfig.setLoginType(2);
        LoginServerConfig.setLoginUin("42");
        LoginServerConfig.setLoginKey("key42");
        Intent start = new Intent().putExtra("chapter_id", "3").putExtra("comment_id", "cc78").putExtra("rid", "cc78")
                .putExtra("bid", "880011").putExtra("ctype", "1").putExtra("chapter_uuid", "3003");
        // the answer's noteInfo holds the user but no note
        try (StandIn server = new StandIn("src/test/server-data")) {
            ChapterCommentDetailActivityOld detail = Robolectric.buildActivity(ChapterCommentDetailActivityOld.class, start).setup().get();
            ListView list = detail.findViewById(R.id.lv_para_comment_and_reply);
            // This wait does not look at the content block. It checks that an adapter is set
            // before casting it, then that the wrapped adapter has a reply.
            StandIn.await(() -> list.getAdapter() != null
                    && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
            View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
            assertEquals("agreed!", ((TextView) row.findViewById(R.id.tv_reply_content)).getText().toString());
        } finally {
            LoginServerConfig.setLoginKey("");
            com.qq.reader.login.client.impl.LoginClientManager.getInstance().logout(false, "");
        }
    }
}
