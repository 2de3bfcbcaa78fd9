/*
 * Builds a two-chapter UTF-8 text file in a bare activity's files directory, opens it through
 * BookshelfViewModel.openBook, and checks that the intent the shelf tried to start targets
 * ReaderPageActivity. It then launches that activity with the captured intent and waits until the
 * BookCore behind the page switcher is ready and the top page has content. Finally it checks that
 * the current page starts at offset 0 and that its first two lines are the chapter heading and the
 * first body line.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixlefen.readbase.page.ReadPage;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.kernel.BookCore;
import com.xx.reader.R;
import com.xx.reader.bookshelf.model.LocalMark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The shelf opens a local TXT file in the older reader screen, which shows the file's first page. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPageActivityTest {

    @Test
    public void shelfOpensALocalTxtAndTheScreenShowsItsFirstPage() throws Exception {
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // Each chapter is a heading line followed by 60 identical body lines, so the book's first
        // line is "第1章 起程" and its second begins with "天亮了"; the asserts on the first page's lines
        // rely on that order.
        for (int c = 1; c <= 2; c++) {
            text.append("第").append(c).append("章 起程\n");
            for (int i = 0; i < 60; i++) {
                text.append("天亮了，风从河上吹来，船慢慢靠了岸，岸上的人都在等。\n");
            }
        }
        File txt = new File(shelf.getFilesDir(), "river.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));

        // a book imported from a file: its id is the file's path
        LocalMark mark = new LocalMark("river", txt.getPath(), txt.length(), 1, false);
        // Under Robolectric, starting an activity from the shelf only records the intent, and
        // getNextStartedActivity returns it so the test can check its target and reuse it to build
        // the reader.
        new BookshelfViewModel().openBook(shelf, mark);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ReaderPageActivity.class.getName(), intent.getComponent().getClassName());

        ReaderPageActivity reader = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup().get();
        ReaderPageSwither pages = reader.findViewById(R.id.pagetext);
        BookCore core = pages.getBookCore();
        // The wait needs both the core reporting ready and the top page view holding content
        // before the page is read.
        StandIn.await(() -> core.isReady() && pages.getTopPage().hasContent());
        assertTrue(core.isReady());
        ReadPage first = core.getCurrentPage();
        // A start of 0 means the first page begins at the very start of the file.
        assertEquals(0, first.getStart());
        assertTrue(first.getLines().get(0).startsWith("第1章"));
        assertTrue(first.getLines().get(1).startsWith("天亮了"));
        assertTrue(pages.getTopPage().hasContent());
    }
}
