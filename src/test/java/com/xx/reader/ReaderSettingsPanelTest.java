/*
 * Opens book 1001's reader from the launcher, shows its menu and, through menuPanel or
 * settingsPanel, the 设置 or 进度 panel. Each test then drives one control and checks the result on
 * the page: more laid-out lines after a size change, a downloaded font file, pixel colours after a
 * theme or night switch, or the chapter id after 下一章. Controls are found by their on-screen text
 * or id. Touches go through tap, which turns view-relative points into DOWN and UP events sent to
 * the root view. ReaderConfig.INSTANCE and the dark-mode setting are shared across the process, so
 * each test that changes them restores them in finally.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.qq.reader.common.qurl.URLCenter;
import com.ixlefen.baseutil.YWFileUtil;
import com.xx.reader.common.Constant;
import com.xx.reader.darkmode.DarkModeMaskActivity;
import com.xx.reader.read.config.ReaderConfig;
import com.xx.reader.read.config.ReaderTheme;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReadingMoreSettingFragment;
import com.xx.reader.read.ui.view.SwitchButtonView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * The reader's menu from the start: 设置 opens the settings panel, whose text size bar sets the size and lays the page
 * out again, whose font list downloads a listed font from the stand-in and applies it on a fresh install, and whose
 * colour cells show their previews and recolour the open page, and whose 夜间模式 brings the reader back with light text
 * on the dark page; 进度's 下一章 opens the next chapter and names it, and a
 * tap outside closes 进度.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsPanelTest {

    /** Book 1001's reader from the start, with its menu's panel opened by the button named panel. */
    private static ReaderActivity menuPanel(String panel) throws Exception {
        // Saved progress is forgotten first so the reader opens at the book's start, on the intro
        // page that shows the first-time guide.
        ReaderPagesTest.forgetProgress("1001");
        Activity main = StartTest.startLauncher();
        assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001"));
        // The reader is built from the intent the launcher recorded as started, so the URL must be
        // run just before this.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the intro page's first-time guide opens the menu
        StandIn.await(() -> ReadPaidChapterTest.page(reader) != null && !ReaderConfig.INSTANCE.isFirstPageGuide());
        // If the guide did not leave the menu open, a tap in the middle of the page opens it, and
        // the wait holds until the top bar shows so click can find the panel button.
        if (!reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar).isShown()) {
            View page = ReadPaidChapterTest.model(reader).getBookReader().getViewController().getEngineView();
            tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
            StandIn.await(() -> reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar).isShown());
        }
        click(reader, panel);
        return reader;
    }

    private static ReaderActivity settingsPanel() throws Exception {
        ReaderActivity reader = menuPanel("设置");
        // The panel's container must be shown before tests look up its controls by id.
        StandIn.await(() -> reader.findViewById(com.xx.reader.read.R.id.setting_container).isShown());
        return reader;
    }

    /**
     * Sums line counts over the chapter's laid-out pages, counting 0 for any page that is not a
     * QTextPage; a relayout in a larger font should raise the total.
     */
    private static int lines(ReaderActivity reader, long chapter) {
        int lines = 0;
        for (ReadPageInfo<?> page : ReadPaidChapterTest.model(reader).getBookReader().getViewController().getPageInfoList(chapter)) {
            lines += page.getPage() instanceof QTextPage ? ((QTextPage) page.getPage()).getLineCount() : 0;
        }
        return lines;
    }

    /**
     * x and y are relative to the view; adding its on-screen origin turns them into root-view
     * coordinates, so a bar at (40, 1500) tapped at (200, 10) gets events at (240, 1510).
     */
    static void tap(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
    }

    private static void click(Activity activity, String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // the menu's rows are laid out on a later pass than the one that shows the menu
        StandIn.await(() -> {
            found.clear();
            activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(View::isShown);
        });
        // The first shown match is used, and hidden views with the same label are skipped.
        View view = found.stream().filter(View::isShown).findFirst().orElse(null);
        assertNotNull(text, view);
        // Climbs parents until one has a click listener, because the match is often a label inside
        // a clickable row; a chain with no listener reaches the view root, which is not a View,
        // and the cast throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lines measured in the font's size
    public void settingsOpensThePanelWhoseTextSizeBarSetsTheSize() throws Exception {
        // The global font size is saved here and restored in finally, since ReaderConfig.INSTANCE
        // outlives the test.
        int size = ReaderConfig.INSTANCE.getFontSize();
        try (StandIn s = new StandIn()) {
            ReaderActivity reader = settingsPanel();
            long chapter = ReadPaidChapterTest.page(reader).getChapterId();
            // The line count before the tap is the baseline for the relayout check.
            int lines = lines(reader, chapter);
            View bar = reader.findViewById(com.xx.reader.read.R.id.seekbar_textsize);
            StandIn.await(() -> bar.getWidth() > 0);
            // A tap at 80% of the bar's width must set size 30, which fixes the bar's mapping from
            // position to size.
            tap(bar, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
            assertEquals(30, ReaderConfig.INSTANCE.getFontSize());
            // the chapter is laid out again half a second later, in more lines
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            // More lines in the same chapter than before the tap shows the larger size reached the
            // layout.
            StandIn.await(() -> lines(reader, chapter) > lines);
            assertTrue(lines + " lines", lines(reader, chapter) > lines);
        } finally {
            ReaderConfig.INSTANCE.setFontSize(size);
        }
    }

    @Test
    public void aListedFontDownloadsAndAppliesOnAFreshInstall() throws Exception {
        // a fresh install has no font folder
        YWFileUtil.deleteFile(new File(Constant.txtStyleDir));
        try (StandIn s = new StandIn()) {
            ReaderActivity reader = settingsPanel();
            // The system typeface entry opens the font list; the wait needs a shown view labelled
            // kai before click is called on it.
            reader.findViewById(com.xx.reader.read.R.id.text_system_typeface).performClick();
            StandIn.await(() -> {
                ArrayList<View> found = new ArrayList<>();
                reader.getWindow().getDecorView().findViewsWithText(found, "kai", View.FIND_VIEWS_WITH_TEXT);
                return found.stream().anyMatch(View::isShown);
            });
            click(reader, "kai");
            // Font family 7 is set once the font is applied; the test then expects the StandIn to
            // have seen GET /font/7.ttf and the saved file to have the same length as the served
            // data file.
            StandIn.await(() -> ReaderConfig.INSTANCE.getFontFamily() == 7);
            assertNotNull(s.request("GET /font/7.ttf"));
            assertEquals(new File("stubs/server/data/font/7.ttf").length(), new File(Constant.txtStyleDir + "7.ttf").length());
            assertEquals(7, ReaderConfig.INSTANCE.getFontFamily());
            // The book reader's own config must no longer report the default typeface, so the font
            // reached the page engine and not only ReaderConfig.
            assertFalse(ReadPaidChapterTest.model(reader).getBookReader().getReaderSetting().getReaderConfig().getFontEntity().isDefaultTypeface());
        } finally {
            // Font family -1 is put back so later tests start on the default font.
            ReaderConfig.INSTANCE.setFontFamily(-1);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page's colour read from its pixels
    public void aThemeCellRecoloursTheOpenPage() throws Exception {
        try (StandIn s = new StandIn()) {
            ReaderActivity reader = settingsPanel();
            RecyclerView cells = reader.findViewById(com.xx.reader.read.R.id.backgound_recyclerview);
            // Holders exist only after the RecyclerView lays out its cells, so the wait comes
            // before the click on position 2.
            StandIn.await(() -> cells.findViewHolderForAdapterPosition(2) != null);
            cells.findViewHolderForAdapterPosition(2).itemView.performClick();
            View page = ReadPaidChapterTest.model(reader).getBookReader().getViewController().getEngineView();
            // theme 2's page colour (Theme_GRANITE_GREEN) in the page's left margin
            StandIn.await(() -> marginColour(page) == 0xFFDCEBDD);
            assertEquals(0xFFDCEBDD, marginColour(page));
            // each of the 5 cells draws its preview, and cell 4 (Theme_FIBER_PAPER, theme_fiber) applies
            int[] previews = {0xFFFFFFFF, 0xFFF6EFD9, 0xFFDCEBDD, 0xFFEFE6D8, 0xFFE6D5B8};
            // Each icon is drawn into its own bitmap and its centre pixel is compared with
            // previews[i]; an icon not yet measured has zero size, and createBitmap rejects that.
            for (int i = 0; i < 5; i++) {
                View icon = cells.findViewHolderForAdapterPosition(i).itemView.findViewById(com.xx.reader.read.R.id.read_back_icon);
                Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
                icon.draw(new Canvas(drawn));
                assertEquals("cell " + (i + 1), previews[i], drawn.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
            }
            // Position 3 is the fourth cell, whose page colour equals previews[3].
            cells.findViewHolderForAdapterPosition(3).itemView.performClick();
            StandIn.await(() -> marginColour(page) == 0xFFEFE6D8);
            assertEquals(0xFFEFE6D8, marginColour(page));
        } finally {
            // The basic theme is restored because the reader theme is a global setting.
            ReaderConfig.INSTANCE.setReaderTheme(ReaderTheme.Companion.getBasic());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the row's labels measured in their font
    public void theNightSwitchTakesItsOwnTapBesideMoreSettings() throws Exception {
        try (StandIn s = new StandIn()) {
            ReaderActivity reader = settingsPanel();
            SwitchButtonView night = reader.findViewById(com.xx.reader.read.R.id.switch_dark_mode);
            Rect at = new Rect(), more = new Rect();
            StandIn.await(() -> night.getGlobalVisibleRect(at));
            reader.findViewById(com.xx.reader.read.R.id.more_setting).getGlobalVisibleRect(more);
            // The switch's visible rect must not overlap the 更多设置 row's, so a tap on the switch
            // cannot reach that row.
            assertFalse(at + " " + more, Rect.intersects(at, more));
            tap(night, night.getWidth() / 2f, night.getHeight() / 2f);
            // Idling runs the click's posted work before the checks.
            ShadowLooper.idleMainLooper();
            // the switch turns and the night look's mask opens, not 更多设置
            assertTrue(night.isChecked());
            // The next started activity must be the dark-mode mask, and no
            // ReadingMoreSettingFragment may be attached under its tag.
            assertEquals(DarkModeMaskActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
            assertNull(reader.getSupportFragmentManager().findFragmentByTag(ReadingMoreSettingFragment.Companion.getTag()));
        }
    }

    private static int marginColour(View page) {
        // Draws the whole view into a new bitmap and reads the pixel 2 px from the left edge at
        // mid-height, in the page's left margin; the NATIVE graphics mode makes these real pixels.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, page.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page's colour read from its pixels
    public void nightModeBringsTheReaderBackWithLightTextOnTheDarkPage() throws Exception {
        try (StandIn s = new StandIn()) {
            ReaderActivity reader = settingsPanel();
            // the switch recreates every screen AppCompat knows: forget those that earlier tests left behind
            java.lang.reflect.Field known = androidx.appcompat.app.AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            known.setAccessible(true);
            ((java.util.Collection<?>) known.get(null)).removeIf(ref -> ((java.lang.ref.WeakReference<?>) ref).get() != reader.getDelegate());
            click(reader, "夜间模式");
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            // The night reader is the app's top activity once it is a ReaderActivity other than
            // the old one.
            StandIn.await(() -> ReaderApplication.getApplicationImp().getTopAct() instanceof ReaderActivity
                    && ReaderApplication.getApplicationImp().getTopAct() != reader);
            ReaderActivity night = (ReaderActivity) ReaderApplication.getApplicationImp().getTopAct();
            assertTrue(night != reader);
            StandIn.await(() -> ReadPaidChapterTest.page(night) != null);
            View page = ReadPaidChapterTest.model(night).getBookReader().getViewController().getEngineView();
            // The recreated page draws margin colour 0xFF1F1F1F, and its theme text colour must
            // have a luminance above 0.25.
            assertEquals(0xFF1F1F1F, marginColour(page));
            int text = ReadPaidChapterTest.model(night).getBookReader().getReaderSetting().getReaderConfig().getTheme().getTextColor();
            assertTrue(Integer.toHexString(text), android.graphics.Color.luminance(text) > 0.25f);
            // the header's chapter name and the status line read light too (dark by day)
            for (int id : new int[] {com.xx.reader.read.R.id.xx_reader_header_chapter_name, com.xx.reader.read.R.id.xx_reader_footer_time}) {
                // The old reader's views still hold the day colours (luminance below 0.1) while
                // the new reader's same ids read above 0.5.
                assertTrue(android.graphics.Color.luminance(((TextView) reader.findViewById(id)).getCurrentTextColor()) < 0.1f);
                assertTrue(android.graphics.Color.luminance(((TextView) night.findViewById(id)).getCurrentTextColor()) > 0.5f);
            }
        } finally {
            // Dark mode is switched off through DarkModeManager so later tests start in day mode.
            com.xx.reader.darkmode.DarkModeManager.setDarkMode(false);
        }
    }

    @Test
    public void progressNextChapterOpensAndNamesTheNextChapter() throws Exception {
        try (StandIn s = new StandIn()) {
            ReaderActivity reader = menuPanel("进度");
            TextView name = reader.findViewById(com.xx.reader.read.R.id.xx_reader_progress_chapter_name);
            StandIn.await(() -> name.isShown());
            // The progress panel names chapter 1, because progress was forgotten and the reader
            // opened at the start.
            assertEquals("第一章 出发", name.getText().toString());
            click(reader, "下一章");
            StandIn.await(() -> ReadPaidChapterTest.page(reader).getChapterId() == 2);
            assertEquals(2L, ReadPaidChapterTest.page(reader).getChapterId());
            // The same TextView now names chapter 2, so the panel stays open across the jump and
            // updates its label in place.
            assertEquals("第二章 码头", name.getText().toString());
            View page = ReadPaidChapterTest.model(reader).getBookReader().getViewController().getEngineView();
            // A tap in the middle of the page, outside the panel, must hide it.
            tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
            StandIn.await(() -> !name.isShown());
            assertFalse(name.isShown());
        } finally {
            // The progress saved while reading is forgotten so later tests open book 1001 at its
            // start.
            ReaderPagesTest.forgetProgress("1001");
        }
    }
}
