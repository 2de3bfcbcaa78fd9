/*
 * Exercises the reading history handle. It checks one row per book, with a newer record replacing
 * the older one, then newest-first order, deletion by book id, and a cap of 500 rows. Each test
 * first empties the history through emptyHistory(), because rows persist between tests.
 */
package com.xx.reader.bookshelf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xx.reader.bookshelf.model.RecordBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading history: one row per book, newest first, deleted by book, at most 500 kept. */
@RunWith(RobolectricTestRunner.class)
public class XXProfileHistoryHandleTest {

    /**
     * Builds a record in which the title is derived from the book id and the chapter id is fixed
     * at 3. The chapter name and the browse time come from the arguments.
     */
    private static RecordBean record(long bookId, String chapter, long time) {
        RecordBean r = new RecordBean();
        r.setCbid(bookId);
        r.setTitle("书" + bookId);
        r.setChapterName(chapter);
        r.setChapterId(3);
        r.setBrowseTime(time);
        return r;
    }

    /** The history file lives outside the test's sandbox: start each test empty. */
    private static XXProfileHistoryHandle emptyHistory() {
        XXProfileHistoryHandle history = XXProfileHistoryHandle.getInstance();
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (RecordBean r : history.getRecords()) {
            ids.add(r.getCbid());
        }
        // batchDelete is called only when some rows exist.
        if (!ids.isEmpty()) {
            history.batchDelete(ids);
        }
        return history;
    }

    @Test
    public void historyKeepsOneRowPerBookNewestFirst() {
        XXProfileHistoryHandle history = emptyHistory();
        assertTrue(history.addRecord(record(1, "第一章", 1000), false));
        assertTrue(history.addRecord(record(2, "第一章", 2000), false));
        // Book 1 again, at time 3000, replaces its earlier row. That leaves two rows, with book 1
        // first and showing its newest chapter name.
        assertTrue(history.addRecord(record(1, "第五章", 3000), false));
        List<RecordBean> rows = history.getRecords();
        assertEquals(2, rows.size());
        assertEquals(Long.valueOf(1), Long.valueOf(rows.get(0).getCbid()));
        assertEquals("第五章", rows.get(0).getChapterName());
        // Deleting book 1 by id leaves only the row for book 2.
        assertTrue(history.batchDelete(Arrays.asList(1L)));
        assertEquals(1, history.getRecords().size());
    }

    @Test
    public void theOldestRowGoesOnceFiveHundredAreKept() {
        XXProfileHistoryHandle history = emptyHistory();
        // Adds 501 books with browse times 10001 to 10501. Newest first, row 0 is book 501 and row
        // 499 is book 2, because book 1, the oldest, was dropped.
        for (long i = 1; i <= 501; i++) {
            history.addRecord(record(i, "c", 10_000 + i), false);
        }
        List<RecordBean> rows = history.getRecords();
        assertEquals(500, rows.size());
        assertEquals(Long.valueOf(2), Long.valueOf(rows.get(499).getCbid()));
    }
}
