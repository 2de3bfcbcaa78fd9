/*
 * Saves the reading progress of book 5005 at chapter 3 through BookshelfServiceImpl while a
 * StandIn server is open. It then checks that the history handle lists a record with that book id.
 */
package com.xx.reader.bookshelf;

import static org.junit.Assert.assertTrue;

import com.xx.reader.api.bean.BookInfo;
import com.xx.reader.api.bean.ChapterInfo;
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The reader's progress save records the book in the history that the history page reads. */
@RunWith(RobolectricTestRunner.class)
public class ReadingHistoryTest {

    @Test
    public void savedProgressPutsTheBookInTheReadingHistory() throws Exception {
        BookInfo book = new BookInfo();
        book.setId(5005L);
        book.setTitle("t");
        ChapterInfo chapter = new ChapterInfo();
        chapter.setCcid(3L);
        try (StandIn server = new StandIn()) {
            BookshelfServiceImpl.INSTANCE.saveReadProgress(book, chapter, 0, null, 0);
            // The history record may be written after saveReadProgress returns, so the test polls
            // the records until book 5005 appears.
            StandIn.await(() -> XXProfileHistoryHandle.getInstance().getRecords().stream().anyMatch(r -> r.getCbid() == 5005L));
        }
        assertTrue(XXProfileHistoryHandle.getInstance().getRecords().stream().anyMatch(r -> r.getCbid() == 5005L));
    }
}
