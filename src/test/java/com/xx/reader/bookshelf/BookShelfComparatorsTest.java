/*
 * Sorts small lists of anonymous BookShelfNode books with the two BookShelfComparators orders and
 * reads the result back as a string of single-letter names. book() sets only the fields the
 * comparators read, and order() turns a sorted list into that string.
 */
package com.xx.reader.bookshelf;

import static org.junit.Assert.assertEquals;

import com.xx.reader.bookshelf.model.BookShelfNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shelf's orders: pinned books first, then the most recently read or touched. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfComparatorsTest {

    /**
     * Both getOperateTime and getLatestOperateTime return operateTime. The read time goes through
     * setLastReadTime, and the remaining methods return fixed values.
     */
    private static BookShelfNode book(final String name, final int sortIndex, final boolean pinned,
                                      final long readTime, final long operateTime) {
        BookShelfNode node = new BookShelfNode() {
            @Override public String getMoreInfo() { return ""; }
            @Override public String getName() { return name; }
            @Override public int getSize() { return 1; }
            @Override public boolean isCategory() { return false; }
            @Override public int getSortIndex() { return sortIndex; }
            @Override public boolean isFixedAtTop() { return pinned; }
            @Override public long getOperateTime() { return operateTime; }
            @Override public long getLatestOperateTime() { return operateTime; }
        };
        node.setLastReadTime(readTime);
        return node;
    }

    /**
     * Joins the names in list order, so a sorted list reads as, for example, "dbca".
     */
    private static String order(List<BookShelfNode> books) {
        StringBuilder sb = new StringBuilder();
        for (BookShelfNode b : books) {
            sb.append(b.getName());
        }
        return sb.toString();
    }

    @Test
    public void pinnedFirstThenLatestRead() {
        List<BookShelfNode> books = new ArrayList<>(Arrays.asList(
                book("a", 0, false, 100, 0), book("b", 0, true, 10, 0), book("c", 0, false, 300, 0), book("d", 0, true, 50, 0)));
        books.sort(BookShelfComparators.byLastReadTime);
        // The pinned books come first, newest read first: d (50), then b (10). The unpinned books
        // follow: c (300), then a (100).
        assertEquals("dbca", order(books));
    }

    @Test
    public void sortIndexWinsThenLatestOperationEvenInMicroseconds() {
        long now = System.currentTimeMillis();
        List<BookShelfNode> books = new ArrayList<>(Arrays.asList(
                book("a", 0, false, 0, now - 1000), book("b", 1, false, 0, now - 5000),
                // a time written in microseconds is read back as milliseconds
                book("c", 0, false, 0, (now - 2000) * 1000), book("d", 0, false, 0, now - 500)));
        books.sort(BookShelfComparators.byOperateTime);
        // b has sort index 1 and leads despite the oldest time. The rest go by newest operation: d
        // (now-500), a (now-1000), then c, whose microsecond value counts as now-2000.
        assertEquals("bdac", order(books));
    }
}
