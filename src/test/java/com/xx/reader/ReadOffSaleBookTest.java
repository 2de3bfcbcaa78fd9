/*
 * Opens book 1009 in the reader from a URL started on the launcher, then turns pages with
 * ReadPaidChapterTest's tap helper until the current page carries an ErrorPageInfoEx. It checks
 * that page's message and tips views and the latest toast, then clicks the error page's button and
 * expects the ReaderActivity to be finishing. Page, text and toast reads all go through helpers
 * imported from ReadPaidChapterTest, and the StandIn stays open in try-with-resources, so it is
 * closed even when an assertion fails.
 */
package com.xx.reader;

import static com.xx.reader.ReadPaidChapterTest.page;
import static com.xx.reader.ReadPaidChapterTest.text;
import static com.xx.reader.ReadPaidChapterTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ixlefen.reader.framework.specialpage.ErrorPageInfoEx;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.read.ui.ReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/**
 * Book 1009, whose download the stand-in refuses as taken off sale (book code -3001 with the server's message): past
 * the book's intro page the reader's error page says so and tells the server's message, and its button leaves the
 * reader.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadOffSaleBookTest {

    @Test
    public void aBookTakenOffSaleSaysSoWithTheServersMessageAndItsButtonLeaves() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1009"));
            // Robolectric does not start the reader itself: it is built from the intent the
            // launcher recorded as started, so the URL call above must run first or
            // getNextStartedActivity has nothing to return.
            ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            StandIn.await(() -> page(reader) != null);
            ReadPaidChapterTest.turnPagesUntil(reader, () -> page(reader).getPageInfoEx() instanceof ErrorPageInfoEx);
            assertTrue(page(reader).getPageInfoEx() instanceof ErrorPageInfoEx);
            assertEquals("书籍已下架", text(reader, com.xx.reader.read.R.id.reader_page_error_msg));
            assertEquals("相关内容暂时无法观看", text(reader, com.xx.reader.read.R.id.reader_page_error_tips));
            // The toast is awaited on its own because the error page can show before the toast is
            // posted.
            StandIn.await(() -> "本书已下架，暂时无法阅读".equals(toast()));
            assertEquals("本书已下架，暂时无法阅读", toast());

            TextView back = reader.findViewById(com.xx.reader.read.R.id.reader_page_error_btn);
            assertEquals("返回", back.getText().toString());
            assertTrue(back.isShown());
            back.performClick();
            assertTrue(reader.isFinishing());
        }
    }
}
