/*
 * Builds NativeServerPageOfCommentSquare pages from JSON made by one helper, each page holding
 * style-9 entries of a question and its answer. A last page is then merged into a first one with
 * addMore, and the card count and next-page flag are checked.
 */
package com.qq.reader.module.sns.bookcomment.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comment square's last page (cursor -1, position -1,-1,-1) still adds its cards to the feed. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfCommentSquareTest {

    /**
     * Each question id becomes one style-9 entry: a question with that id, a nick name and
     * content, and an answer whose id is "a" plus the question id. Cursor, page position and code
     * 0 sit at the top level.
     */
    private static NativeServerPageOfCommentSquare page(long cursor, String position, String... questions) throws Exception {
        JSONArray stream = new JSONArray();
        for (String id : questions) {
            JSONObject data = new JSONObject()
                    .put("question", new JSONObject().put("id", id).put("nickName", "读者" + id).put("content", "问题" + id))
                    .put("answer", new JSONObject().put("id", "a" + id).put("name", "作者").put("type", 1).put("audioTime", 30));
            stream.put(new JSONObject().put("style", 9).put("data", data));
        }
        NativeServerPageOfCommentSquare page = new NativeServerPageOfCommentSquare(new Bundle());
        // a page has its listener (here none) before its data comes
        page.setEventListener(null);
        page.applyJson(new JSONObject().put("code", 0).put("cursor", cursor).put("pageposition", position).put("streamList", stream));
        return page;
    }

    @Test
    public void theLastPageAddsItsCards() throws Exception {
        // First page: cursor 20, position 1,2,3, and two entries, so two cards.
        NativeServerPageOfCommentSquare feed = page(20, "1,2,3", "q1", "q2");
        assertEquals(2, feed.getCards().size());
        // Merging the last page returns true and adds its one card, 2 + 1 = 3, after which
        // hasNextPage is false.
        assertTrue(feed.addMore(page(-1, "-1,-1,-1", "q3")));
        assertEquals(3, feed.getCards().size());
        assertFalse(feed.hasNextPage());
    }
}
