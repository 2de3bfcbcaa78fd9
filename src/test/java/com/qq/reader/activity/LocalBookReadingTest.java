/*
 * Imports a generated text and an EPUB through the local book import screen, opens them from the
 * shelf in the older reader activity and drives it with touch events, key events and clicks on its
 * menus. The open helper sets the controller, reader and core fields that every later helper
 * reads, so open must run before tap, firstLine or the menu helpers, and each new open replaces
 * them. Checks read the core's current page, the drawn footer and page, and the latest dialog
 * Robolectric recorded. Waits poll the main looper with short real sleeps and never fail by
 * themselves.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.component.kvstorage.KVStorage;
import com.ixlefen.readbase.page.ReadPage;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.view.nightmode.NightModeConfig;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.model.BookFileUtils;
import com.xx.reader.R;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.Mark;
import com.xx.reader.bookshelf.viewmodel.BookshelfViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Local books imported through the import screen and read from the shelf in the older reader: a
 * UTF-8 text of three chapters and an EPUB of two; the catalog, text size, night switch and
 * bookmarks of the reader's menus.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalBookReadingTest {

    /**
     * Set by each call of open. Tests end the reader through it with pause, stop and destroy.
     */
    private ActivityController<ReaderPageActivity> controller;
    private ReaderPageActivity reader;
    /**
     * The reader's book core, whose current page gives the start, end, chapter index and lines
     * that the checks read.
     */
    private BookCore core;

    @Test
    public void importedTextAndEpubOpenWithTheirEncodingAndFormat() throws Exception {
        Mark[] marks = importBooks(writeTxt(), writeEpub());
        // Marks come back in the order the files were passed, so marks[0] is the text and marks[1]
        // the EPUB.
        assertEquals(BookFileUtils.ENCODING_UTF8, marks[0].getEncoding());
        assertEquals(BookFileUtils.ENCODING_EPUB, marks[1].getEncoding());

        open(marks[0]);
        assertEquals("第一章 起程", firstLine());
        assertTrue(core.getCurrentPage().getLines().get(1).startsWith("起程：天亮了"));
        open(marks[1]);
        assertEquals("上船", firstLine());
        assertTrue(core.getCurrentPage().getLines().get(1).startsWith("船在河上慢慢走"));
        // the status line shows the progress in the chapter beside the time
        assertTrue(statusLine(), statusLine().matches(".*\\d+\\.\\d%  \\d\\d:\\d\\d  \\d+%"));
    }

    @Test
    public void catalogListsTheChaptersAndOpensTheSecond() throws Exception {
        Mark[] marks = importBooks(writeTxt(), writeEpub());
        open(marks[0]);
        Dialog catalog = openCatalog();
        ListView chapters = shownList(catalog.getWindow().getDecorView());
        assertEquals(3, chapters.getAdapter().getCount());
        // The click climbs from the title text to its list row and fires the item click, after
        // which the catalog must be closed.
        click(catalog.getWindow().getDecorView(), "第二章 过河");
        assertFalse(catalog.isShowing());
        assertEquals("第二章 过河", firstLine());

        open(marks[1]);
        catalog = openCatalog();
        assertEquals(2, shownList(catalog.getWindow().getDecorView()).getAdapter().getCount());
        click(catalog.getWindow().getDecorView(), "下船");
        assertEquals("下船", firstLine());
    }

    @Test
    public void textSizeStepsByOneAndIsKeptForTheNextOpening() throws Exception {
        Mark[] marks = importBooks(writeTxt());
        open(marks[0]);
        // The size and the current page's end are taken before the change so both can be compared
        // afterwards.
        float size = core.getPaint().getTextSize();
        long pageEnd = core.getCurrentPage().getEnd();
        Dialog settings = openSettings();
        click(settings.getWindow().getDecorView(), "A+");
        // One step is 2 scaled pixels, converted with the display's scaledDensity. A+ adds one
        // step, and two A- leave the size one step below where it began.
        float step = 2 * reader.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(size + step, core.getPaint().getTextSize(), 0.01f);
        // Larger text fits less on a page, so the same page now ends earlier.
        assertTrue(core.getCurrentPage().getEnd() < pageEnd);
        click(settings.getWindow().getDecorView(), "A-");
        click(settings.getWindow().getDecorView(), "A-");
        assertEquals(size - step, core.getPaint().getTextSize(), 0.01f);

        // After reopening, both the core's paint and the stored config hold the size one step
        // down.
        open(marks[0]);
        assertEquals(size - step, core.getPaint().getTextSize(), 0.01f);
        assertEquals(size - step, Config.ReadConfig.getNewTextSize(reader), 0.01f);
    }

    @Test
    public void nightSwitchLeavesTheReaderInTheOtherMode() throws Exception {
        // The current mode is read first and the button for the other one is clicked, so the test
        // works whichever mode the reader starts in.
        open(importBooks(writeTxt())[0]);
        boolean night = NightModeConfig.isNightMode;
        Dialog settings = openSettings();
        click(settings.getWindow().getDecorView(), night ? "日间" : "夜间");
        assertEquals(!night, NightModeConfig.isNightMode);
        // pageIsDark draws the page itself, so this checks the rendered colour as well as the
        // flag.
        assertEquals(!night, pageIsDark());
        click(settings.getWindow().getDecorView(), night ? "夜间" : "日间");
        assertEquals(night, NightModeConfig.isNightMode);
        assertEquals(night, pageIsDark());
    }

    @Test
    public void bookmarkAddedOnAPageIsListedAndOpensThatPage() throws Exception {
        open(importBooks(writeTxt())[0]);
        // jumpToChapter takes a zero-based index: 1 is the second chapter and 0 the first.
        reader.jumpToChapter(1);
        reader.showMenu();
        // The top bar's bookmark button marks the page now shown, the start of the second chapter.
        click(reader.getTopbarDialog().getWindow().getDecorView(), "书签");
        reader.jumpToChapter(0);
        assertEquals("第一章 起程", firstLine());

        Dialog catalog = openCatalog();
        click(catalog.getWindow().getDecorView(), "书签");
        View list = catalog.getWindow().getDecorView();
        // The bookmark list shows the chapter as "第2章", while the row clicked below is found by
        // the chapter's title.
        assertNotNull(shown(list, "第2章"));
        click(list, "第二章 过河");
        assertFalse(catalog.isShowing());
        assertEquals("第二章 过河", firstLine());
    }

    @Test
    public void eachTapTurnsOnePageAndBackShowsThePageBefore() throws Exception {
        Mark[] marks = importBooks(writeTxt(), writeEpub());
        open(marks[0]);
        long[][] pages = new long[5][];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new long[]{core.getCurrentPage().getStart(), core.getCurrentPage().getEnd()};
            // A tap at 90 % of the width turns forward one page, so the new page starts where the
            // last one ended.
            tap(0.9f);
            assertEquals(pages[i][1], core.getCurrentPage().getStart());
        }
        for (int i = pages.length - 1; i >= 0; i--) {
            // Taps at 10 % go back, and each page must return with the same start and end it had
            // going forward.
            tap(0.1f);
            assertArrayEquals(pages[i], new long[]{core.getCurrentPage().getStart(), core.getCurrentPage().getEnd()});
        }

        // back from the EPUB's second chapter: the first chapter's last page as read forward, whole, then the page before it
        open(marks[1]);
        long lastStart = 0;
        // For the EPUB's first chapter getChapterIndex is 1. lastStart ends as the start of that
        // chapter's last page, the one shown before the tap that left it.
        while (core.getCurrentPage().getChapterIndex() == 1) {
            lastStart = core.getCurrentPage().getStart();
            tap(0.9f);
        }
        tap(0.1f);
        ReadPage last = core.getCurrentPage();
        assertEquals(1, last.getChapterIndex());
        assertEquals(lastStart, last.getStart());
        // Ending at core.getTotalLength() and starting at lastStart, the page shown going back is
        // the same page that was read forward.
        assertEquals(core.getTotalLength(), last.getEnd());
        assertEquals("船在河上慢慢走。", last.getLines().get(0).trim());
        tap(0.1f);
        assertEquals(last.getStart(), core.getCurrentPage().getEnd());

        // a drag from right to left turns the page; past the book's last page it shows the end page,
        // which says the local book is whole; back closes it and taps turn again
        open(marks[0]);
        long second = core.getCurrentPage().getEnd();
        // dragLeft turns one page, so the new start is the first page's end.
        dragLeft();
        assertEquals(second, core.getCurrentPage().getStart());
        // Taps forward until the page reaches the total length, so lastStart below is the start of
        // the text's last page.
        while (core.getCurrentPage().getEnd() < core.getTotalLength()) {
            tap(0.9f);
        }
        lastStart = core.getCurrentPage().getStart();
        dragLeft();
        ArrayList<View> end = new ArrayList<>();
        // The end page may not show at once, so the loop sleeps 25 ms and idles up to 40 times,
        // about one second, collecting views that hold its text.
        for (int i = 0; i < 40 && end.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            reader.getWindow().getDecorView().findViewsWithText(end, "全书完", View.FIND_VIEWS_WITH_TEXT);
        }
        assertTrue(end.stream().anyMatch(View::isShown));
        // Only the back key's ACTION_DOWN is sent. The looper is then run one second ahead before
        // the end page is checked again.
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(end.stream().anyMatch(View::isShown));
        tap(0.1f);
        // With the end page closed, a back tap shows the page before the last, which ends where
        // the last page starts.
        assertEquals(lastStart, core.getCurrentPage().getEnd());
    }

    @Test
    public void middleTapOpensTheMenu() throws Exception {
        open(importBooks(writeTxt())[0]);
        // The window is given focus before the tap, and again after reopening below.
        controller.windowFocusChanged(true);
        long start = core.getCurrentPage().getStart();
        // A tap at half the width opens the menu and leaves the page where it was.
        tap(0.5f);
        assertTrue(reader.getTopbarDialog().isShowing());
        assertNotNull(shown(reader.getMenu().getWindow().getDecorView(), "设置"));
        assertEquals(start, core.getCurrentPage().getStart());
        // the listen tip shows on the first menu only
        assertNotNull(shown(reader.getMenu().getWindow().getDecorView(), "眼睛累了，试试听书"));
        // The reader is fully ended before the book is imported and opened again. The tip missing
        // from the second reader's menu shows that the first showing was remembered past that
        // destroy.
        controller.pause().stop().destroy();
        open(importBooks(writeTxt())[0]);
        controller.windowFocusChanged(true);
        tap(0.5f);
        assertTrue(reader.getMenu().isShowing());
        assertEquals(null, shown(reader.getMenu().getWindow().getDecorView(), "眼睛累了，试试听书"));
    }

    @Test
    public void leavingAfterReadingRecordsTheBookAsTheLatestRead() throws Exception {
        Mark mark = importBooks(writeTxt())[0];
        open(mark);
        tap(0.9f);
        tap(0.9f);
        long left = core.getCurrentPage().getStart();
        // over the 5 s of reading that the pause uploads
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // pause, stop and destroy run in that order, the way a user leaving ends the reader.
        controller.pause().stop().destroy();
        // latestRead in the READHISTORY preferences holds JSON; when the key is absent the default
        // "{}" gives an empty bid and the check fails.
        String latest = KVStorage.getPreferences("READHISTORY").getString("latestRead", "{}");
        assertEquals(mark.getId(), new JSONObject(latest).optString("bid"));
        // opened again from the shelf, the book shows the page it was left at
        open(mark);
        // left was read after two forward taps, so the reopened reader must show that third page.
        assertEquals(left, core.getCurrentPage().getStart());
    }

    // ---- the books, the import and the reader's menus ----

    private static File writeTxt() throws Exception {
        // Each chapter is its title line followed by 40 body lines. substring(4) drops the
        // numbering, so each body line begins with the chapter's name, such as "起程" for the first
        // chapter.
        StringBuilder text = new StringBuilder();
        for (String title : new String[]{"第一章 起程", "第二章 过河", "第三章 到家"}) {
            text.append(title).append('\n');
            for (int i = 0; i < 40; i++) {
                text.append(title.substring(4)).append("：天亮了，风从河上吹来，船慢慢靠了岸。\n");
            }
        }
        // Written at a fixed name in external storage, so a second call overwrites the same file.
        File txt = new File(Environment.getExternalStorageDirectory(), "river.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return txt;
    }

    private static File writeEpub() throws Exception {
        File epub = new File(Environment.getExternalStorageDirectory(), "boat.epub");
        // mimetype comes first, container.xml points to content.opf, and the spine lists one.xhtml
        // before two.xhtml, giving chapters 上船 and 下船 in that order. The 30 repeated paragraphs
        // make the first chapter span more than one page, which the paging test relies on.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                        + "<manifest><item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                {"OEBPS/one.xhtml", "<html><body><h1>上船</h1>" + "<p>船在河上慢慢走。</p>".repeat(30) + "</body></html>"},
                {"OEBPS/two.xhtml", "<html><body><h1>下船</h1><p>船靠了岸。</p></body></html>"}};
        // try-with-resources closes the zip stream, which writes the archive's central directory
        // before the file is read.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return epub;
    }

    /** Checks every file the import screen found, imports them and returns their shelf marks. */
    private static Mark[] importBooks(File... files) throws Exception {
        LocalBookActivity local = Robolectric.buildActivity(LocalBookActivity.class).setup().get();
        ListView list = local.findViewById(R.id.localbook_list);
        // Waits until the list shows one row per written file.
        await(() -> list.getAdapter().getCount() == files.length);
        for (int i = 0; i < files.length; i++) {
            // getView builds each row afresh, and a click on it checks that file; each row is
            // clicked once.
            list.getAdapter().getView(i, null, list).performClick();
        }
        local.findViewById(R.id.localbook_import).performClick();
        Mark[] marks = new Mark[files.length];
        for (int i = 0; i < files.length; i++) {
            // Each mark is fetched by its file's absolute path, in the order of files.
            marks[i] = BookmarkHandle.getInstance().getMark(files[i].getAbsolutePath());
        }
        return marks;
    }

    /** Opens the shelf's book in the reader, as a tap on the shelf does. */
    private void open(Mark mark) throws Exception {
        // A plain activity acts as the shelf screen. openBook starts the reader through it, and
        // the intent it sent is the one the reader is built from.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        new BookshelfViewModel().openBook(shelf, mark);
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        // setup runs create, start and resume. The controller is kept for later focus changes and
        // for pause, stop and destroy.
        controller = Robolectric.buildActivity(ReaderPageActivity.class, intent).setup();
        reader = controller.get();
        ReaderPageSwither pages = reader.findViewById(R.id.pagetext);
        core = pages.getBookCore();
        // Returns once the core is ready and the top page has content, or when the await's limit
        // runs out.
        await(() -> core.isReady() && pages.getTopPage().hasContent());
    }

    /** A tap on the page at a share of its width, through the screen. */
    private void tap(float share) {
        View pages = reader.findViewById(R.id.pagetext);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        // Coordinates are in window space: the view's position, plus a share of its width across
        // and half its height down.
        float x = at[0] + pages.getWidth() * share;
        float y = at[1] + pages.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes at the same point 50 ms after the down, with no move between.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the touch posted to the main looper before the caller reads the
        // page.
        ShadowLooper.idleMainLooper();
    }

    /** A drag across the page from right to left, through the screen. */
    private void dragLeft() {
        float y = reader.findViewById(R.id.pagetext).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The drag starts at x 280 and moves left 25 px every 20 ms over ten steps to x 30, ending
        // with the up at 240 ms.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 280, y, 0));
        for (int i = 1; i <= 10; i++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 280 - i * 25, y, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 240, MotionEvent.ACTION_UP, 30, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private String firstLine() {
        // The looper is idled first so that a pending jump or tap has settled before the first
        // line is read.
        ShadowLooper.idleMainLooper();
        return core.getCurrentPage().getLines().get(0).trim();
    }

    /** The top bar's catalog command. */
    private Dialog openCatalog() {
        reader.showMenu();
        click(reader.getTopbarDialog().getWindow().getDecorView(), "目录");
        // The catalog is taken as the latest dialog shown, so it must be the last one the click
        // opened.
        return ShadowDialog.getLatestDialog();
    }

    /** The bottom menu's settings item. */
    private Dialog openSettings() {
        reader.showMenu();
        click(reader.getMenu().getWindow().getDecorView(), "设置");
        return ShadowDialog.getLatestDialog();
    }

    /** The texts the status line under the page draws. */
    private String statusLine() {
        StringBuilder texts = new StringBuilder();
        View footer = reader.findViewById(R.id.pagefooter);
        // The canvas subclass records the string of each drawText(String, float, float, Paint)
        // call in draw order and draws nothing. Other drawText overloads are not captured.
        footer.draw(new Canvas(Bitmap.createBitmap(footer.getWidth(), footer.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                texts.append(text);
            }
        });
        return texts.toString();
    }

    private boolean pageIsDark() {
        View page = ((ReaderPageSwither) reader.findViewById(R.id.pagetext)).getTopPage();
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        // The pixel two in from the bottom-right corner is sampled. The page counts as dark when
        // red, green and blue sum below 3 × 0x80 = 384; a grey of 0x30 in each channel sums to 144
        // and is dark.
        int corner = bitmap.getPixel(page.getWidth() - 2, page.getHeight() - 2);
        return Color.red(corner) + Color.green(corner) + Color.blue(corner) < 3 * 0x80;
    }

    /** Taps the shown text: the clickable view that holds it, or the list row it is in. */
    private static void click(View view, String text) {
        View target = shown(view, text);
        // Climbs from the text view to a clickable ancestor or to a direct child of a ListView.
        // The text must be shown, since a null from shown is dereferenced here.
        while (!target.isClickable() && !(target.getParent() instanceof ListView)) {
            target = (View) target.getParent();
        }
        if (target.isClickable()) {
            target.performClick();
        } else {
            ListView list = (ListView) target.getParent();
            // A row that is not clickable is clicked through its list, using its position in the
            // list.
            list.performItemClick(target, list.getPositionForView(target), 0);
        }
        ShadowLooper.idleMainLooper();
    }

    private static TextView shown(View view, String text) {
        // Only a shown TextView with exactly the text matches. Hidden copies are skipped and the
        // depth-first search goes on.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ListView shownList(View view) {
        // Returns the first shown ListView in depth-first order, so a hidden list in the same
        // dialog is passed over.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = shownList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // Polls up to 400 times, with a 25 ms real sleep and a looper idle between checks, about
        // 10 s in all, and returns without failing if the condition never holds.
        for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }
}
