/*
 * Sends each message to logcat and, when toFile is true, also queues a timestamped line in a
 * static buffer shared by all threads. When the buffer reaches 200 lines the logging call flushes
 * it, and flush(true) writes any lines still waiting. Lines go to files/log/reader.log in append
 * mode. Lines already taken from the buffer are not written when the application context is null
 * or the folder can't be made.
 */
package com.qq.reader.component.logger;

import android.content.Context;
import android.util.Log;

import com.xx.reader.base.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * App log: every line goes to logcat; lines marked for the file are kept in memory and appended to
 * files/log/reader.log when flush is called or the buffer grows past its limit.
 */
public class Logger {
    private static final int MAX_BUFFER = 200;
    private static final List<String> sBuffer = new ArrayList<>();
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the sBuffer lock, and it has to
     * stay there.
     */
    private static final SimpleDateFormat sFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static void v(String tag, String msg) { v(tag, msg, false); }
    public static void v(String tag, String msg, boolean toFile) { log(Log.VERBOSE, tag, msg, toFile); }
    public static void d(String tag, String msg) { d(tag, msg, false); }
    public static void d(String tag, String msg, boolean toFile) { log(Log.DEBUG, tag, msg, toFile); }
    public static void i(String tag, String msg) { i(tag, msg, false); }
    public static void i(String tag, String msg, boolean toFile) { log(Log.INFO, tag, msg, toFile); }
    public static void w(String tag, String msg) { w(tag, msg, false); }
    public static void w(String tag, String msg, boolean toFile) { log(Log.WARN, tag, msg, toFile); }
    public static void e(String tag, String msg) { e(tag, msg, false); }
    public static void e(String tag, String msg, boolean toFile) { log(Log.ERROR, tag, msg, toFile); }
    public static void e(String tag, Throwable t) { e(tag, t, false); }
    public static void e(String tag, Throwable t, boolean toFile) { log(Log.ERROR, tag, Log.getStackTraceString(t), toFile); }

    /** "[method] action | detail", the shape the callers read in the file log. */
    public static String formatLogMsg(String method, String action, String detail) {
        // For example ("load", "start", "id=1") gives "[load] start | id=1".
        return "[" + method + "] " + action + " | " + detail;
    }

    public static String getStackTrace() {
        // The new Throwable records the caller's stack, including this method's own frame.
        return Log.getStackTraceString(new Throwable());
    }

    private static void log(int level, String tag, String msg, boolean toFile) {
        String text = msg == null ? "null" : msg;
        // A null tag shows as "Logger" in logcat, but the file line below keeps the raw tag and
        // prints "null".
        Log.println(level, tag == null ? "Logger" : tag, text);
        if (!toFile) {
            return;
        }
        boolean full;
        synchronized (sBuffer) {
            // level is the Log constant's number, so a warning line reads as the timestamp
            // followed by "5/tag: msg".
            sBuffer.add(sFormat.format(new Date()) + " " + level + "/" + tag + ": " + text);
            // Only the full flag is computed under the lock; the file write happens outside it.
            full = sBuffer.size() >= MAX_BUFFER;
        }
        if (full) {
            flush(false);
        }
    }

    /** Appends the buffered lines to the log file; force also writes when the buffer is small. */
    public static void flush(boolean force) {
        List<String> lines;
        synchronized (sBuffer) {
            // Re-checked under the lock, so when two callers race only one takes the batch and the
            // other finds it below the limit or empty.
            if (sBuffer.isEmpty() || (!force && sBuffer.size() < MAX_BUFFER)) {
                return;
            }
            // The copy and clear happen under the lock so the file I/O below runs without it.
            lines = new ArrayList<>(sBuffer);
            sBuffer.clear();
        }
        Context context = BaseApplication.getInstance();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(dir, "reader.log"), true)) {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (Exception e) {
            Log.e("Logger", "flush failed", e);
        }
    }
}
