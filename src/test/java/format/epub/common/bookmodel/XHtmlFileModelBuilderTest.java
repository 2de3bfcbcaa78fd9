package format.epub.common.bookmodel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import format.epub.common.book.EPubBook;
import format.epub.common.utils.ShareConstants;

/** The page counts of an EPUB, kept on disk per book between openings. */
@RunWith(RobolectricTestRunner.class)
public class XHtmlFileModelBuilderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private OpfFileModel open() throws Exception {
        File file = tmp.newFile("one.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"bid\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bid\">book-43</dc:identifier><dc:title>测试</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/text/one.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>一</p></body></html>");
        }
        Context context = RuntimeEnvironment.getApplication();
        EPubBook book = EPubBook.open(file.getPath());
        assertTrue(book.canReadWith(context));
        OpfFileModel model = OpfFileModel.create(context, book, HtmlFileProviderGenerator.create(book, 2, null), null);
        assertTrue(model.canReadWith(context));
        return model;
    }

    @Test
    public void aCutOffPageCountFileIsCountedAgainNotACrash() throws Exception {
        String root = ShareConstants.ROOT_PATH;
        try {
            ShareConstants.ROOT_PATH = tmp.newFolder("epub").getPath();
            OpfFileModel model = open();
            File cache = new File(ShareConstants.ROOT_PATH + "/pageCountCache/", model.getBookPath() + "_page_count.data");
            assertTrue(cache.getParentFile().mkdirs() || cache.getParentFile().isDirectory());
            try (FileOutputStream out = new FileOutputStream(cache)) {
                out.write("[{\"contentIndex\":0,\"pageCount\":".getBytes(StandardCharsets.UTF_8));
            }
            XHtmlFileModelBuilder builder = new XHtmlFileModelBuilder(null);
            builder.init(model, null);
            builder.loadPageCounts(null);
            assertFalse(builder.isCalculated());
        } finally {
            ShareConstants.ROOT_PATH = root;
        }
    }
}
