/*
 * Resumes a file download on the network executor. run measures the bytes already in the target
 * file, asks for the rest with a Range header, and decides from the reply whether to append or
 * rewrite the file. receive then streams the body and reports each buffer to the listener. The
 * listener stops the transfer by returning false from onDownloadProgress, and terminate sets a
 * flag that is checked before connecting and after each written buffer.
 */
package com.qq.reader.cservice.download.audio;

import android.os.Bundle;

import com.ixlefen.component.task.ReaderTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the url of a request into a file, going on from the bytes a partial file already holds
 * (a Range request). It reports its status while connecting and receiving, its progress, and ends
 * with onDownloadFinish(0) or onDownloadStop with a STOP_* code. terminate() stops it.
 */
public class SplitDownloadTask extends ReaderTask {

    /**
     * Sent through onStatusChanged in this order: connecting before the request, connected after a
     * usable reply, receiving before the first write, and saved once the body has ended.
     */
    public static final int STATUS_CONNECTING = 10;
    public static final int STATUS_CONNECTED = 11;
    public static final int STATUS_RECEIVING = 12;
    public static final int STATUS_SAVED = 13;

    /** terminate() stopped the download; the partial file stays for a later resume. */
    public static final int STOP_TERMINATED = -1;
    /** The server could not be reached or answered with an error. */
    public static final int STOP_NET_ERROR = -3;
    /** The file could not be written. */
    public static final int STOP_FILE_ERROR = -4;

    private static final int TIMEOUT_MILLIS = 30000;
    private static final int BUFFER_SIZE = 8192;

    private final String filePath;
    private final RequestMsg request;
    private final transient SplitDownloadListener listener;
    /**
     * Volatile so that a terminate call from another thread is seen by the loop in receive.
     */
    private volatile boolean terminated;

    public SplitDownloadTask(String filePath, RequestMsg request, SplitDownloadListener listener) {
        this.filePath = filePath;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public int getTaskExecutorType() {
        return TYPE_NET;
    }

    public void terminate() {
        terminated = true;
    }

    @Override
    public void run() {
        // A task terminated before it runs reports STOP_TERMINATED without touching the network or
        // the file.
        if (terminated) {
            listener.onDownloadStop(STOP_TERMINATED, new Bundle());
            return;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The bytes on disk set where the Range starts; for example, a 1,000-byte partial file
        // asks for bytes=1000-.
        long existing = file.exists() ? file.length() : 0L;
        HttpURLConnection connection = null;
        try {
            listener.onStatusChanged(STATUS_CONNECTING);
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int code = connection.getResponseCode();
            // Only 200 and 206 go on; any other code, such as 416 for a range past the end, stops
            // with STOP_NET_ERROR.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                listener.onDownloadStop(STOP_NET_ERROR, new Bundle());
                return;
            }
            // 206 means the server honoured the range, so the bytes are appended. 200 sends the
            // whole body, so the file is rewritten from zero and the kept bytes no longer count.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            if (!append) {
                existing = 0L;
            }
            // On append, both the copied and the skipped bytes equal the kept length; on a full
            // download, both are 0.
            listener.onCopyProgress(existing, append ? existing : 0L);
            long length = connection.getContentLength();
            // The content length covers only the bytes still to come, so the kept bytes are added:
            // 1,000 kept plus 4,000 sent gives 5,000. An unknown length (-1) gives 0.
            long total = length >= 0 ? existing + length : 0L;
            listener.onStatusChanged(STATUS_CONNECTED);
            receive(connection, file, append, existing, total);
        } catch (IOException e) {
            listener.onDownloadStop(STOP_NET_ERROR, new Bundle());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void receive(HttpURLConnection connection, File file, boolean append, long existing, long total) throws IOException {
        InputStream in = connection.getInputStream();
        OutputStream out;
        try {
            // With append false the stream truncates the file, dropping any partial bytes the
            // server did not resume.
            out = new FileOutputStream(file, append);
        } catch (IOException e) {
            in.close();
            listener.onDownloadStop(STOP_FILE_ERROR, new Bundle());
            return;
        }
        long progress = existing;
        try {
            listener.onStatusChanged(STATUS_RECEIVING);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                try {
                    out.write(buffer, 0, read);
                } catch (IOException e) {
                    listener.onDownloadStop(STOP_FILE_ERROR, new Bundle());
                    return;
                }
                progress += read;
                // Checked after every write, so a stop keeps the bytes written so far and a later
                // run resumes from them.
                if (!listener.onDownloadProgress(new Bundle(), progress, total) || terminated) {
                    listener.onDownloadStop(STOP_TERMINATED, new Bundle());
                    return;
                }
            }
        } finally {
            out.close();
            in.close();
        }
        // Reached only when the stream ended normally, after both streams were closed.
        listener.onStatusChanged(STATUS_SAVED);
        listener.onDownloadFinish(0, new Bundle());
    }
}
