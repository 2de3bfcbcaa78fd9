package com.qq.reader.common.readertask.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.qq.reader.appconfig.OldServerUrl;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's server requests: a task builds its request, a local server answers, the task parses it. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTaskTest {
    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final List<String> bodies = new ArrayList<>();
    private String answer = "{}";
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream body = exchange.getRequestBody()) {
                body.transferTo(in);
            }
            bodies.add(in.toString("UTF-8"));
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The task's own URL, sent to the local server instead of the app's host. */
    private void toLocal(ReaderProtocolTask task) {
        Uri uri = Uri.parse(task.getUrl());
        String query = uri.getQuery() == null ? "" : "?" + uri.getQuery();
        task.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + uri.getPath() + query);
    }

    private CommentPicPermissionTask.ImageLimit[] picLimit(String bookId) {
        final CommentPicPermissionTask.ImageLimit[] got = {null};
        CommentPicPermissionTask task = new CommentPicPermissionTask(bookId, limit -> got[0] = limit);
        assertEquals(OldServerUrl.COMMENT_PIC_PERMISSION_URL + "?bid=" + bookId, task.getUrl());
        toLocal(task);
        task.run();
        return got;
    }

    @Test
    public void picturePermissionTaskAsksForTheBookAndParsesItsLimits() {
        answer = "{\"code\":0,\"limit\":{\"condition\":{\"fansLimit\":3,\"activityLimit\":2,\"permission\":1,"
                + "\"picCountLimit\":9},\"book\":{\"bid\":\"1001\",\"status\":1}}}";
        CommentPicPermissionTask.ImageLimit limit = picLimit("1001")[0];
        assertTrue(requests.get(0), requests.get(0).startsWith("GET ") && requests.get(0).endsWith("?bid=1001"));
        assertEquals(3, limit.condition.fansLimit);
        assertEquals(2, limit.condition.activityLimit);
        assertEquals(1, limit.condition.permission);
        assertEquals(9, limit.condition.picCountLimit);
        assertEquals("1001", limit.book.bookId);
    }

    @Test
    public void failedOrRefusedAnswersGiveNoPictureRights() {
        answer = "{\"code\":-1,\"limit\":{\"condition\":{\"permission\":1},\"book\":{\"bid\":\"7\"}}}";
        CommentPicPermissionTask.ImageLimit refused = picLimit("7")[0];
        assertEquals(0, refused.condition.permission);
        assertNull(refused.book.bookId);

        status = 500;
        CommentPicPermissionTask.ImageLimit failed = picLimit("7")[0];
        assertEquals(0, failed.condition.permission);
        assertNull(failed.book.bookId);

        status = 200;
        answer = "not json";
        assertNull(picLimit("7")[0]);
    }

    @Test
    public void noteUpdatePostsItsJsonAndHandsOnTheAnswer() throws Exception {
        answer = "{\"code\":0}";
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
        toLocal(task);
        task.run();
        assertTrue(requests.get(0).startsWith("POST "));
        JSONObject body = new JSONObject(bodies.get(0));
        assertEquals("u-1", body.getString("paraCmtId"));
        assertEquals("好句", body.getString("content"));
        assertEquals(1, body.getInt("pub"));
        assertEquals(12, body.getInt("paragraphOffset"));
        assertEquals("{\"code\":0}", got[0]);

        // a negative offset is left out of the body
        NoteUpdateTask noOffset = new NoteUpdateTask("u-2", "x", 0, -1, listener);
        toLocal(noOffset);
        noOffset.run();
        assertFalse(new JSONObject(bodies.get(1)).has("paragraphOffset"));
    }
}
