/*
 * Opens a locally written EPUB in two steps, EPubBook.open and then OpfFileModel.create, and
 * asserts that each step reports it can be read. It then checks what the package model derives:
 * the identifier, the spine's file paths, and a chapter list taken from the NCX or, when there is
 * none, from the spine. The last test points the static ShareConstants.ROOT_PATH at a temporary
 * folder and writes a cut-off page-count file there. It expects the builder to treat the page
 * counts as not yet calculated.
 */
package format.epub.common.bookmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import format.epub.common.book.EPubBook;
import format.epub.common.chapter.EPubChapter;
import format.epub.common.utils.ShareConstants;

/** A local EPUB opened the way the EPUB engine opens one: the book, then its package model with spine and chapters. */
@RunWith(RobolectricTestRunner.class)
public class OpfFileModelTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private File epub(boolean withNcx) throws Exception {
        File file = tmp.newFile(withNcx ? "ncx.epub" : "bare.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // The manifest lists c2 before c1 but the spine lists c1 first, so any order the model
            // reports must come from the spine; only the withNcx variant has the toc attribute
            // naming the NCX item.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"bid\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bid\">book-42</dc:identifier>"
                    + "<dc:title>测试</dc:title><dc:creator>作者甲</dc:creator></metadata>"
                    + "<manifest><item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + (withNcx ? "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" : "")
                    + "</manifest><spine" + (withNcx ? " toc=\"ncx\"" : "") + "><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            if (withNcx) {
                // navPoint n2 is nested inside n1, which the chapter-level check relies on.
                put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                        + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章</text></navLabel><content src=\"text/one.xhtml\"/>"
                        + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章</text></navLabel><content src=\"text/two.xhtml\"/></navPoint>"
                        + "</navPoint></navMap></ncx>");
            }
            put(zip, "OEBPS/text/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>一</p></body></html>");
            put(zip, "OEBPS/text/two.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>二</p></body></html>");
        }
        return file;
    }

    private OpfFileModel open(File file) {
        Context context = RuntimeEnvironment.getApplication();
        EPubBook book = EPubBook.open(file.getPath());
        assertTrue(book.canReadWith(context));
        // Both readability checks run here, so every test fails at once if the book or its package
        // cannot be opened.
        OpfFileModel model = OpfFileModel.create(context, book, HtmlFileProviderGenerator.create(book, 2, null), null);
        assertTrue(model.canReadWith(context));
        return model;
    }

    @Test
    public void spineGivesTheReadingOrderAndTheNcxNamesNestedChapters() throws Exception {
        OpfFileModel model = open(epub(true));
        assertEquals("book-42", model.getBook().getIdentifier());
        // Paths are relative to the OPF's folder and follow the spine: one.xhtml comes first even
        // though the manifest lists it second.
        assertEquals(Arrays.asList("text/one.xhtml", "text/two.xhtml"), model.getPaths());
        List<EPubChapter> chapters = model.getChapters();
        assertEquals(2, chapters.size());
        assertEquals("第一章", chapters.get(0).getChapterName());
        assertEquals("第二章", chapters.get(1).getChapterName());
        // The second chapter points at spine index 1, the file its NCX entry names.
        assertEquals(1, chapters.get(1).getHtmlIndex());
        // Because n2 is nested inside n1, the second chapter has a deeper level than the first.
        assertTrue(chapters.get(1).getChapterLevel() > chapters.get(0).getChapterLevel());
    }

    @Test
    public void withoutAContentsFileEachSpineFileIsAChapter() throws Exception {
        // Without an NCX there is one chapter per spine file, in spine order.
        List<EPubChapter> chapters = open(epub(false)).getChapters();
        assertEquals(2, chapters.size());
        assertEquals(0, chapters.get(0).getHtmlIndex());
        assertEquals(1, chapters.get(1).getHtmlIndex());
    }

    /** The page counts, kept on disk per book between openings: a cut-off file is counted again. */
    @Test
    public void aCutOffPageCountFileIsCountedAgainNotACrash() throws Exception {
        // ROOT_PATH is a static shared by every test, so the old value is restored in finally even
        // when an assertion fails.
        String root = ShareConstants.ROOT_PATH;
        try {
            ShareConstants.ROOT_PATH = tmp.newFolder("epub").getPath();
            OpfFileModel model = open(epub(false));
            // Builds the path the test expects the builder to read: the root's pageCountCache
            // folder and a file named from the model's book path.
            File cache = new File(ShareConstants.ROOT_PATH + "/pageCountCache/", model.getBookPath() + "_page_count.data");
            // mkdirs returns false when the folder already exists, so isDirectory covers that
            // case.
            assertTrue(cache.getParentFile().mkdirs() || cache.getParentFile().isDirectory());
            try (FileOutputStream out = new FileOutputStream(cache)) {
                // A JSON array that ends mid-object, right after the pageCount key and before its
                // value.
                out.write("[{\"contentIndex\":0,\"pageCount\":".getBytes(StandardCharsets.UTF_8));
            }
            XHtmlFileModelBuilder builder = new XHtmlFileModelBuilder(null);
            builder.init(model, null);
            builder.loadPageCounts(null);
            // Unreadable counts leave the builder uncalculated instead of throwing, so the pages
            // are counted again.
            assertFalse(builder.isCalculated());
        } finally {
            ShareConstants.ROOT_PATH = root;
        }
    }
}
