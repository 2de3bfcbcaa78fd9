/*
 * Each test signs in through the login settings before it runs and resets them afterwards. It
 * opens the screen with open, which builds the tag at chapter 1 and returns once the balance text
 * is filled. It runs inside a StandIn block whose recorded requests and bodies the assertions
 * read. The paid test checks the grid, the prices and the charge path. The free test checks the
 * download body and the result code, then checks that the reader can open a downloaded chapter.
 */
package com.qq.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.batDownload.model.BatDownloadChapterItem;
import com.xx.reader.R;
import com.xx.reader.bookreader.BookFileParser;
import com.xx.reader.bookreader.ContentServiceImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandIn;

/**
 * The batch download screen as the older reader opens it (the book's tag and id): it loads the
 * book's chapters and the user's balance from the server and offers the chapters from the tag's
 * chapter on that are not bought; a paid choice the balance can't cover goes to the charge screen
 * and downloads nothing, a free one buys nothing, downloads the chapters where the reader reads them
 * and closes the panel as done.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterBatDownloadActivityTest {

    @Before
    public void signIn() {
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        // Called after both the type and the key are set, so the manager is updated with the new
        // pair; signOut does the same after clearing them.
        LoginServerManger.getInstance().updateLoginHelper();
    }

    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
    }

    private static ChapterBatDownloadActivity open(String bookId) throws InterruptedException {
        OnlineTag tag = new OnlineTag(bookId, "", 0L);
        // The tag's current chapter is 1, which the start chapter text below reflects.
        tag.setCurChapterId(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterBatDownloadActivity.class);
        intent.putExtra("com.xx.reader.OnlineTag", tag);
        intent.putExtra("KEY_JUMP_PAGEDID", bookId);
        ChapterBatDownloadActivity screen = Robolectric.buildActivity(ChapterBatDownloadActivity.class, intent).setup().get();
        // Returns once the balance text is non-empty, which shows the balance answer has been
        // handled.
        StandIn.await(() -> text(screen, R.id.tv_balance).length() > 0);
        return screen;
    }

    private static String text(ChapterBatDownloadActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void panelShowsTheUnboughtChaptersPricesAndBalanceAndAPaidChoiceGoesToTheChargeScreen() throws Exception {
        try (StandIn s = new StandIn()) {
            ChapterBatDownloadActivity screen = open("1001");
            // Both the chapter list and the balance are fetched for the book id carried in the
            // tag.
            assertNotNull(s.request("/book/chapter/v2/chapterList?cbid=1001"));
            assertNotNull(s.request("/user/balance?bid=1001"));

            // chapter 5 is bought: 39 chapters are left, the first ten (three free) cost 7 x 15
            GridView grid = screen.findViewById(R.id.gv_buy_chapter);
            // Three choices are offered. The first is the next ten chapters and the third is every
            // remaining one.
            assertEquals(3, grid.getAdapter().getCount());
            assertEquals("后10章", ((BatDownloadChapterItem) grid.getAdapter().getItem(0)).getTitle());
            assertEquals("后续39章", ((BatDownloadChapterItem) grid.getAdapter().getItem(2)).getTitle());
            assertEquals("起始章节：第一章 出发", text(screen, R.id.tv_start_pay_chapter));
            // The shown price, 7 × 15 = 105, is that of the first choice before any click.
            assertEquals("105书币", text(screen, R.id.tv_show_price));
            assertEquals("50书币 + 20书券", text(screen, R.id.tv_balance));
            // The balance covers 50 + 20 = 70 of the 105, so 105 − 70 = 35 must be charged.
            assertEquals("充值购买(需充值35书币)", text(screen, R.id.tv_buy_one));

            // all the rest: 36 paid chapters
            grid.performItemClick(grid.getChildAt(2), 2, 2);
            // At the same 15 each, 36 × 15 = 540.
            assertEquals("540书币", text(screen, R.id.tv_show_price));

            screen.findViewById(R.id.tv_buy_one).performClick();
            Intent charge = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.xx.pay.activity.PayLevelActivity", charge.getComponent().getClassName());
            // After the charge screen starts, the buy panel stays visible and the screen stays
            // open.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.batdownload_buyview).getVisibility());
            assertFalse(screen.isFinishing());
            // The failure message lists every recorded request.
            assertTrue(s.requests.toString(), s.requests.stream().noneMatch(r -> r.contains("Subscribe") || r.contains("download")));
        }
    }

    @Test
    public void aFreeChoiceBuysNothingDownloadsTheChaptersWhereTheReaderReadsThemAndClosesThePanelAsDone() throws Exception {
        try (StandIn s = new StandIn()) {
            ChapterBatDownloadActivity screen = open("1002");
            // Book 1002's default choice costs nothing, so the button shows the plain buy text
            // instead of a charge.
            assertEquals("0书币", text(screen, R.id.tv_show_price));
            assertEquals("立即购买", text(screen, R.id.tv_buy_one));

            screen.findViewById(R.id.tv_buy_one).performClick();
            File last = BookFileParser.INSTANCE.getChapterFockFile(1002L, 10L);
            // Chapter 10's file is the last of the range 1 to 10. The wait ends when that file
            // exists and the screen is finishing.
            StandIn.await(() -> screen.isFinishing() && last.exists());
            assertEquals(ChapterBatDownloadActivity.RESULT_BOUGHT, shadowOf(screen).getResultCode());
            assertTrue(s.requests.toString(), s.requests.stream().noneMatch(r -> r.contains("Subscribe")));
            // The download body lists the ten chapter ids as one comma-separated string.
            assertTrue(s.bodies.toString(), s.bodies.stream().anyMatch(b -> b.contains("\"ccids\":\"1,2,3,4,5,6,7,8,9,10\"")));

            // the reader's chapter list refresh keeps the files, and the reader opens a chapter from its file
            ContentServiceImpl.INSTANCE.getChapterListBlocked(1002L, false);
            String path = ContentServiceImpl.INSTANCE.getCouponCode(1002L, 1L);
            byte[] chapter = ContentServiceImpl.INSTANCE.transformContent(1002L, path, Files.readAllBytes(Paths.get(path)));
            assertTrue(new String(chapter, StandardCharsets.UTF_8).startsWith("天还没亮，说书人已经背着琴走到了山口。"));
        }
    }
}
