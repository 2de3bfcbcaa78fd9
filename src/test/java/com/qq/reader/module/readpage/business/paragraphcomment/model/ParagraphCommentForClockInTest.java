/*
 * Parses a clock-in paragraph comment from JSON and checks the two statistics fields it writes
 * into a DataSet.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.model;

import static org.junit.Assert.assertEquals;

import com.qq.reader.statistics.data.DataSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clock-in comment reports itself to the statistics as a clock-in idea, with the comment's book. */
@RunWith(RobolectricTestRunner.class)
public class ParagraphCommentForClockInTest {

    @Test
    public void aClockInCommentIsCollectedAsAClockInIdea() throws Exception {
        ParagraphCommentForClockIn comment = new ParagraphCommentForClockIn();
        // The book id arrives as the JSON number 1001 and is collected as the string "1001" under
        // "did", while "pdid" gets "clock_idea".
        comment.parseData(new JSONObject("{\"bid\":1001,\"uid\":7,\"index\":2,\"content\":\"打卡第二天\"}"));
        DataSet ds = new DataSet();
        comment.collect(ds);
        assertEquals("clock_idea", ds.get("pdid"));
        assertEquals("1001", ds.get("did"));
    }
}
