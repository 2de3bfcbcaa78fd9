/*
 * Checks the app's protocol tasks against a local server loaded from src/test/server-data. Each
 * test builds a task, checks its URL, runs it and then reads what the server recorded in requests
 * and bodies, along with the parsed result. The server is created before each test and closed
 * after it, so the recorded lists begin empty each time. The server's refuse and serve calls
 * switch failure modes, which lets the tests cover refused and failed answers and the book info
 * task's retries.
 */
package com.qq.reader.common.readertask.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.qq.reader.appconfig.OldServerUrl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandIn;

/** The app's server requests: a task builds its request, the stand-in answers from the test data, the task parses it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTaskTest {
    private StandIn server;

    @Before
    public void startServer() throws Exception {
        // Answers are taken from files in the test data directory.
        server = new StandIn("src/test/server-data");
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /**
     * Runs the picture permission task for one book and returns the limit passed to its callback.
     * It returns null if the callback never ran.
     */
    private CommentPicPermissionTask.ImageLimit picLimit(String bookId) {
        final CommentPicPermissionTask.ImageLimit[] got = {null};
        CommentPicPermissionTask task = new CommentPicPermissionTask(bookId, limit -> got[0] = limit);
        assertEquals(OldServerUrl.COMMENT_PIC_PERMISSION_URL + "?bid=" + bookId, task.getUrl());
        task.run();
        return got[0];
    }

    @Test
    public void picturePermissionTaskAsksForTheBookAndParsesItsLimits() {
        CommentPicPermissionTask.ImageLimit limit = picLimit("1001");
        // The recorded request is the method plus the URL's path and query, without the host.
        assertEquals("GET " + Uri.parse(OldServerUrl.COMMENT_PIC_PERMISSION_URL).getPath() + "?bid=1001", server.requests.get(0));
        assertEquals(3, limit.condition.fansLimit);
        assertEquals(2, limit.condition.activityLimit);
        assertEquals(1, limit.condition.permission);
        assertEquals(9, limit.condition.picCountLimit);
        assertEquals("1001", limit.book.bookId);
    }

    @Test
    public void aBookWhoseStatusForbidsPicturesKeepsThatStatus() {
        CommentPicPermissionTask.ImageLimit limit = picLimit("1002");
        assertEquals("1002", limit.book.bookId);
        assertEquals(0, limit.book.status);
        // Status comes from each book's own answer: 0 for book 1002 and 1 for book 1001.
        assertEquals(1, picLimit("1001").book.status);
    }

    @Test
    public void failedOrRefusedAnswersGiveNoPictureRights() throws Exception {
        // Book 7's answer refuses, which gives permission 0 and no book id.
        CommentPicPermissionTask.ImageLimit refused = picLimit("7");
        assertEquals(0, refused.condition.permission);
        assertNull(refused.book.bookId);

        // After refuse(), the same query fails and still yields permission 0 and no book id.
        server.refuse();
        CommentPicPermissionTask.ImageLimit failed = picLimit("7");
        assertEquals(0, failed.condition.permission);
        assertNull(failed.book.bookId);

        // serve() restores normal answers, and book 8 must then yield no limit at all, a null.
        server.serve();
        assertNull(picLimit("8"));
    }

    @Test
    public void noteUpdatePostsItsJsonAndHandsOnTheAnswer() throws Exception {
        final String[] got = {null};
        ReaderJSONNetTaskListener listener = new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long len) {
                got[0] = data;
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                got[0] = "error";
            }
        };
        NoteUpdateTask task = new NoteUpdateTask("u-1", "好句", 1, 12, listener);
        assertEquals(OldServerUrl.ParaCommentUrl.updateUrl, task.getUrl());
        task.run();
        assertTrue(server.requests.get(0).startsWith("POST "));
        JSONObject body = new JSONObject(server.bodies.get(0));
        assertEquals("u-1", body.getString("paraCmtId"));
        assertEquals("好句", body.getString("content"));
        assertEquals(1, body.getInt("pub"));
        assertEquals(12, body.getInt("paragraphOffset"));
        // The listener receives the server's answer text unchanged.
        assertEquals("{\"code\":0}", got[0]);

        // a negative offset is left out of the body
        new NoteUpdateTask("u-2", "x", 0, -1, listener).run();
        // A paragraph offset of -1 leaves the paragraphOffset key out of the second request body.
        assertFalse(new JSONObject(server.bodies.get(1)).has("paragraphOffset"));
    }

    @Test
    public void bookStatusQueryAnswersTheServerCode() throws Exception {
        final int[] status = {0};
        QueryBookIntroTask.getBookStatus("42", new QueryBookIntroTask.IQueryBookIntroCallBack() {
            @Override
            public void onResult(int bookStatus) {
                status[0] = bookStatus;
            }

            @Override
            public void onError() {
                status[0] = 99;
            }
        });
        // getBookStatus answers asynchronously, so the test waits until the callback changes the 0
        // it started with.
        StandIn.await(() -> status[0] != 0);
        // The server's code of -2 is passed through as the book status.
        assertEquals(-2, status[0]);
        assertTrue(server.requests.get(0), server.requests.get(0).endsWith("querybookinfo?cbid=42"));
    }

    @Test
    public void failedBookInfoQueryRetriesTwiceThenStops() throws Exception {
        server.refuse();
        final String[] got = {null};
        QueryBookIntroTask task = new QueryBookIntroTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long len) {
                got[0] = data;
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                got[0] = "error";
            }
        }, "42");
        task.run();
        // 40 rounds of 50 ms sleep plus 500 ms of looper time give the scheduled retries room to
        // run.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertEquals("error", got[0]);
        // the first try and two retries, each failing to connect
        assertEquals(3, task.getFailedTimes());
        // The URL is the assertion's message, so a failure shows the URL that was built.
        assertTrue(task.getUrl(), task.getUrl().endsWith("cbid=42"));
    }
}
