/*
 * Checks ParaEndDBManager's store of paragraph comment summaries. It writes rows for two chapters
 * of one book, then reads them, deletes one paragraph and deletes a whole chapter. The asserts
 * expect one row per book, chapter and paragraph, so a second insert for the same paragraph
 * replaces the first instead of adding a row.
 */
package com.xx.reader.read.db.paraEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xx.reader.api.bean.ParaCommentSummaryModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paragraph-comment counts kept per chapter: one row per paragraph, replaced on update, deleted per paragraph or chapter. */
@RunWith(RobolectricTestRunner.class)
public class ParaEndDBManagerTest {

    @Test
    public void countsAreKeptPerParagraphAndDeletedByParagraphOrChapter() {
        ParaEndDBManager db = new ParaEndDBManager();
        db.insertList("b1", "c1", Arrays.asList(new ParaCommentSummaryModel(10, 3, true, false),
                new ParaCommentSummaryModel(20, 1, false, true)));
        // Paragraph 10 of c1 is written again with count 5. The read below expects two rows, not
        // three, and expects the count 5.
        db.insertList("b1", "c1", Arrays.asList(new ParaCommentSummaryModel(10, 5, false, false)));
        // The same paragraph number in another chapter must stay separate, so c1 still reads two
        // rows and c2 survives the deletion of c1.
        db.insertList("b1", "c2", Arrays.asList(new ParaCommentSummaryModel(10, 7, false, false)));
        List<ParaCommentSummaryModel> rows = db.queryList("b1", "c1");
        assertEquals(2, rows.size());
        assertTrue(rows.contains(new ParaCommentSummaryModel(10, 5, false, false)));
        assertTrue(rows.contains(new ParaCommentSummaryModel(20, 1, false, true)));

        db.delete("b1", "c1", 20);
        assertEquals(Arrays.asList(new ParaCommentSummaryModel(10, 5, false, false)), db.queryList("b1", "c1"));
        // A null paragraph deletes every row of c1, while the single row of c2 is left.
        db.delete("b1", "c1", null);
        assertEquals(0, db.queryList("b1", "c1").size());
        assertEquals(1, db.queryList("b1", "c2").size());
    }
}
