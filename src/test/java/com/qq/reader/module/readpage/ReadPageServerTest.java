/*
 * Runs two server round trips of the older reader against a StandIn server opened in
 * try-with-resources; the server records each request, and the tests poll with StandIn.await. The
 * welfare test calls MonthTicketHelper.refreshWelfare for three books and logs each listener
 * callback as a string, so one assertion checks both which callbacks fired and their order. The
 * note test calls syncNotes on the NoteSyncManager singleton and waits for its finish callback. It
 * then reads the notes handed to the listener and the ones NoteCenter holds for the book.
 */
package com.qq.reader.module.readpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.readpage.business.endpage.data.welfare.MonthTicketHelper;
import com.qq.reader.module.readpage.business.endpage.data.welfare.WelfareRefreshInfo;
import com.qq.reader.module.readpage.business.endpage.data.welfare.WelfareRefreshListener;
import com.qq.reader.module.readpage.business.note.NoteCenter;
import com.qq.reader.module.readpage.business.note.NoteSyncManager;
import com.qq.reader.readengine.model.NoteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.StandIn;

/**
 * The older reader's server calls: a welfare refresh reopens the book only once the server lists the chapter as
 * held; a note sync takes the server's notes into the note center.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadPageServerTest {

    /**
     * Builds a refresh request for one chapter: the same chapter id goes on the online tag as its
     * current chapter and on the chapter tag, while the tag's other constructor arguments are
     * blank and zero.
     */
    private static WelfareRefreshInfo info(String bookId, int chapterId) {
        OnlineTag tag = new OnlineTag(bookId, "", 0L);
        tag.setCurChapterId(chapterId);
        OnlineChapter chapter = new OnlineChapter();
        chapter.setChapterId(chapterId);
        WelfareRefreshInfo info = new WelfareRefreshInfo();
        info.setOnlineTag(tag);
        info.setChapterTag(chapter);
        return info;
    }

    @Test
    public void welfareRefreshReopensOnlyAHeldChapter() throws Exception {
        // Callbacks are logged as names, and the toast also carries its content, so comparing the
        // list's toString checks both order and payload.
        final List<String> calls = new ArrayList<>();
        MonthTicketHelper helper = new MonthTicketHelper(new WelfareRefreshListener() {
            @Override
            public void allSubRefresh(WelfareRefreshInfo welfareRefreshInfo) {
                calls.add("all");
            }

            @Override
            public void monthTicketRefresh(WelfareRefreshInfo welfareRefreshInfo) {
                calls.add("month");
            }

            @Override
            public void showBackToast(String content) {
                calls.add("toast " + content);
            }
        });
        try (StandIn server = new StandIn()) {
            // the data holds chapter 3 of book 321 alone, of book 322 with others, and not of book 323
            helper.refreshWelfare(info("321", 3));
            // Waits for two entries because the held-alone case brings a month-ticket refresh and
            // then a toast whose content is "ok".
            StandIn.await(() -> calls.size() >= 2);
            assertEquals("[month, toast ok]", calls.toString());

            calls.clear();
            // Book 322 brings a single full refresh through allSubRefresh, with no toast.
            helper.refreshWelfare(info("322", 3));
            StandIn.await(() -> calls.size() >= 1);
            assertEquals("[all]", calls.toString());

            calls.clear();
            helper.refreshWelfare(info("323", 3));
            // No callback comes for book 323, so there is nothing to wait on. The test waits for
            // the third request to reach the server, then lets await evaluate its condition 21
            // times before checking that the list is still empty.
            StandIn.await(() -> server.requests.size() >= 3);
            final int[] turns = {0};
            StandIn.await(() -> ++turns[0] > 20);
            assertTrue(calls.isEmpty());
        }
    }

    @Test
    public void noteSyncTakesTheServersNotes() throws Exception {
        final List<NoteData> synced = new ArrayList<>();
        final boolean[] finished = {false};
        try (StandIn server = new StandIn()) {
            // Book 555 is synced; the request the server records must carry bid=555.
            NoteSyncManager.getInstance().syncNotes(555L, null, new NoteSyncManager.NoteSyncListener() {
                @Override
                public void onNotesSynced(List<NoteData> modify) {
                    synced.addAll(modify);
                }

                @Override
                public void onSyncFinished() {
                    finished[0] = true;
                }
            });
            // onSyncFinished is the only place the flag is set, so this waits for the whole sync,
            // not just the delivery of notes.
            StandIn.await(() -> finished[0]);
            assertTrue(server.requests.get(0).contains("bid=555"));
        }
        // Checked after the server closes: the one synced note carries paragraph comment id 77,
        // start chapter 2 and its text.
        assertEquals(1, synced.size());
        assertEquals(77L, synced.get(0).getParaCommentId());
        assertEquals(2, synced.get(0).getStartChapter());
        assertEquals("a line", synced.get(0).getContent());
        // The sync also leaves exactly one note for book 555 in the NoteCenter singleton.
        assertEquals(1, NoteCenter.getInstance().getNotes(555L).size());
    }
}
