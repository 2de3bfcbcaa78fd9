/*
 * Drives the older reader through its screens under Robolectric. openFromShelf writes nothing
 * itself: it imports a file already in external storage through LocalBookActivity, optionally
 * deletes it, starts the launcher again and taps the shelf row showing the file name, then builds
 * ReaderPageActivity from the started intent. The tests then read the reader's state from its
 * BookCore or from the dialog fragment tagged dialog_500. Views are reached with the recursive
 * helpers shown and find, which match only views currently on screen. click taps the nearest
 * clickable ancestor and idles the main looper so queued work runs before the next check.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.reader.activity.LocalBookActivity;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.module.readpage.readerui.ReaderPageSwither;
import com.qq.reader.readengine.kernel.BookCore;
import com.xx.reader.darkmode.DarkModeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * An EPUB imported through the import screen and opened from the shelf in the older reader: the catalog's search
 * finds a word in the chapters' text and a hit opens its page; a shelf book whose file is gone shows the reader's
 * error dialog with its message and button, once for a text book too.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderReaderShelfTest {

    /**
     * Chapter 2 holds the search word 30 times and chapter 1 not at all. A count of 30 and a first
     * hit landing on chapter index 2 therefore show that the search covered the chapters' text and
     * that the hit opened its page.
     */
    @Test
    public void epubSearchFindsTheWordInItsChapterAndOpensIt() throws Exception {
        ReaderPageActivity reader = openFromShelf(writeEpub("shell.epub"));
        ReaderPageSwither pages = reader.findViewById(R.id.pagetext);
        BookCore core = pages.getBookCore();
        // Waits until the core has loaded and the top page has content before the menu is opened.
        StandIn.await(() -> core.isReady() && pages.getTopPage().hasContent());
        reader.showMenu();
        click(shown(reader.getTopbarDialog().getWindow().getDecorView(), "目录"));
        View catalog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(shown(catalog, "搜索"));
        EditText input = find(catalog, EditText.class);
        input.setText("贝壳");
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key, since no soft
        // keyboard runs under Robolectric.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The count text appears only once the search has finished, so it is polled rather than
        // checked once.
        StandIn.await(() -> shown(catalog, "找到 30 处") != null);
        ListView results = find(catalog, ListView.class);
        assertEquals(30, results.getAdapter().getCount());
        // Clicks the first result, then idles the looper so work queued by the click runs before
        // the current page is read.
        results.performItemClick(results.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, core.getCurrentPage().getChapterIndex());
        // The opened page starts at the hit itself rather than at the chapter's start, so its
        // first line begins with the searched word.
        assertTrue(core.getCurrentPage().getLines().get(0).startsWith("贝壳"));
    }

    /**
     * Passes the EPUB as the file to delete right after import, so opening it from the shelf
     * raises the dialog tagged dialog_500. Dark mode is on so the message's colour can be checked
     * against the dialog's panel.
     */
    @Test
    public void shelfBookWithoutItsFileShowsTheErrorMessageAndButton() throws Exception {
        // the user's dark mode (the mine tab's switch) recreates every screen AppCompat knows: forget earlier tests' ones
        java.lang.reflect.Field known = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        // sActivityDelegates is a private static field of AppCompatDelegate, so it is reached by
        // reflection; setAccessible lifts the private check.
        known.setAccessible(true);
        ((java.util.Collection<?>) known.get(null)).clear();
        DarkModeManager.setDarkMode(true);
        try {
            File epub = writeEpub("gone.epub");
            ReaderPageActivity reader = openFromShelf(epub, epub);
            // Waits for the fragment, then idles the looper so its dialog is created and shown
            // before its views are searched.
            StandIn.await(() -> reader.getSupportFragmentManager().findFragmentByTag("dialog_500") != null);
            ShadowLooper.idleMainLooper();
            Dialog dialog = ((androidx.fragment.app.DialogFragment) reader.getSupportFragmentManager()
                    .findFragmentByTag("dialog_500")).getDialog();
            TextView message = shown(dialog.getWindow().getDecorView(), "书籍文件读取失败");
            // the dialog's panel is white in either mode: its message is to be dark on it
            assertTrue(Color.luminance(message.getCurrentTextColor()) < 0.5f);
            assertTrue(shown(dialog.getWindow().getDecorView(), "确定").isShown());
        } finally {
            // Dark mode is turned off even when an assert fails, so later tests run in light mode.
            DarkModeManager.setDarkMode(false);
        }
    }

    /**
     * Writes a text book of 20 copies of a two-line chapter and deletes it after import. After a
     * second of looper time, exactly one dialog_500 fragment must exist.
     */
    @Test
    public void shelfTextBookWithoutItsFileShowsTheErrorDialogOnce() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "lost.txt");
        txt.getParentFile().mkdirs();
        Files.write(txt.toPath(), "第一章 出门\n我们去海边。\n".repeat(20).getBytes(StandardCharsets.UTF_8));
        ReaderPageActivity reader = openFromShelf(txt, txt);
        StandIn.await(() -> reader.getSupportFragmentManager().findFragmentByTag("dialog_500") != null);
        // Runs a second of main-looper time, so a second error report would have had time to add
        // another dialog before the count.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, reader.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "dialog_500".equals(f.getTag())).count());
        Dialog dialog = ((androidx.fragment.app.DialogFragment) reader.getSupportFragmentManager()
                .findFragmentByTag("dialog_500")).getDialog();
        assertTrue(shown(dialog.getWindow().getDecorView(), "书籍文件不存在或已被删除").isShown());
    }

    /** Chapter 1 without the word, chapter 2 with it 30 times. */
    private static File writeEpub(String name) throws Exception {
        File epub = new File(Environment.getExternalStorageDirectory(), name);
        epub.getParentFile().mkdirs();
        // The mimetype entry comes first, as the EPUB container format expects. container.xml
        // points to content.opf, whose spine puts one.xhtml before two.xhtml.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                        + "<manifest><item id=\"c1\" href=\"one.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c2\" href=\"two.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>"},
                {"OEBPS/one.xhtml", "<html><body><h1>出门</h1><p>我们去海边。</p></body></html>"},
                {"OEBPS/two.xhtml", "<html><body><h1>海边</h1>" + "<p>沙滩上有很多贝壳，孩子们在捡。</p>".repeat(30) + "</body></html>"}};
        // Each entry is written whole as UTF-8. try-with-resources closes the zip, which writes
        // its central directory, before the file is returned.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return epub;
    }

    /**
     * After the start, imports the file through the import screen (deleting the given files then, as a user might),
     * and taps the book on the shelf.
     */
    private static ReaderPageActivity openFromShelf(File file, File... gone) throws Exception {
        // The app is started before the import screen is built.
        StartTest.startLauncher();
        LocalBookActivity local = Robolectric.buildActivity(LocalBookActivity.class).setup().get();
        ListView files = local.findViewById(R.id.localbook_list);
        // The import list must hold exactly one file, the one just written; the check is repeated
        // until the adapter is set and filled.
        StandIn.await(() -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        // Clicking a row built by the adapter's getView selects the file for the import button
        // tapped next.
        files.getAdapter().getView(0, null, files).performClick();
        local.findViewById(R.id.localbook_import).performClick();
        for (File f : gone) {
            // Files are deleted only after the import, so the shelf keeps a book whose file is
            // gone; assertTrue fails the test if a delete did not happen.
            assertTrue(f.delete());
        }
        // Starting the launcher again gives a MainActivity whose shelf lists the imported book.
        MainActivity main = (MainActivity) StartTest.startLauncher();
        View shelf = main.findViewById(R.id.bookshelf_list);
        ArrayList<View> found = new ArrayList<>();
        // Strips a trailing lowercase extension: "gone.epub" becomes "gone" and "lost.txt" becomes
        // "lost".
        String name = file.getName().replaceFirst("\\.[a-z]+$", "");
        StandIn.await(() -> {
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the name, ignoring case.
            shelf.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        View row = found.get(0);
        // Walks up from the matching text view to the shelf's direct child, the row that takes the
        // tap.
        while (row.getParent() != shelf) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The tap starts the reader through an intent, which is built here into a set-up
        // ReaderPageActivity.
        return Robolectric.buildActivity(ReaderPageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps the view, or the clickable view that holds it. */
    private static void click(View view) {
        // A text view is often not clickable itself, so parents are climbed until one is.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling the looper lets a dialog or screen opened by the tap appear before the caller
        // searches for it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given text exactly, or null.
     * EditText is skipped, so an input holding the same text never matches.
     */
    private static TextView shown(View view, String text) {
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return (TextView) view;
        }
        // The ViewGroup check is part of the loop condition, so a leaf view runs no iterations.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as shown: the first shown view of the given type, the view itself
     * before its children, or null.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
