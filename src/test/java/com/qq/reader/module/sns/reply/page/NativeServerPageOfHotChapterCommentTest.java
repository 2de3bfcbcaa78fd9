/*
 * Feeds two chapter comment pages a JSON answer whose card list names a reply list followed by an
 * activity card. Each page must keep the last reply's id and union type as its paging cursor. The
 * hot page reads its list under hotreplylist, and the chapter-end page reads it under replylist.
 */
package com.qq.reader.module.sns.reply.page;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chapter comment pages: the paging cursor their reply lists leave. */
@RunWith(RobolectricTestRunner.class)
public class NativeServerPageOfHotChapterCommentTest {

    /**
     * Builds an answer keyed by the given list name. For example, answer("replylist") gives a
     * cardlist of replylist then activity, plus a replylist array of r1 with unionType 1 and r2
     * with unionType 2, so the expected cursor is r2 and 2.
     */
    private static JSONObject answer(String list) throws Exception {
        return new JSONObject("{\"cardlist\":[{\"type\":\"" + list + "\"},{\"type\":\"activity\"}],\""
                + list + "\":[{\"replyid\":\"r1\",\"unionType\":1},{\"replyid\":\"r2\",\"unionType\":2}]}");
    }

    @Test
    public void aCardAfterTheReplyListKeepsItsPagingCursor() throws Exception {
        NativeServerPageOfHotChapterComment hot = new NativeServerPageOfHotChapterComment(new Bundle());
        hot.setEventListener(null);
        hot.applyJson(answer("hotreplylist"));
        assertEquals(2, hot.getCards().size());
        // The activity entry follows the reply list in cardlist, yet the cursor must still point
        // at r2, the list's last reply.
        assertEquals("r2", hot.getLastCommentId());
        assertEquals(2, hot.getLastReplyType());

        NativeServerPageOfChapterEnd chapter = new NativeServerPageOfChapterEnd(new Bundle());
        chapter.setEventListener(null);
        chapter.applyJson(answer("replylist"));
        assertEquals("r2", chapter.getLastCommentId());
        assertEquals(2, chapter.getLastReplyType());
    }
}
