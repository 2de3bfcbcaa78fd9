package com.xx.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixlefen.reader.login.server.impl.LoginServerConfig;
import com.ixlefen.reader.login.server.impl.LoginServerManger;
import com.qq.reader.activity.ChapterBatDownloadActivity;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.xx.reader.bookreader.BookFileParser;
import com.xx.reader.read.ui.ReaderActivity;
import com.xx.reader.read.ui.ReaderViewModel;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StandIn;

/** Book 1002 opened in the reader and its chapters 1-10 batch downloaded: with the server stopped it opens and reads. */
@RunWith(RobolectricTestRunner.class)
public class ReadDownloadedBookOfflineTest {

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

    private static ActivityController<ReaderActivity> openReader(Activity main) throws Exception {
        assertTrue(URLCenter.excuteURL(main, "uniteqqreader://nativepage/client/readepage?bid=1002"));
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        StandIn.await(() -> Boolean.TRUE.equals(ReadPaidChapterTest.model(reader.get()).getBookLoaded().getValue()));
        return reader;
    }

    @Test
    public void aBatchDownloadedBookReadsItsDownloadedChaptersWithTheServerStopped() throws Exception {
        try (StandIn s = new StandIn()) {
            Activity main = StartTest.startLauncher();
            openReader(main).pause().stop().destroy();

            // the batch download, as the older reader opens it with the book's tag: chapters 1-10, free
            OnlineTag tag = new OnlineTag("1002", "", 0L);
            tag.setCurChapterId(1);
            ChapterBatDownloadActivity screen = Robolectric.buildActivity(ChapterBatDownloadActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChapterBatDownloadActivity.class)
                            .putExtra("com.xx.reader.OnlineTag", tag).putExtra("KEY_JUMP_PAGEDID", "1002")).setup().get();
            StandIn.await(() -> ((TextView) screen.findViewById(R.id.tv_balance)).length() > 0);
            screen.findViewById(R.id.tv_buy_one).performClick();
            File last = BookFileParser.INSTANCE.getChapterFockFile(1002L, 10L);
            StandIn.await(() -> screen.isFinishing() && last.exists());
            // the book's info stays on disk beside its chapters and their list (the reader opens the book from them)
            assertTrue(new File(BookFileParser.INSTANCE.getBookFolder("1002"), "book.meta").exists());

            s.refuse();
            ReaderActivity reader = openReader(main).get();
            ReaderViewModel model = ReadPaidChapterTest.model(reader);
            assertEquals("山海长歌", model.getBookInfo().getValue().getTitle());
            assertEquals(40, model.getChapterInfoList().size());
            StandIn.await(() -> ReadPaidChapterTest.chapterText(reader, 1).contains("说书人已经背着琴走到了山口"));
            assertTrue(ReadPaidChapterTest.chapterText(reader, 1).contains("说书人已经背着琴走到了山口"));
        }
    }
}
