package com.qq.reader.component.download.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.qq.reader.component.download.common.task.CommonDownloadTask;
import com.qq.reader.component.download.common.task.IDownloadListener;
import com.qq.reader.component.download.common.task.IDownloadTask;
import com.qq.reader.component.download.task.Task;
import com.qq.reader.component.download.task.state.TaskStateEnum;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Downloads: a file fetched to its path, and the download records kept in their database. */
@RunWith(RobolectricTestRunner.class)
public class SimpleDownloaderTest {

    @Test
    public void downloadFetchesTheFileToItsPath() throws Exception {
        final byte[] body = "chapter bytes".getBytes(StandardCharsets.UTF_8);
        // Port 0 asks the system for any free port, and the actual port is read back with
        // getAddress().getPort() when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.txt", exchange -> {
            // Headers, with the exact body length, must be sent before the body is written to the
            // response stream.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File target = new File(app.getFilesDir(), "dl/f.txt");
            // Creates the dl subdirectory first so the download has an existing parent directory
            // to write into.
            target.getParentFile().mkdirs();
            // One-element arrays let the anonymous listener, which can capture only effectively
            // final locals, hand back the size or the failure message; -1 and null mean no
            // callback has fired yet.
            final long[] finished = {-1};
            final String[] failed = {null};
            IDownloadTask task = SimpleDownloader.getDownloader(app).download(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/f.txt", target.getPath(), false,
                    new SimpleDownloadListener() {
                        @Override
                        public boolean onFinished(IDownloadTask t, long size) {
                            finished[0] = size;
                            return true;
                        }

                        @Override
                        public boolean onFailed(IDownloadTask t, String msg) {
                            failed[0] = msg;
                            return true;
                        }
                    });
            task.start();
            // Polls for up to 100 rounds of 100 ms, about ten seconds, and stops early once either
            // callback has fired.
            for (int i = 0; i < 100 && finished[0] < 0 && failed[0] == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            // Checking failed first makes a failure report its message instead of only a missing
            // file.
            assertEquals(null, failed[0]);
            assertTrue(target.exists());
            assertEquals("chapter bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadWithoutAListenerFetchesTheFile() throws Exception {
        final byte[] body = "chapter bytes".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/g.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File target = new File(app.getFilesDir(), "dl/g.txt");
            target.getParentFile().mkdirs();
            // With a null listener, completion can be seen only through the task's state.
            IDownloadTask task = SimpleDownloader.getDownloader(app).download(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/g.txt", target.getPath(), false, null);
            try {
                task.start();
                // The cast to Task is what exposes getState, and it holds only if download returns
                // a Task.
                Task t = (Task) task;
                for (int i = 0; i < 100 && t.getState() != TaskStateEnum.Finished; i++) {
                    Thread.sleep(100);
                    ShadowLooper.idleMainLooper();
                }
                assertEquals(TaskStateEnum.Finished, t.getState());
                assertEquals("chapter bytes", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
            } finally {
                // The download leaves a record in the shared download database; deleting it keeps
                // that record out of other cases that count getAllTasks.
                CommonDownloadDbHelper.getInstance(app).deleteTask((CommonDownloadTask) task);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void downloadRecordsAreStoredUpdatedAndDeleted() {
        CommonDownloadDbHelper db = CommonDownloadDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Starts as a Paused record with 250 of 1000 bytes done, at 25 percent.
        CommonDownloadTask task = new CommonDownloadTask("/sdcard/a.epub", "http://h.example/a.epub", null);
        task.setSize(1000);
        task.setCurrentSize(250);
        task.setProgress(25);
        task.setState(TaskStateEnum.Paused);
        db.saveTask(task);
        task.setCurrentSize(500);
        task.setProgress(50);
        task.setState(TaskStateEnum.Started);
        // Saving the same task again with new progress has to update its row rather than add one,
        // as the count of 2 below shows.
        db.saveTask(task);
        // A second, distinct task, so the delete below can be seen removing only the first.
        db.saveTask(new CommonDownloadTask("/sdcard/b.epub", "http://h.example/b.epub", null));

        List<Task> rows = db.getAllTasks();
        assertEquals(2, rows.size());
        // Index 0 is expected to be the first-saved task, and the id check confirms it.
        CommonDownloadTask back = (CommonDownloadTask) rows.get(0);
        assertEquals(task.getId(), back.getId());
        assertEquals("/sdcard/a.epub", back.getFilePath());
        assertEquals("http://h.example/a.epub", back.getObjectURI());
        assertEquals(1000, back.getSize());
        assertEquals(500, back.getCurrentSize());
        assertEquals(50, back.getProgress());
        assertEquals(TaskStateEnum.Started, back.getState());

        // Deleting by the task leaves only b's record.
        db.deleteTask(task);
        rows = db.getAllTasks();
        assertEquals(1, rows.size());
        assertEquals("http://h.example/b.epub", rows.get(0).getObjectURI());
    }
}
