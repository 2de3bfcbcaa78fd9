/*
 * Runs the reader framework end to end under Robolectric. Each test builds an activity, writes a
 * book file into its files directory, attaches a YWBookReader engine view to a FrameLayout and
 * opens the book with a listener that records success or the error. Results arrive through later
 * callbacks, so each test polls in rounds of 20 ms, draining the main looper each round, until the
 * wanted state appears, an error is recorded or its round limit runs out. The checks then read the
 * view controller's current page, turn a page, or search the view tree for the content config
 * tagged on a page view.
 */
package com.ixlefen.reader.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.exception.YWReaderException;
import com.ixlefen.reader.framework.manager.impl.DefaultReaderConfig;
import com.ixlefen.reader.framework.manager.OnOpenBookListener;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ContentConfig;
import com.ixlefen.reader.framework.view.pager.BasePageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The reader framework opens a local TXT file in its engine view and turns to the next page. */
@RunWith(RobolectricTestRunner.class)
public class YWBookReaderTest {

    @Test
    public void opensALocalTxtAndTurnsAPage() throws Exception {
        // setup() drives the activity through creation and resume, so it can host the content
        // view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // Each line is about 65 bytes in UTF-8: the 第 mark, the number, 20 three-byte characters
        // and the newline. 400 lines come to about 26 KB, enough text for a next page to exist.
        for (int i = 0; i < 400; i++) {
            text.append("第").append(i).append("段，天亮了，风从河上吹来，船慢慢靠了岸。\n");
        }
        File txt = new File(activity.getFilesDir(), "book.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        // The builder's default config is used. The engine view goes in at index 0 of parent,
        // sized to fill it, before the book is opened.
        YWBookReader reader = new YWBookReader.Builder(activity).build();
        reader.attachEngineView(parent, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One-element arrays let the anonymous listener store results that the test method reads
        // after the callbacks have run.
        final boolean[] opened = {false};
        final YWReaderException[] error = {null};
        reader.openBook(new YWReadBookInfo("1", "book", txt.getPath(), YWReadBookInfo.FORMAT_TXT,
                YWReadBookInfo.READ_TYPE_LOCAL), new QTextPosition(), new OnOpenBookListener() {
            @Override
            public void onBookOpenStart() {
            }

            @Override
            public void onOpenBookError(YWReaderException exception) {
                error[0] = exception;
            }

            @Override
            public void onBookOpened() {
                opened[0] = true;
            }
        });
        // At most 200 rounds of 20 ms, about 4 s, for onBookOpened or onOpenBookError. Idling the
        // main looper runs the callbacks posted to the main thread.
        for (int i = 0; i < 200 && !opened[0] && error[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The error is checked first, so a failed open fails here with the exception shown rather
        // than as a bare false below.
        assertNull(error[0]);
        assertTrue(opened[0]);
        // The first page can still be missing after the open callback, so up to 50 more rounds are
        // spent waiting for it.
        for (int i = 0; i < 50 && reader.getViewController().getCurrentPage() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ReadPageInfo<?> first = reader.getViewController().getCurrentPage();
        assertNotNull(first);
        // More than one line shows that the page holds laid-out text, not an empty page.
        assertTrue(first.getLineCount() > 1);
        // the pages after the first are laid out on the engine's worker: wait until the next one is there
        boolean turned = false;
        // nextPage returns false while the following page is not ready, so it is retried up to 200
        // times. Once it returns true, the loop ends without another sleep.
        for (int i = 0; i < 200 && !turned; i++) {
            turned = reader.getViewController().nextPage();
            if (!turned) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        }
        assertTrue(turned);
        // One more drain runs anything posted during the turn before the current page is read
        // back.
        ShadowLooper.idleMainLooper();
        ReadPageInfo<?> second = reader.getViewController().getCurrentPage();
        assertNotSame(first, second);
        // A different page object whose absolute start lies further into the file shows that the
        // turn moved forward.
        assertTrue(second.getAbsStart() > first.getAbsStart());
    }

    /** A book opened with no position opens at its start. */
    @Test
    public void opensALocalTxtWithNoPositionAtItsStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        // 100 lines of about 65 bytes, roughly 6.5 KB.
        for (int i = 0; i < 100; i++) {
            text.append("第").append(i).append("段，天亮了，风从河上吹来，船慢慢靠了岸。\n");
        }
        File txt = new File(activity.getFilesDir(), "book.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        YWBookReader reader = new YWBookReader.Builder(activity).build();
        reader.attachEngineView(parent, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final boolean[] opened = {false};
        final YWReaderException[] error = {null};
        // null is passed where the other tests pass a new QTextPosition.
        reader.openBook(new YWReadBookInfo("1", "book", txt.getPath(), YWReadBookInfo.FORMAT_TXT,
                YWReadBookInfo.READ_TYPE_LOCAL), null, new OnOpenBookListener() {
            @Override
            public void onBookOpenStart() {
            }

            @Override
            public void onOpenBookError(YWReaderException exception) {
                error[0] = exception;
            }

            @Override
            public void onBookOpened() {
                opened[0] = true;
            }
        });
        // This wait ends on the current page itself rather than on onBookOpened, since the check
        // below reads that page's start.
        for (int i = 0; i < 200 && reader.getViewController().getCurrentPage() == null && error[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(error[0]);
        assertTrue(opened[0]);
        assertNotNull(reader.getViewController().getCurrentPage());
        // 0L is the first byte of the file.
        assertEquals(0L, reader.getViewController().getCurrentPage().getAbsStart());
    }

    /** A local EPUB (container, package, one chapter) opens in the EPUB presenter and shows its chapter's text. */
    @Test
    public void opensALocalEpubAndShowsItsFirstChapter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File epub = new File(activity.getFilesDir(), "book.epub");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(epub))) {
            // The archive holds a mimetype entry, a container.xml pointing at OEBPS/content.opf,
            // and a version 2.0 package with identifier book-7. Its manifest item c1 is the only
            // spine entry, and the chapter one.xhtml has 60 equal paragraphs, enough for several
            // lines on the page.
            String[][] entries = {
                    {"mimetype", "application/epub+zip"},
                    {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                    {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"bid\" version=\"2.0\">"
                            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bid\">book-7</dc:identifier><dc:title>t</dc:title></metadata>"
                            + "<manifest><item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>"},
                    {"OEBPS/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"
                            + "<p>天亮了，风从河上吹来，船慢慢靠了岸。</p>".repeat(60) + "</body></html>"}};
            // Entries are written in array order, so mimetype is the first entry in the zip. Each
            // one is closed before the next is opened.
            for (String[] entry : entries) {
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        YWBookReader reader = new YWBookReader.Builder(activity).build();
        reader.attachEngineView(parent, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final boolean[] opened = {false};
        final YWReaderException[] error = {null};
        reader.openBook(new YWReadBookInfo("7", "book", epub.getPath(), YWReadBookInfo.FORMAT_EPUB,
                YWReadBookInfo.READ_TYPE_LOCAL), new QTextPosition(), new OnOpenBookListener() {
            @Override
            public void onBookOpenStart() {
            }

            @Override
            public void onOpenBookError(YWReaderException exception) {
                error[0] = exception;
            }

            @Override
            public void onBookOpened() {
                opened[0] = true;
            }
        });
        // EPUB gets up to 400 rounds of 20 ms, twice the TXT limit.
        for (int i = 0; i < 400 && (reader.getViewController().getCurrentPage() == null && error[0] == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNull(error[0]);
        assertTrue(opened[0]);
        assertNotNull(reader.getViewController().getCurrentPage());
        // The page holds more than one line, so the chapter's text was laid out.
        assertTrue(reader.getViewController().getCurrentPage().getLineCount() > 1);
    }

    /** In scroll mode (flip mode 6) each page view gets the book's name with its content. */
    @Test
    public void scrollModeGivesPageViewsTheBookName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("第").append(i).append("段，天亮了，风从河上吹来，船慢慢靠了岸。\n");
        }
        File txt = new File(activity.getFilesDir(), "scroll.txt");
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        // getPageCount is overridden to return 6. ReaderSettingTest shows that the config's page
        // count becomes the flip mode and that 6 is the mode used for scroll auto-read.
        YWBookReader reader = new YWBookReader.Builder(activity).setReaderConfig(new DefaultReaderConfig(activity) {
            @Override
            public int getPageCount() {
                return 6;
            }
        }).build();
        reader.attachEngineView(parent, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the error is recorded here; the wait below ends when a content config turns up, not
        // on the open callback.
        final YWReaderException[] error = {null};
        reader.openBook(new YWReadBookInfo("1", "book", txt.getPath(), YWReadBookInfo.FORMAT_TXT,
                YWReadBookInfo.READ_TYPE_LOCAL), new QTextPosition(), new OnOpenBookListener() {
            @Override
            public void onBookOpenStart() {
            }

            @Override
            public void onOpenBookError(YWReaderException exception) {
                error[0] = exception;
            }

            @Override
            public void onBookOpened() {
            }
        });
        ContentConfig content = null;
        // Each round drains the looper first and then searches the whole view tree under parent
        // again.
        for (int i = 0; i < 200 && content == null && error[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            content = findPageContent(parent);
        }
        assertNull(error[0]);
        assertNotNull(content);
        // The name checked is the second argument given to YWReadBookInfo.
        assertEquals("book", content.getBookName());
    }

    /**
     * Depth-first search: a view is checked before its children, and children go in index order.
     * It returns the ContentConfig tagged under R.string.read_page_config_content_tag on the first
     * BasePageView that carries one, or null if none does.
     */
    private static ContentConfig findPageContent(View view) {
        if (view instanceof BasePageView) {
            Object tag = view.getTag(R.string.read_page_config_content_tag);
            if (tag instanceof ContentConfig) {
                return (ContentConfig) tag;
            }
        }
        // A page view with no such tag is still searched through when it is a ViewGroup.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContentConfig content = findPageContent(((ViewGroup) view).getChildAt(i));
                if (content != null) {
                    return content;
                }
            }
        }
        return null;
    }
}
