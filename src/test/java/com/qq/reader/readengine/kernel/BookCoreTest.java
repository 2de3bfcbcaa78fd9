/*
 * Runs the reader kernel end to end under Robolectric with native graphics. A generated TXT, or a
 * hand-built EPUB, is opened by its parser and handed to a page switcher that has been measured
 * and laid out at 1080×1920. The test then checks the first page, page turns and jumps to a later
 * chapter. Each test lays out the switcher before setText, so the kernel has a page size when it
 * paginates.
 */
package com.qq.reader.readengine.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlefen.readbase.model.ReadPoint;
import com.ixlefen.readbase.page.ReadPage;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.fileparse.TxtBookParser;
import com.qq.reader.readengine.kernel.epublib.EpubBookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.qq.reader.readengine.model.QREPubBook;
import com.qq.reader.readengine.model.QRTxtBook;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The reader page's kernel opens a local TXT (and EPUB) file, lays out its first page and turns pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookCoreTest {

    /**
     * Creates the switcher, makes it the activity's content and gives it an exact 1080×1920 size
     * by measuring and laying it out. Both tests call this before setText.
     */
    private static ReaderPageSwither layOut(Activity activity) {
        ReaderPageSwither pages = new ReaderPageSwither(activity);
        activity.setContentView(pages);
        pages.getTopPage();
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        return pages;
    }

    @Test
    public void opensALocalTxtDrawsItsFirstPageAndTurns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // Three chapters, each a heading "第c章 起程" followed by 80 identical lines. That is enough
        // text for chapter 1 to span several pages, so the next-page turn below can succeed.
        for (int c = 1; c <= 3; c++) {
            text.append("第").append(c).append("章 起程\n");
            for (int i = 0; i < 80; i++) {
                text.append("天亮了，风从河上吹来，船慢慢靠了岸，岸上的人都在等。\n");
            }
        }
        File txt = new File(activity.getFilesDir(), "book.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        // UTF-8 matches the bytes written above.
        int encoding = BookFileUtils.ENCODING_UTF8;
        QRTxtBook book = new QRTxtBook("book", txt.getPath(), "", encoding, "", 0);
        TxtBookParser parser = new TxtBookParser(book);
        assertTrue(parser.open());
        assertEquals(3, parser.getChapters().size());

        ReaderPageSwither pages = layOut(activity);
        pages.setText(parser);
        BookCore core = pages.getBookCore();
        assertTrue(core.isReady());
        ReadPage first = core.getCurrentPage();
        // The first page starts at character offset 0, and its first line is the first chapter
        // heading.
        assertEquals(0, first.getStart());
        assertTrue(first.getLines().size() > 5);
        assertTrue(first.getLines().get(0).startsWith("第1章"));
        assertTrue(pages.getTopPage().hasContent());
        // Drawing into a bitmap of the screen size exercises rendering; no pixel is checked.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        pages.getTopPage().draw(new Canvas(bitmap));

        assertTrue(pages.turnToNextPage());
        ReadPage second = core.getCurrentPage();
        // Pages are contiguous: the second begins exactly where the first ended.
        assertEquals(first.getEnd(), second.getStart());
        assertTrue(pages.turnToPreviousPage());
        assertEquals(0, core.getCurrentPage().getStart());
        // There is no page before offset 0, so a further backward turn reports false.
        assertFalse(pages.turnToPreviousPage());

        ReadPoint point = new ReadPoint();
        // The point is the character index of the third heading in the built text. The jump is
        // expected to land on a page that begins with it.
        point.setPosition(text.indexOf("第3章"));
        assertTrue(core.jumpToPoint(point, false, true, false));
        assertTrue(core.getCurrentPage().getLines().get(0).startsWith("第3章"));
        // The engine's chapter list agrees with the parser's count of 3.
        assertEquals(3, core.getEngine().getChapterList().getCount());
        assertNotNull(core.getCurrentPoint());
    }

    @Test
    public void opensALocalEpubAtItsFirstChapter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File epub = new File(activity.getFilesDir(), "book.epub");
        // A minimal EPUB: the mimetype entry, a container that points at OEBPS/content.opf, and a
        // package whose spine orders c1 before c2. Chapter one repeats its paragraph 40 times;
        // chapter two holds a single short one.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                            + "<manifest><item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                            + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                            + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                    {"OEBPS/one.xhtml", "<html><body><h1>第一章</h1>" + "<p>天亮了，风从河上吹来。</p>".repeat(40) + "</body></html>"},
                    {"OEBPS/two.xhtml", "<html><body><h1>第二章</h1><p>船靠了岸。</p></body></html>"}};
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        EpubBookCore parser = new EpubBookCore(QREPubBook.createBookForFile(epub.getPath(), 0));
        assertTrue(parser.isReadable());
        assertEquals(2, parser.getChapterCount());
        // Chapter numbers here are 1-based, so 2 is the second spine item, two.xhtml.
        assertEquals("第二章", parser.getChapterTitle(2));

        ReaderPageSwither pages = layOut(activity);
        pages.setText(parser);
        BookCore core = pages.getBookCore();
        assertTrue(core.isReady());
        // Handing the EPUB parser to setText selects the EPUB engine.
        assertEquals(ReaderEngine.ENGINE_EPUB, core.getEngine().getEngineType());
        assertTrue(core.getCurrentPage().getLines().get(0).startsWith("第一章"));
        ReadPoint second = new ReadPoint();
        // Chapter 2 at offset 0, the start of two.xhtml.
        second.setChapterPosition(2, 0);
        assertTrue(core.jumpToPoint(second, false, true, false));
        assertTrue(core.getCurrentPage().getLines().get(0).startsWith("第二章"));
    }
}
