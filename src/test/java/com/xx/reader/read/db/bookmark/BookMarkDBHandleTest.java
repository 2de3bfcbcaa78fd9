/*
 * Checks the reader's bookmark and progress databases through their handles. The mark and progress
 * helpers build rows with values derived from their ids, so read-back fields can be checked
 * exactly. Bookmarks are inserted singly and in a batch, queried per book, and deleted by mark and
 * by book. Progress keeps one row per chapter, newest first. A final test adds a shelf book
 * through BookmarkHandle and checks it sits alongside a reader bookmark, each found through its
 * own handle.
 */
package com.xx.reader.read.db.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xx.reader.api.bean.BookMarkModel;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.LocalMark;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reader's bookmarks and reading progress, kept in their own databases (schema as shipped). */
@RunWith(RobolectricTestRunner.class)
public class BookMarkDBHandleTest {

    /**
     * Values are derived from markId: for markId 1, ccid is 301, chapterSeq is 1, the chapter name
     * is 第1章 and createTime is 1700000000001.
     */
    private static BookMarkModel mark(long bookId, long markId, long pos, String text) {
        BookMarkModel m = new BookMarkModel();
        m.setCbid(bookId);
        m.setBookmarkId(markId);
        m.setPosition(pos);
        m.setCcid(300 + markId);
        m.setChapterSeq(markId);
        m.setChapterName("第" + markId + "章");
        m.setContent(text);
        m.setCreateTime(1700000000000L + markId);
        return m;
    }

    @Test
    public void bookmarkIsStoredReadBackAndDeleted() {
        BookMarkDBHandle db = BookMarkDBHandle.Companion.getInstance();
        // insertMark returns a positive number on success.
        assertTrue(db.insertMark(mark(11, 1, 4096, "天亮了")) > 0);
        List<BookMarkModel> marks = db.queryBookMarks("11");
        assertEquals(1, marks.size());
        BookMarkModel back = marks.get(0);
        assertEquals(1, back.getBookmarkId());
        assertEquals(4096, back.getPosition());
        assertEquals(301, back.getCcid());
        assertEquals("第1章", back.getChapterName());
        assertEquals("天亮了", back.getContent());
        // The first delete of mark 1 returns true; once the row is gone, a second delete returns
        // false.
        assertTrue(db.deleteByMarkId(1));
        assertEquals(0, db.queryBookMarks("11").size());
        assertFalse(db.deleteByMarkId(1));
    }

    @Test
    public void syncedMarksKeepTheirTimeAndStayPerBook() {
        BookMarkDBHandle db = BookMarkDBHandle.Companion.getInstance();
        // Three marks across two books in one batch: marks 5 and 6 belong to book 21, mark 7 to
        // book 22.
        assertTrue(db.insertMarks(Arrays.asList(mark(21, 5, 10, "a"), mark(21, 6, 20, "b"), mark(22, 7, 30, "c"))));
        List<BookMarkModel> marks = db.queryBookMarks("21");
        assertEquals(2, marks.size());
        // The first row for book 21 is mark 5, whose createTime is 1700000000000 plus 5, showing
        // the batch insert kept the time it was given.
        assertEquals(1700000000005L, marks.get(0).getCreateTime());
        assertTrue(db.deleteByBookId(21));
        assertEquals(0, db.queryBookMarks("21").size());
        // Deleting book 21's marks leaves book 22's one mark in place.
        assertEquals(1, db.queryBookMarks("22").size());
    }

    @Test
    public void progressKeepsOneRowPerChapterNewestFirst() {
        // Chapter 1 is written twice. The later write, at pos 900 and time 2000, replaces the
        // first, leaving two rows. Chapter 2, at time 3000, comes first and chapter 1 second.
        ProgressDBHandle db = new ProgressDBHandle();
        db.insertProgress(progress(31, 1, 100, 1000));
        db.insertProgress(progress(31, 2, 50, 3000));
        db.insertProgress(progress(31, 1, 900, 2000));
        List<ProgressModel> rows = db.queryProgress("31");
        assertEquals(2, rows.size());
        assertEquals(Long.valueOf(2), rows.get(0).getChapterId());
        assertEquals(Integer.valueOf(900), rows.get(1).getPos());
        // A book with no progress gives an empty list.
        assertEquals(0, db.queryProgress("32").size());
    }

    private static ProgressModel progress(long book, long chapter, int pos, long time) {
        ProgressModel p = new ProgressModel();
        p.setBookId(book);
        p.setChapterId(chapter);
        p.setChapterName("第" + chapter + "章");
        p.setPos(pos);
        p.setProgressTime(time);
        return p;
    }

    @Test
    public void shelfBooksAndReaderBookmarksKeepToTheirOwnTables() {
        LocalMark book = new LocalMark("天亮", "/sdcard/天亮.txt", 2048, 1, false);
        assertTrue(BookmarkHandle.getInstance().addMark(book));
        BookMarkDBHandle db = BookMarkDBHandle.Companion.getInstance();
        assertTrue(db.insertMark(mark(31, 9, 64, "x")) > 0);
        assertEquals(1, db.queryBookMarks("31").size());
        // The shelf book is read back by its own id through BookmarkHandle after a reader bookmark
        // is added to the other database.
        assertEquals(book.getId(), BookmarkHandle.getInstance().getMark(book.getId()).getId());
    }
}
