/*
 * Calls the private removePagesAfterEnd of LocalTxtPageContentFormatter by reflection on page
 * lists marked full or not full. With full, full, not full, the trailing page after the last full
 * one is removed, leaving 2. With no full page at all, both pages stay.
 */
package com.ixlefen.reader.framework.formatter;

import static org.junit.Assert.assertEquals;

import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Trimming the pages laid out past the end of a local TXT buffer. */
@RunWith(RobolectricTestRunner.class)
public class LocalTxtPageContentFormatterTest {

    @Test
    public void pagesAfterTheLastFullPageAreDroppedAndPagesWithNoFullOneAreKept() throws Exception {
        // Only the book info is given; the formatter's other four arguments are null.
        LocalTxtPageContentFormatter formatter = new LocalTxtPageContentFormatter(
                new YWReadBookInfo("1", "book", "", YWReadBookInfo.FORMAT_TXT, YWReadBookInfo.READ_TYPE_LOCAL),
                null, null, null, null);
        // The method takes a List and changes it in place, so the same list is checked after the
        // call.
        Method remove = LocalTxtPageContentFormatter.class.getDeclaredMethod("removePagesAfterEnd", List.class);
        remove.setAccessible(true);

        List<QTxtPage> pages = pages(true, true, false);
        remove.invoke(formatter, pages);
        assertEquals(2, pages.size());

        pages = pages(false, false);
        remove.invoke(formatter, pages);
        assertEquals(2, pages.size());
    }

    /**
     * One QTxtPage per flag, in the order given, each marked with setFull.
     */
    private static List<QTxtPage> pages(boolean... full) {
        List<QTxtPage> pages = new ArrayList<>();
        for (boolean f : full) {
            QTxtPage page = new QTxtPage();
            page.setFull(f);
            pages.add(page);
        }
        return pages;
    }
}
