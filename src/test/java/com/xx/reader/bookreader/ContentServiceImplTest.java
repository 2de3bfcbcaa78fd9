/*
 * Checks two ContentServiceImpl features. The first is the chapter purchase call, run against a
 * StandIn server that answers from the src/test/server-data directory. The second is the chapter
 * check that compares stored and fresh chapter md5 values. Purchases go through buy(), which waits
 * on an Answer callback that records each outcome as one string. The server's recorded request
 * lines and bodies then show what the app sent. The purchase test runs three cases in order on one
 * server: success, a refusal code, and a refused connection.
 */
package com.xx.reader.bookreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xx.reader.api.bean.ChapterInfo;
import com.xx.reader.api.listener.IChapterPurchaseCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContentServiceImplTest {

    /** Records what the purchase answer reports, as the pay page's callback gets it. */
    private static final class Answer implements IChapterPurchaseCallback {
        /**
         * The callback can fire on a thread other than the test's, while the test polls this list
         * through StandIn.await, so a concurrent list is used.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        public void onFail(int errorCode, String message, int status) {
            // Builds strings such as "fail 1007 price changed 12": the error code, the message and
            // the status, separated by spaces.
            got.add("fail " + errorCode + " " + message + " " + status);
        }

        @Override
        public void onSuccess(List<Long> chapterList) {
            got.add("ok " + chapterList);
        }
    }

    /**
     * Buys chapters 7 and 8 of the given book and returns as soon as the callback has recorded its
     * first answer.
     */
    private static Answer buy(long bookId) throws Exception {
        Answer callback = new Answer();
        ContentServiceImpl.INSTANCE.buyChapters(bookId, java.util.Arrays.asList(7L, 8L), 10, null, 1, callback);
        StandIn.await(() -> !callback.got.isEmpty());
        return callback;
    }

    @Test
    public void chapterPurchaseAnswerReportsBoughtChaptersTheServersRefusalOrAConnectionError() throws Exception {
        try (StandIn server = new StandIn("src/test/server-data")) {
            // code 0 (the test data's answer for book 5; the app's data answers every purchase unpaid): the chapters are bought and the book's chapter list is fetched again (fresh bought state)
            assertEquals("[ok [7, 8]]", buy(5L).got.toString());
            // Request entries begin with the HTTP method, so this checks that the first call was a
            // POST to the subscribe path.
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST") && server.requests.get(0).contains("chaptersSubscribe"));
            // The JSON body must carry the chapter ids as the ccids array and the book id as cbid.
            assertTrue(server.bodies.get(0), server.bodies.get(0).contains("\"ccids\":[7,8]") && server.bodies.get(0).contains("\"cbid\":5"));
            // The chapter list is fetched again after the success answer, so the test polls for
            // that request before asserting on it.
            StandIn.await(() -> server.requests.stream().anyMatch(r -> r.contains("chapterList?cbid=5")));
            assertTrue(server.requests.toString(), server.requests.stream().anyMatch(r -> r.contains("chapterList?cbid=5")));
            // Clearing the log makes the count below cover only the book 6 purchase.
            server.requests.clear();
            // another code (book 6): unpaid stays unpaid, the code, message and the answer's data (changed price) go to the page
            assertEquals("[fail 1007 price changed 12]", buy(6L).got.toString());
            // The pause gives any chapter list refetch time to arrive, so a count of 1 shows that
            // a refused purchase sends only the purchase request.
            Thread.sleep(300);
            assertEquals(server.requests.toString(), 1, server.requests.size());
            // connection error: the network error code
            server.refuse();
            Answer error = buy(5L);
            assertEquals(1, error.got.size());
            assertTrue(error.got.get(0), error.got.get(0).startsWith("fail " + IChapterPurchaseCallback.ErrorCode.networkErrorCode + " "));
        }
    }

    /**
     * Builds a ChapterInfo in which only the chapter id and the md5 are set.
     */
    private static ChapterInfo chapter(long ccid, String md5) {
        ChapterInfo info = new ChapterInfo();
        info.setCcid(ccid);
        info.setMd5(md5);
        return info;
    }

    @Test
    public void aChangedChapterLosesEveryStoredCopySoNoStaleTextIsReadLater() throws Exception {
        java.io.File qct = BookFileParser.INSTANCE.getChapterQctFile(7001L, 1L);
        java.io.File source = BookFileParser.INSTANCE.getChapterSourceFile(7001L, 1L);
        qct.getParentFile().mkdirs();
        source.getParentFile().mkdirs();
        // One-byte files make both copies exist before the check, so the assertions below show
        // that the check deleted them.
        java.nio.file.Files.write(qct.toPath(), new byte[]{1});
        java.nio.file.Files.write(source.toPath(), new byte[]{1});

        // Chapter 1 has md5 "old" in the first list and "new" in the second, so it is reported as
        // invalid and its qct and source files are removed.
        List<Long> invalid = ContentServiceImpl.INSTANCE.checkChapterValidation(7001L,
                java.util.Collections.singletonList(chapter(1L, "old")),
                java.util.Collections.singletonList(chapter(1L, "new")));

        assertEquals(java.util.Collections.singletonList(1L), invalid);
        assertFalse(qct.exists());
        assertFalse(source.exists());
    }
}
