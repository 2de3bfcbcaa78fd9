/*
 * Reads book 1001 in Robolectric, opened from a URL or directly at a chapter. Each test waits on
 * the reader's view model until the book is loaded, then turns pages by simulated taps and checks
 * each chapter's laid-out text, the pay page of chapter 4, the purchase request the StandIn
 * records, and where a point falls on the page. The static helpers here read all state through the
 * activity's ReaderViewModel and its view controller, and the other reader tests use them too.
 * Every test keeps a StandIn open in try-with-resources. The paid-chapter test also sets static
 * login settings and resets them in finally, so later tests do not inherit them.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.contract.IPageUnderLiner;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.xx.reader.bookreader.BookFileParser;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;
import com.xx.reader.read.ui.buypage.BuyPageInfoEx;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandIn;

/**
 * Book 1001 from the start: its free chapters 1-3 read from the stand-in's download, page by page; chapter 4 (paid, 15)
 * shows the reader's pay page, whose buy sends the chapter and its price and stays locked on the stand-in's refusal; the
 * reader opened at a chapter opens that chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPaidChapterTest {

    /**
     * Builds the reader from the intent the given activity last started and waits until the view
     * model's book-loaded value reads true; Boolean.TRUE.equals keeps a value not yet set (null)
     * from failing on unboxing.
     */
    private static ReaderActivity reader(Activity from) throws InterruptedException {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandIn.await(() -> Boolean.TRUE.equals(model(reader).getBookLoaded().getValue()));
        return reader;
    }

    /**
     * A ViewModelProvider keyed on the activity returns the ReaderViewModel already held in that
     * activity's store, so every helper reads the reader's own state and not a fresh model.
     */
    static ReaderViewModel model(ReaderActivity reader) {
        return new ViewModelProvider(reader).get(ReaderViewModel.class);
    }

    /** The reader shows the chapter, whose pages (chapter 1's after the book intro page) hold its text. */
    static void readsChapter(ReaderActivity reader, long chapter, String text) throws InterruptedException {
        // The wait tests the page, its chapter id and the text together, because the current page
        // can be null before layout and a chapter's pages may still be incomplete; the asserts
        // repeat the checks so a failure shows the chapter's whole text.
        StandIn.await(() -> page(reader) != null && page(reader).getChapterId() == chapter && chapterText(reader, chapter).contains(text));
        assertEquals(chapter, page(reader).getChapterId());
        assertTrue(chapterText(reader, chapter), chapterText(reader, chapter).contains(text));
    }

    /**
     * Taps the page's right side, as a reader turns a page, until the page shown is the one wanted (the first tap may
     * only close the menu that the reader opens with); the turn and the next chapter's download run as the clock goes on.
     */
    static void turnPagesUntil(ReaderActivity reader, BooleanSupplier shown) throws InterruptedException {
        View page = model(reader).getBookReader().getViewController().getEngineView();
        // At most 5 taps, each followed by up to 160 rounds of a 25 ms sleep plus 50 ms of looper
        // time, so one tap waits at most about 4 s of real time and 8 s of looper time; both loops
        // stop as soon as shown holds.
        for (int tap = 0; tap < 5 && !shown.getAsBoolean(); tap++) {
            int[] at = new int[2];
            page.getLocationOnScreen(at);
            // The tap point is 90% across and 60% down the engine view, shifted by its on-screen
            // origin because the events go to the root view; for example, a view 1080 wide at x 0
            // is tapped at x 972.
            float x = at[0] + page.getWidth() * 0.9f;
            float y = at[1] + page.getHeight() * 0.6f;
            long t = SystemClock.uptimeMillis();
            // DOWN and UP share down time t and UP is stamped 50 ms later, so together they form
            // one short tap.
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            for (int i = 0; i < 160 && !shown.getAsBoolean(); i++) {
                // The sleep lets background threads such as the chapter download make progress,
                // and idling the main looper advances Robolectric's clock so posted turn
                // animations and callbacks run.
                Thread.sleep(25);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        }
    }

    private static void turnTo(ReaderActivity reader, long chapter) throws InterruptedException {
        // The caller must already have a current page, since page(reader) is dereferenced without
        // a null check.
        turnPagesUntil(reader, () -> page(reader).getChapterId() == chapter);
    }

    /**
     * Joins the text of every laid-out page of the chapter in the order getPageInfoList returns
     * them; a chapter with no pages yet gives the empty string.
     */
    static String chapterText(ReaderActivity reader, long chapter) {
        StringBuilder text = new StringBuilder();
        for (ReadPageInfo<?> page : model(reader).getBookReader().getViewController().getPageInfoList(chapter)) {
            text.append(text(page));
        }
        return text.toString();
    }

    private static String text(ReadPageInfo<?> page) {
        StringBuilder text = new StringBuilder();
        // Pages whose content is not a QTextPage add nothing, and lines with no text line are
        // skipped.
        if (page.getPage() instanceof QTextPage) {
            QTextPage lines = (QTextPage) page.getPage();
            for (int i = 0; i < lines.getLineCount(); i++) {
                if (lines.getLineInfo(i).getTextLine() != null) {
                    text.append(lines.getLineInfo(i).getTextLine().getText());
                }
            }
        }
        return text.toString();
    }

    static ReadPageInfo<?> page(ReaderActivity reader) {
        // Returns null until the view controller has a current page, which is why the waits test
        // it first.
        return model(reader).getBookReader().getViewController().getCurrentPageInfo();
    }

    static String text(ReaderActivity reader, int id) {
        // The view must be a TextView present in the activity; a missing id gives null and fails
        // on getText.
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    public static String toast() {
        // Null when no toast has been shown; otherwise the latest toast's custom view must contain
        // a toast_msg TextView, whose text is returned.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    @Test
    public void book1001ReadsChapters1To3PageByPageAndChapter4ShowsThePayPageWhoseBuyIsRefused() throws Exception {
        // Login type and key are static settings that outlive the test, so the finally block sets
        // them back to -1 and an empty key and refreshes the login helper again.
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        LoginServerManger.getInstance().updateLoginHelper();
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001"));
            ReaderActivity reader = reader(main);
            readsChapter(reader, 1, "一艘旧船载着少年穿过星河");
            turnTo(reader, 2);
            readsChapter(reader, 2, "码头上停满了要远行的船");
            turnTo(reader, 3);
            readsChapter(reader, 3, "旧船离港的时候");

            turnTo(reader, 4);
            StandIn.await(() -> page(reader).getPageInfoEx() instanceof BuyPageInfoEx
                    && text(reader, com.xx.reader.read.R.id.reader_page_buy_title).length() > 0);
            // The pay page shows the chapter title, the paid-chapter notice, the price of 15 and a
            // visible buy button.
            assertEquals("第四章", text(reader, com.xx.reader.read.R.id.reader_page_buy_title));
            assertEquals("付费章节，请支持作者及正版阅读", text(reader, com.xx.reader.read.R.id.reader_page_anrhor));
            assertEquals(" 15 币", text(reader, com.xx.reader.read.R.id.reader_chapter_price_info));
            View buy = reader.findViewById(com.xx.reader.read.R.id.reader_chapter_purchase_action);
            assertTrue(buy.isShown());
            assertEquals("购买本章", ((TextView) buy).getText().toString());

            buy.performClick();
            // Takes the body stored at the same index as the chaptersSubscribe request, so the
            // StandIn's requests and bodies lists must stay in step; the JSON is checked as text
            // for the book id, chapter list and price.
            String body = s.bodies.get(s.requests.indexOf(s.request("chaptersSubscribe")));
            assertTrue(body, body.contains("\"cbid\":1001") && body.contains("\"ccids\":[4]") && body.contains("\"price\":15"));
            StandIn.await(() -> "余额不足".equals(toast()));
            assertEquals("余额不足", toast());
            // After the refusal the page is still the pay page and no chapter file for book 1001,
            // chapter 4 exists, so nothing was unlocked.
            assertTrue(page(reader).getPageInfoEx() instanceof BuyPageInfoEx);
            assertFalse(BookFileParser.INSTANCE.getChapterFockFile(1001L, 4L).exists());
        } finally {
            LoginServerConfig.setLoginKey("");
            LoginServerConfig.setLoginType(-1);
            LoginServerManger.getInstance().updateLoginHelper();
        }
    }

    @Test
    public void theReaderOpenedAtAChapterOpensThatChapter() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            // Opens chapter 4 directly, without the login settings of the test above, so the pay
            // page shows its sign-in form.
            assertTrue(JumpActivityUtil.openReader(main, "1001", 4, 0, null));
            ReaderActivity reader = reader(main);
            StandIn.await(() -> page(reader) != null && page(reader).getPageInfoEx() instanceof BuyPageInfoEx);
            assertEquals(4L, page(reader).getChapterId());
            // signed out, the pay page asks to sign in
            StandIn.await(() -> text(reader, com.xx.reader.read.R.id.reader_page_buy_title).length() > 0);
            assertEquals("请登录阅读后续内容", text(reader, com.xx.reader.read.R.id.reader_page_anrhor));
            View login = reader.findViewById(com.xx.reader.read.R.id.reader_page_buy_login);
            assertTrue(login.isShown());
            assertEquals("立即登录", ((TextView) login).getText().toString());
            // The sign-in button must be visible, labelled and drawn with a background.
            assertTrue(login.getBackground() != null);
        }
    }

    /** A point of the chapter page on screen is located on it, as the read-aloud underline asks. */
    @Test
    public void aPointOfTheShownChapterPageIsLocatedOnIt() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001"));
            ReaderActivity reader = reader(main);
            readsChapter(reader, 1, "一艘旧船载着少年穿过星河");
            ReadPageInfo<?> page = page(reader);
            ReadLineInfo line = page.getLines().get(page.getLines().size() / 2);
            QTextPosition position = new QTextPosition();
            position.setRelativeOffset(1, line.getChapterEndLong());
            // The floating controller, asked about book 1001, must place that position on the page
            // now shown.
            assertEquals(IPageUnderLiner.PointLocation.IN_PAGE,
                    model(reader).getBookReader().getFloatingController().getPointLocation("1001", position));
        }
    }
}
