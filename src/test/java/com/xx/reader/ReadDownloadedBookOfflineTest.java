/*
 * Signs in before each test and out after it, then goes through the book store: the recommend
 * tab's book opens its detail, the catalog row opens a sheet, and its batch download takes
 * chapters 1-20, waiting for chapter 20's file on disk. After the server's refuse call, the reader
 * is opened for book 1002 and must show its title, its 40-chapter list and chapter 1's text.
 * openReader waits on the ReaderViewModel's loaded flag. shown returns the first visible view
 * containing a text.
 */
package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.activity.MainActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.xx.reader.bookstore.detail.BookDetailActivity;
import com.xx.reader.bookreader.BookFileParser;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandIn;

/** Book 1002's chapters 1-20 downloaded through its detail's 目录 → 批量购买: with the server stopped it opens and reads. */
@RunWith(RobolectricTestRunner.class)
public class ReadDownloadedBookOfflineTest {

    /**
     * Sets the login type and key and rebuilds the login helper so the store treats the user as
     * signed in; signOut undoes all three for later tests.
     */
    @Before
    public void signIn() {
        LoginServerConfig.setLoginType(52);
        LoginServerConfig.setLoginKey("key");
        LoginServerManger.getInstance().updateLoginHelper();
    }

    @After
    public void signOut() {
        LoginServerConfig.setLoginKey("");
        LoginServerConfig.setLoginType(-1);
        LoginServerManger.getInstance().updateLoginHelper();
    }

    /**
     * Opens book 1002 by its reader URL and builds ReaderActivity from the launcher's started
     * intent. The controller is returned only after the book has loaded.
     */
    private static ActivityController<ReaderActivity> openReader(Activity main) throws Exception {
        assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1002"));
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        StandIn.await(() -> Boolean.TRUE.equals(ReadPaidChapterTest.model(reader.get()).getBookLoaded().getValue()));
        return reader;
    }

    /**
     * Returns the first view whose text contains the given text and that is shown, or null; hidden
     * views with the same text are passed over.
     */
    private static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().filter(View::isShown).findFirst().orElse(null);
    }

    /**
     * The qualifiers fix a 360 by 760 dp xhdpi screen, against which the sheet buttons' on-screen
     * positions are checked.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void aBatchDownloadedBookReadsItsDownloadedChaptersWithTheServerStopped() throws Exception {
        try (StandIn s = new StandIn()) {
            MainActivity main = (MainActivity) StartTest.startLauncher();
            main.goOtherTabWithOutUser("bookweb_recommend_tab");
            // Waits for the book title to show, then taps its parent, as the text view itself need
            // not take the tap.
            StandIn.await(() -> shown(main.getWindow().getDecorView(), "山海长歌") != null);
            ((View) shown(main.getWindow().getDecorView(), "山海长歌").getParent()).performClick();
            BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // the user scrolls the detail down to its 目录 row
            StandIn.await(() -> {
                RecyclerView list = detail.findViewById(R.id.book_detail_list_layout);
                // Each check scrolls the list by half its height, until the catalog row has been
                // bound and can be found.
                list.scrollBy(0, list.getHeight() / 2);
                return detail.findViewById(R.id.book_detail_dir_container) != null;
            });

            // 目录 → 批量购买 (on the tall screen as the sheet opens): the batch sheet with chapters 1-20 (free) picked;
            // its button, on screen, downloads them
            detail.findViewById(R.id.book_detail_dir_container).performClick();
            StandIn.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvBatchDownload) != null);
            // The back and close icons must not be a plain GradientDrawable; getCurrent resolves a
            // state list to the drawable in use.
            for (int id : new int[] {R.id.profile_header_left_back, R.id.close_dir1}) {
                assertFalse(((android.widget.ImageView) ShadowDialog.getLatestDialog().findViewById(id)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            }
            View batch = ShadowDialog.getLatestDialog().findViewById(R.id.tvBatchDownload);
            int[] at = new int[2];
            // getLocationInWindow gives y 0 until the sheet has been laid out, so the wait ends
            // once the button has a position.
            StandIn.await(() -> { batch.getLocationInWindow(at); return at[1] > 0; });
            // The button's bottom edge must fit within the root view's height, so it is fully on
            // screen.
            assertTrue(batch.isShown() && at[1] + batch.getHeight() <= batch.getRootView().getHeight());
            batch.performClick();
            StandIn.await(() -> detail.getSupportFragmentManager().findFragmentByTag("ChapterDownloadPurchaseFragment") != null);
            View sheet = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("ChapterDownloadPurchaseFragment"))
                    .requireDialog().getWindow().getDecorView();
            StandIn.await(() -> shown(sheet, "第1章-第20章") != null);
            assertFalse(((android.widget.ImageView) sheet.findViewById(R.id.chapter_download_close)).getDrawable().getCurrent() instanceof android.graphics.drawable.GradientDrawable);
            // Picking the 1-20 range sets the chapters the button acts on.
            shown(sheet, "第1章-第20章").performClick();
            TextView buy = sheet.findViewById(R.id.chapter_download_buy_action);
            // Waits until the button is enabled and reads 下载, the state in which it downloads.
            StandIn.await(() -> buy.isEnabled() && "下载".contentEquals(buy.getText()));
            buy.getLocationInWindow(at);
            assertTrue(buy.isShown() && at[1] + buy.getHeight() <= sheet.getHeight());
            buy.performClick();
            // The wait ends when the file of chapter 20, the end of the range, exists.
            File last = BookFileParser.INSTANCE.getChapterFockFile(1002L, 20L);
            StandIn.await(last::exists);
            assertTrue(last.exists());

            // From here the server refuses, so the reader has to load from what was stored.
            s.refuse();
            ReaderActivity reader = openReader(main).get();
            ReaderViewModel model = ReadPaidChapterTest.model(reader);
            assertEquals("山海长歌", model.getBookInfo().getValue().getTitle());
            // All 40 chapters are listed although only 1-20 were downloaded, so the chapter list
            // is also read from what was stored.
            assertEquals(40, model.getChapterInfoList().size());
            StandIn.await(() -> ReadPaidChapterTest.chapterText(reader, 1).contains("说书人已经背着琴走到了山口"));
            assertTrue(ReadPaidChapterTest.chapterText(reader, 1).contains("说书人已经背着琴走到了山口"));
        }
    }
}
