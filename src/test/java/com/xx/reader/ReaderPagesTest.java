package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.qq.reader.activity.MainActivity;
import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderDBTask;
import com.qq.reader.common.qurl.URLCenter;
import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.xx.reader.bookshelf.db.OnlineTagHandle;
import com.xx.reader.bookshelf.model.OnlineTag;
import com.xx.reader.bookstore.detail.BookDetailActivity;
import com.xx.reader.read.config.ReaderConfig;
import com.xx.reader.read.ui.ReaderActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StandIn;

/**
 * The reader's pages: each chapter read to its last paragraph, whose chapter-end row lies on a page above the status
 * line (in a large text size too) and leaves the page its taps, not to the page turned from under it; a reader opened
 * from the detail's 目录 starts with its menu (and the menu's listen button) hidden; a reader sent to the background
 * and recreated, or restored after the system ended it, comes back at its chapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {

    private static ReaderActivity reader(Activity from) throws InterruptedException {
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        StandIn.await(() -> ReadPaidChapterTest.page(reader) != null);
        return reader;
    }

    private static ArrayList<View> find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reading positions outlive a test in the JVM (the tag store is static): forgets the book's, after the saves the
     * readers queued on the one database thread.
     */
    static void forgetProgress(String book) throws InterruptedException {
        boolean[] done = {false};
        ReaderTaskHandler.getInstance().addTask(new ReaderDBTask(() -> {
            OnlineTag tag = OnlineTagHandle.getInstance().getTag(book);
            if (tag != null) {
                OnlineTagHandle.getInstance().deleteTag(tag);
            }
            done[0] = true;
        }));
        StandIn.await(() -> done[0]);
    }

    /** The page's chapter-end row, or null. */
    private static QTextLine chapterEndRow(ReaderActivity reader) {
        Object lines = ReadPaidChapterTest.page(reader).getPage();
        for (int i = 0; lines instanceof QTextPage && i < ((QTextPage) lines).getLineCount(); i++) {
            if (((QTextPage) lines).getLineInfo(i).getTextLine().getLineType() == 1005) {
                return ((QTextPage) lines).getLineInfo(i).getTextLine();
            }
        }
        return null;
    }

    /** Draws frames as the screen does: a turn ends on a drawn frame, and the page turned from lies under the page. */
    private static void drawFrames(ReaderActivity reader) {
        View decor = reader.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            decor.draw(canvas);
        }
    }

    private static boolean votes(ReaderActivity reader) {
        TextView vote = reader.findViewById(com.xx.reader.read.R.id.tv_vote);
        return vote != null && vote.isShown() && reader.findViewById(com.xx.reader.read.R.id.ll_vote).getHeight() > 0
                && "投票(12)".contentEquals(vote.getText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // lines measured in the font's size
    public void book1002ReadsEachChapterToItsLastParagraph() throws Exception {
        forgetProgress("1002");
        // in a large size too, each chapter-end row lies on a page above the status line
        int size = ReaderConfig.INSTANCE.getFontSize();
        ReaderConfig.INSTANCE.setFontSize(24);
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1002"));
            ReaderActivity reader = reader(main);
            ReadPaidChapterTest.readsChapter(reader, 1, "“等我唱完这一路，再回来。”他对自己说。");
            // the chapter's last page: its chapter-end row shows the stand-in's counts, and taps beside its controls reach the page
            ReadPaidChapterTest.turnPagesUntil(reader, () -> chapterEndRow(reader) != null);
            drawFrames(reader);
            StandIn.await(() -> votes(reader));
            assertTrue(votes(reader));
            View page = ReadPaidChapterTest.model(reader).getBookReader().getViewController().getEngineView();
            View bar = reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar);
            ReaderSettingsPanelTest.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
            StandIn.await(bar::isShown);
            assertTrue(bar.isShown());
            ReaderSettingsPanelTest.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
            StandIn.await(() -> !bar.isShown());
            View shelf = reader.findViewById(com.xx.reader.read.R.id.ll_add_to_bookshelf);
            int[] row = new int[2], top = new int[2];
            shelf.getLocationOnScreen(row);
            page.getLocationOnScreen(top);
            ReaderSettingsPanelTest.tap(page, page.getWidth() * 0.9f, row[1] - top[1] + shelf.getHeight() / 2f);
            ReadPaidChapterTest.readsChapter(reader, 2, "说书人找了块石头坐下，拨了两下琴弦，几个孩子便围了过来。");
            ReadPaidChapterTest.turnPagesUntil(reader, () -> chapterEndRow(reader) != null);
            drawFrames(reader);
            QTextLine end = chapterEndRow(reader);
            View status = (View) reader.findViewById(com.xx.reader.read.R.id.xx_reader_footer_time).getParent();
            assertTrue(end.getLineY() + end.getLineHeight() <= status.getTop());
            // a side tap below it turns the page: the page turned from lies under it and takes no taps
            ReaderSettingsPanelTest.tap(page, page.getWidth() * 0.9f, (end.getLineY() + end.getLineHeight() + status.getTop()) / 2);
            ReadPaidChapterTest.readsChapter(reader, 3, "船老大说，这船跑了三十年海，比他的年纪还大。");
        } finally {
            ReaderConfig.INSTANCE.setFontSize(size);
            forgetProgress("1002");
        }
    }

    @Test
    public void aReaderOpenedFromTheDetailsCatalogTurnsPagesByTapsWithItsMenuHidden() throws Exception {
        forgetProgress("1001");
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            // the first reader of the session
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001"));
            reader(main).finish();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            StandIn.await(() -> !find(main.getWindow().getDecorView(), "星河旅人").isEmpty());
            ((View) find(main.getWindow().getDecorView(), "星河旅人").get(0).getParent()).performClick();
            BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            View root = detail.getWindow().getDecorView();
            StandIn.await(() -> !find(root, "星河旅人").isEmpty());
            // the detail's rows lie in its list: scroll to the catalog row
            RecyclerView rows = list(root);
            for (int i = 0; i < rows.getAdapter().getItemCount() && find(root, "完结共40章").isEmpty(); i++) {
                rows.scrollToPosition(i);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            View catalog = find(root, "完结共40章").get(0);
            while (!catalog.hasOnClickListeners()) {
                catalog = (View) catalog.getParent();
            }
            catalog.performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            StandIn.await(() -> !find(sheet, "第二章 码头").isEmpty() && find(sheet, "第二章 码头").get(0).isShown());
            View row = find(sheet, "第二章 码头").get(0);
            while (!(row.getParent() instanceof ListView)) {
                row = (View) row.getParent();
            }
            ListView list = (ListView) row.getParent();
            int at = list.getPositionForView(row);
            list.performItemClick(row, at, list.getItemIdAtPosition(at));

            ReaderActivity reader = reader(detail);
            assertEquals(2L, ReadPaidChapterTest.page(reader).getChapterId());
            assertFalse(reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar).isShown());
            ReadPaidChapterTest.turnPagesUntil(reader, () -> ReadPaidChapterTest.page(reader).getChapterId() == 3);
            assertEquals(3L, ReadPaidChapterTest.page(reader).getChapterId());
            assertFalse(reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar).isShown());
            // the listen and gift buttons belong to the menu: none over the page while reading
            assertFalse(reader.findViewById(com.xx.reader.read.R.id.layout_ting).isShown());

            View page = ReadPaidChapterTest.model(reader).getBookReader().getViewController().getEngineView();
            ReaderSettingsPanelTest.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
            StandIn.await(() -> reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar).isShown());
            assertTrue(reader.findViewById(com.xx.reader.read.R.id.read_page_top_bar).isShown());
            assertTrue(reader.findViewById(com.xx.reader.read.R.id.layout_ting).isShown());
        } finally {
            forgetProgress("1001");
        }
    }

    /**
     * A finger dragged across the page from x to x in ten steps, as the drag flip view reports it to the reader's
     * page-turn settings; whether lifting it there turns the page.
     */
    private static boolean dragTurns(ITurnPageConfiguration turns, int width, int height, float fromX, float toX) {
        PointF down = new PointF(fromX, height * 0.6f);
        turns.onTurnStart(2, down, down);
        float x = fromX;
        for (int i = 1; i <= 10; i++) {
            float next = fromX + (toX - fromX) * i / 10;
            turns.onTurnProgress(2, down, new PointF(next, down.y), x - next, 0, width, height);
            x = next;
        }
        return turns.shouldStartTurn(2, down, new PointF(toX, down.y), width, height);
    }

    @Test
    public void aDragTheOtherWayAfterATurnedPageTurnsBack() throws Exception {
        forgetProgress("1001");
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001"));
            ReaderActivity reader = reader(main);
            ITurnPageConfiguration turns = ReadPaidChapterTest.model(reader).getBookReader().getTurnPageConfiguration();
            View page = ReadPaidChapterTest.model(reader).getBookReader().getViewController().getEngineView();
            int width = page.getWidth();
            // a drag to the left turns to the next page, and the turn ends
            assertTrue(dragTurns(turns, width, page.getHeight(), width * 0.8f, width * 0.2f));
            turns.onTurnFinished();
            // the next drag, to the right, begun left of where the last one ended, turns back
            assertTrue(dragTurns(turns, width, page.getHeight(), width * 0.1f, width * 0.7f));
        } finally {
            forgetProgress("1001");
        }
    }

    @Test
    public void aReaderSentToTheBackgroundAndRecreatedComesBackAtItsPlace() throws Exception {
        try (StandIn s = new StandIn()) {
            forgetProgress("1001");
            Activity main = StartTest.startLauncher();
            assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1001"));
            ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            ReaderActivity reader = controller.get();
            StandIn.await(() -> ReadPaidChapterTest.page(reader) != null);
            ReadPaidChapterTest.turnPagesUntil(reader, () -> ReadPaidChapterTest.page(reader).getChapterId() == 3);
            // the home key, back again, then the system recreates it
            controller.pause().stop().saveInstanceState(new Bundle()).restart().start().resume().recreate();
            ReaderActivity again = controller.get();
            StandIn.await(() -> ReadPaidChapterTest.page(again) != null);
            assertTrue(again != reader);
            assertEquals(3L, ReadPaidChapterTest.page(again).getChapterId());
            // the system ends it in the background: a new reader (and view model) from its saved state
            Bundle saved = new Bundle();
            controller.pause().stop().saveInstanceState(saved);
            ReaderActivity restored = Robolectric.buildActivity(ReaderActivity.class, again.getIntent()).setup(saved).get();
            StandIn.await(() -> ReadPaidChapterTest.page(restored) != null || restored.isFinishing());
            assertFalse(restored.isFinishing());
            assertEquals(3L, ReadPaidChapterTest.page(restored).getChapterId());
        } finally {
            forgetProgress("1001");
        }
    }
}
