package com.qq.reader.common.imageloader.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides some util methods for I/O streams
 *
 */
public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes object and ignores possible IOException
     *
     * @param closeable Object to close
     */
    public static void closeQuietly(Closeable closeable) {
        // A null closeable, or any Exception thrown while closing, is swallowed silently.
        try {
            closeable.close();
        } catch (Exception e) {
        }
    }


    /**
     * Copies stream, fires progress events by listener, can be interrupted by listener.
     *
     * @param is               Input stream
     * @param os               Output stream
     * @param listener         null-ok; Listener of copying progress and controller of
     *                         copying interrupting
     * @param bufferSize       Buffer size for copying, also represents a step for firing progress listener
     *                         callback, i.e. progress event will be fired after every copied <b>bufferSize</b> bytes
     * @return <b>true</b> - if stream copied successfully; <b>false</b> - if
     * copying was interrupted by listener
     * @throws IOException
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener, int bufferSize)
            throws IOException {
        int current = 0;
        // available() gives only the bytes readable without blocking, so it may be smaller than
        // the real total passed to the listener.
        int size = is.available();
        byte[] bytes = new byte[bufferSize];
        if (shouldStopCopy(listener, current, size)) {
            return false;
        }

        int count;
        // The listener is checked after each chunk of up to bufferSize bytes. Neither stream is
        // closed here.
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStopCopy(listener, current, size)) {
                return false;
            }
        }
        // Flushing happens only when the copy runs to the end; a stopped copy returns without
        // flushing.
        os.flush();
        return true;
    }

    private static boolean shouldStopCopy(CopyListener listener, int current, int size) {
        // The listener can stop the copy only before 75% is done, or at any point when size is not
        // positive. With size 1000 and current 800,
        // 800*100/1000 = 80, so copying goes on even when onProgress returns false. The division
        // runs only after onProgress has returned false.
        return listener != null && !listener.onProgress(current, size) &&
                (size <= 0 || current * 100 / size < 75);
    }

    /**
     * Listener and controller for copy process
     *
     */
    public interface CopyListener {
        /**
         * @param current Loaded bytes for moment of call
         * @param total   Total bytes for copying
         * @return <b>true</b> - if copying should be continued; <b>false</b> - if copying should be interrupted
         */
        boolean onProgress(int current, int total);
    }
}
