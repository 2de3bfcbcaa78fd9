package com.qq.reader.component.download.task;

import android.content.Context;

import com.ixlefen.networking.http.ServerSetting;
import com.qq.reader.component.download.netstatus.ContinueType;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;
import com.qq.reader.component.download.task.state.TaskActionEnum;
import com.qq.reader.component.download.utils.NetWorkUtil4Game;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a NetCommonTask over HTTP into its temp file, continuing a partial file with a Range request when
 * the module allows it, and reports progress (Receive), completion (onDownloadCompleted), failure (Err) or a
 * stop for want of Wi-Fi (Deactivate) to the manager.
 */
public abstract class DownloadWorker extends TaskWorker {
    private static final int BUFFER = 16 * 1024;
    private static final long REPORT_INTERVAL_MS = 500;

    protected final TaskManager taskManager;
    protected final Object lock;
    protected final Context context;
    /** Bytes already in the temp file when the request is made (the Range start). */
    protected long downloadedSize;
    /** The whole file's size as the server reported it, when known. */
    protected long totalSize;

    public DownloadWorker(TaskManager taskManager, Task task, Object lock, Context context) {
        super(taskManager, task);
        this.taskManager = taskManager;
        this.lock = lock;
        this.context = context;
    }

    /** Called when the whole body is in the temp file. */
    protected abstract void onDownloadCompleted(NetCommonTask task);

    /** Called after every attempt, whatever its result. */
    protected void onPostDownload() {
    }

    /** Called before the download starts. */
    protected void onPrepare() {
    }

    /** Whether the worker starts without checking the network the task may continue on. */
    protected boolean canSkipCheck() {
        return false;
    }

    /** Whether the download may start now. */
    protected boolean canStart() {
        return true;
    }

    /** Drops what was downloaded: the next request starts from the first byte. */
    protected void resetDownload() {
        downloadedSize = 0;
    }

    /** Opens the request for the file, from downloadedSize on, and checks the server's answer. */
    protected HttpURLConnection getConnection(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        if (downloadedSize > 0) {
            conn.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
        }
        int code = conn.getResponseCode();
        Task task = getTask();
        if (task instanceof NetCommonTask) {
            ((NetCommonTask) task).setStatusCode(code);
        }
        if (code == HttpURLConnection.HTTP_OK) {
            resetDownload();
        } else if (code != HttpURLConnection.HTTP_PARTIAL) {
            if (task instanceof NetCommonTask) {
                ((NetCommonTask) task).setFailHttpCode(code);
            }
            conn.disconnect();
            throw new IOException("HTTP Response Code: " + code);
        }
        return conn;
    }

    /** Whether a partial temp file may be continued. */
    protected boolean isResumable() {
        return false;
    }

    @Override
    public void run() {
        Task t = getTask();
        try {
            if (!(t instanceof NetCommonTask)) {
                manager.performAction(t, TaskActionEnum.Err);
                return;
            }
            NetCommonTask task = (NetCommonTask) t;
            if (!canSkipCheck() && QRDownloadPluginManager.getInstance().getNetStatusManager().getContinueType(task) == ContinueType.ON_WIFI
                    && !NetWorkUtil4Game.isWifi(context)) {
                manager.performAction(task, TaskActionEnum.Deactivate);
                return;
            }
            onPrepare();
            if (!canStart()) {
                return;
            }
            try {
                if (download(task)) {
                    onDownloadCompleted(task);
                }
            } catch (IOException e) {
                if (!isPaused()) {
                    task.setFailReason(e.getMessage() == null ? e.toString() : e.getMessage());
                    manager.performAction(task, TaskActionEnum.Err);
                }
            } finally {
                onPostDownload();
            }
        } finally {
            manager.onWorkerFinished(t);
        }
    }

    /** True when the file is complete, false when paused. */
    private boolean download(NetCommonTask task) throws IOException {
        File temp = new File(task.getTempFilePath());
        File dir = temp.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long start = isResumable() && temp.exists() ? temp.length() : 0;
        if (start == 0 && temp.exists() && !temp.delete()) {
            throw new IOException("cannot reset " + temp);
        }
        downloadedSize = start;
        HttpURLConnection conn = getConnection(new URL(ServerSetting.rewrite(task.getObjectURI())));
        try {
            start = downloadedSize;
            long length = conn.getContentLength();
            task.setSize(length < 0 ? -1 : start + length);
            task.setCurrentSize(start);
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(temp, "rw");
            try {
                out.setLength(start);
                out.seek(start);
                byte[] buf = new byte[BUFFER];
                long done = start;
                long lastReport = System.currentTimeMillis();
                long lastDone = done;
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (isPaused()) {
                        return false;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    task.setCurrentSize(done);
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= REPORT_INTERVAL_MS) {
                        task.setDownloadSpeed((done - lastDone) / (float) (now - lastReport));
                        lastReport = now;
                        lastDone = done;
                        manager.performAction(task, TaskActionEnum.Receive);
                    }
                }
                if (task.getSize() < 0) {
                    task.setSize(done);
                }
                task.setCurrentSize(done);
                return !isPaused();
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
