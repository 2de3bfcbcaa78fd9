/*
 * Runs the EPUB path of the reading engine end to end. Each test writes an EPUB into a temporary
 * folder and gets a render engine from EngineFactory, configured with fixed reader settings and a
 * 1080 by 1920 page. The engine then parses the book, loads a chapter by spine index and lays it
 * out into pages of lines. The first test checks page and line counts. layOut flattens a chapter
 * into text plus one style per character, so the later tests can check how tags, inline styles and
 * a linked stylesheet are drawn.
 */
package format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.ixlefen.reader.engine.common.FontEntity;
import com.ixlefen.reader.engine.common.ILayoutParamsProvider;
import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.model.Book;
import com.ixlefen.reader.engine.model.Chapter;
import com.ixlefen.reader.engine.sdk.EngineFactory;
import com.ixlefen.reader.engine.sdk.IFormatRenderEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextLineInfo;
import format.epub.view.ZLTextStyle;
import format.epub.view.ZLTextWord;

/** An EPUB laid out into pages the way the reader joins the engine: factory, render engine, book, chapter, pages. */
@RunWith(RobolectricTestRunner.class)
public class BookReadEngineSDKTest {
    /**
     * Each test gets a fresh folder that is removed afterwards, so the fixed file names used by
     * epub and styledEpub never clash between tests; newFile refuses a name that already exists,
     * so either helper can run only once per test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * A two-chapter book: the spine lists c1 then c2, so short.xhtml is chapter 0 and long.xhtml
     * is chapter 1.
     */
    private File epub() throws Exception {
        StringBuilder longBody = new StringBuilder();
        // Sixty numbered paragraphs of about 33 characters each. At text size 48, a 1000-wide line
        // holds roughly 20 full-width characters, so each paragraph folds into two lines and the
        // chapter needs about 120 lines.
        for (int i = 0; i < 60; i++) {
            longBody.append("<p>第").append(i).append("段，这是一段用来排版的正文，它比一行长一些，好让段落折成几行。</p>");
        }
        File file = tmp.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // The mimetype entry comes first, as the EPUB container format expects; container.xml
            // then points to OEBPS/content.opf, and the manifest hrefs resolve against that
            // folder.
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"bid\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bid\">book-7</dc:identifier><dc:title>排版</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"short.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"long.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            put(zip, "OEBPS/short.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>只有一段的短章。</p></body></html>");
            put(zip, "OEBPS/long.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" + longBody + "</body></html>");
        }
        return file;
    }

    /** The render config as DefaultEngineFactory.createRenderConfig builds it: reader style values, a 1080x1920 page. */
    private static FormatRenderConfig renderConfig(Context context) {
        IReadSettingProvider setting = new IReadSettingProvider() {
            @Override public Typeface getTypeface(String fontFamily) { return null; }
            // Every font-family lookup gives null, and the font entity uses the platform default
            // typeface.
            @Override public FontEntity getFontEntity() { return new FontEntity("default", Typeface.DEFAULT, true); }
            @Override public float getTextSize() { return 48f; }
            @Override public boolean isNightMode() { return false; }
            @Override public int getThemeIndex() { return 0; }
            @Override public String interceptFirstLine(String text) { return text; }
            @Override public String interceptLastLine(String text) { return text; }
        };
        ILayoutParamsProvider layout = new ILayoutParamsProvider() {
            @Override public int getMarginLeft() { return 40; }
            @Override public int getMarginRight() { return 40; }
            @Override public int getMarginTop() { return 60; }
            @Override public int getMarginBottom() { return 60; }
            // Margins plus type area make up the page: 40 + 1000 + 40 = 1080 wide and 60 + 1800 +
            // 60 = 1920 high.
            @Override public int getTypeAreaWidth() { return 1000; }
            @Override public int getTypeAreaHeight() { return 1800; }
        };
        return new FormatRenderConfig(setting, layout, text -> false, new com.ixlefen.reader.engine.common.IBitmapProcessor() {
            @Override public android.graphics.Bitmap decode(java.io.InputStream in, BitmapFactory.Options options) {
                // Images are decoded straight from the stream with the options the engine passes;
                // clearMemory has nothing to release.
                return BitmapFactory.decodeStream(in, null, options);
            }
            @Override public void clearMemory() { }
        }, context);
    }

    @Test
    public void chaptersAreLaidOutIntoPagesOfLines() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        IFormatRenderEngine engine = EngineFactory.create(context).getRenderEngine(renderConfig(context));
        // The cast assumes the factory's render engine is a BookReadEngineSDK, because the test
        // calls its parseBook, loadChapter and layoutChapter directly; any other engine fails here
        // with a ClassCastException.
        BookReadEngineSDK sdk = (BookReadEngineSDK) engine;
        Book book = sdk.parseBook(epub().getPath(), (byte) 2, null);
        assertNotNull(book);

        Chapter shortChapter = sdk.loadChapter(book, 0, null, null, null);
        List<QEPubPage> shortPages = sdk.layoutChapter(shortChapter, null);
        // A single short paragraph fits on one page.
        assertEquals(1, shortPages.size());
        List<ZLTextLineInfo> lines = shortPages.get(0).getLines();
        assertTrue(!lines.isEmpty());
        for (ZLTextLineInfo line : lines) {
            // Every line must have been measured; the failure message shows the height of the
            // first line that is not.
            assertTrue("line height " + line.getHeight(), line.getHeight() > 0);
        }

        Chapter longChapter = sdk.loadChapter(book, 1, null, null, null);
        List<QEPubPage> longPages = sdk.layoutChapter(longChapter, null);
        // If each line is at least the 48-pixel text size high, the roughly 120 lines need over
        // 5760 pixels, several times one 1800-high page, so more than one page is expected and
        // each page must carry lines.
        assertTrue("pages " + longPages.size(), longPages.size() > 1);
        for (QEPubPage page : longPages) {
            assertTrue(!page.getLines().isEmpty());
        }
    }

    /** A one-chapter EPUB whose chapter links OEBPS/style.css from its head. */
    private File styledEpub(String css, String body) throws Exception {
        // There is a single spine item, so the chapter is index 0. The stylesheet is listed in the
        // manifest as text/css and linked from the chapter's head as style.css, which resolves
        // next to the chapter in OEBPS.
        File file = tmp.newFile("styled.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" unique-identifier=\"bid\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bid\">book-8</dc:identifier><dc:title>样式</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"styled.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/style.css", css);
            put(zip, "OEBPS/styled.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>样式</title>"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\"/></head><body>" + body + "</body></html>");
        }
        return file;
    }

    /** The chapter's laid-out text; styles gets the style each of its characters is drawn in. */
    private String layOut(File epub, List<ZLTextStyle> styles) {
        Context context = RuntimeEnvironment.getApplication();
        BookReadEngineSDK sdk = (BookReadEngineSDK) EngineFactory.create(context).getRenderEngine(renderConfig(context));
        Book book = sdk.parseBook(epub.getPath(), (byte) 2, null);
        List<QEPubPage> pages = sdk.layoutChapter(sdk.loadChapter(book, 0, null, null, null), null);
        StringBuilder text = new StringBuilder();
        for (QEPubPage page : pages) {
            for (ZLTextLineInfo line : page.getLines()) {
                // Anything that is not a ZLTextWord is skipped, so the words' characters run
                // together without whatever sits between them.
                for (ZLTextElementArea area : line.getElementAreas()) {
                    if (area.getElement() instanceof ZLTextWord) {
                        ZLTextWord word = (ZLTextWord) area.getElement();
                        text.append(word.chars, word.offset, word.length);
                        // One style entry per character keeps styles aligned with text: the
                        // character at text index k is drawn in styles.get(k), which is how the
                        // tests find a word's style from indexOf.
                        styles.addAll(Collections.nCopies(word.length, area.style));
                    }
                }
            }
        }
        return text.toString();
    }

    @Test
    public void boldItalicAndUnderlinedTextIsDrawnSo() throws Exception {
        List<ZLTextStyle> styles = new ArrayList<>();
        // The stylesheet is empty, so every style here comes from tags and inline style
        // attributes: b and font-weight give bold, i and font-style give italic, text-decoration
        // gives underline.
        String text = layOut(styledEpub("", "<p>plain <b>strong</b> <i>slanted</i> "
                + "<span style=\"font-weight: bold\">heavy</span> <span style=\"font-style: italic\">leaning</span> "
                + "<span style=\"text-decoration: underline\">lined</span></p>"), styles);
        // The first character of a word stands for the word's style; each word occurs only once in
        // the collected text, so indexOf finds the intended one.
        ZLTextStyle plain = styles.get(text.indexOf("plain"));
        assertFalse(plain.isBold() || plain.isItalic());
        for (String bold : new String[]{"strong", "heavy"}) {
            ZLTextStyle style = styles.get(text.indexOf(bold));
            assertTrue(bold, style.isBold());
            assertFalse(bold, style.isItalic() || style.isUnderlined() || style.isStrikeThrough());
        }
        for (String italic : new String[]{"slanted", "leaning"}) {
            ZLTextStyle style = styles.get(text.indexOf(italic));
            assertTrue(italic, style.isItalic());
            assertFalse(italic, style.isBold() || style.isUnderlined() || style.isStrikeThrough());
        }
        ZLTextStyle lined = styles.get(text.indexOf("lined"));
        assertTrue(lined.isUnderlined());
        assertFalse(lined.isBold() || lined.isStrikeThrough());
    }

    /**
     * The stylesheet's descendant rule hides the paragraph inside div.aside; if the linked sheet
     * or its ancestor match were ignored, the collected text would read hiddenshown.
     */
    @Test
    public void aLinkedStyleSheetsRulesApplyToTheChapter() throws Exception {
        // the head's link brings the sheet in; its descendant rule names the ancestor's class
        String text = layOut(styledEpub(".aside p { display: none }",
                "<div class=\"aside\"><p>hidden</p></div><div><p>shown</p></div>"), new ArrayList<>());
        assertEquals("shown", text);
    }
}
