/*
 * Parses a newer-format reply carrying replyid, content and index but no quote. Checks that the id
 * and content are read and that the quote stays null.
 */
package com.qq.reader.module.post.secondpage.card.reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qq.reader.module.post.secondpage.ReplyPost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Replies of the newer format become ReplyPosts. */
@RunWith(RobolectricTestRunner.class)
public class ReplyNewModelParserTest {

    @Test
    public void aReplyThatQuotesNothingIsParsed() throws Exception {
        ReplyPost post = new ReplyNewModelParser().parse(new JSONObject("{\"replyid\":\"r1\",\"content\":\"hello\",\"index\":3}"));

        assertEquals("r1", post.getReplyId());
        assertEquals("hello", post.getContent());
        // Absent quote data must give null, not a quote object.
        assertNull(post.getQuote());
    }
}
