package com.qq.reader.common.stat.commstat;

import com.qq.reader.common.Init;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's own action log: each reported action (its id and the page type it happened on) is
 * appended, with the time, as one line to a file that ServerLogUpLoader sends to the server and
 * that feedback attaches.
 */
public class ServerLog {
    public static final String logFilePath = new File(
            Init.applicationContext != null ? Init.applicationContext.getFilesDir() : new File(System.getProperty("java.io.tmpdir")),
            "serverlog.txt").getPath();

    private ServerLog() {
    }

    /** Appends "time,actionId,type" to the log file. */
    public static synchronized void report(int actionId, int type) {
        try (FileWriter writer = new FileWriter(logFilePath, true)) {
            writer.write(System.currentTimeMillis() + "," + actionId + "," + type + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The logged lines, or "" when there are none. */
    static synchronized String readAll() {
        File file = new File(logFilePath);
        if (!file.exists()) {
            return "";
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Drops the lines that were sent. */
    static synchronized void clear(int sentLength) {
        String all = readAll();
        try (FileWriter writer = new FileWriter(logFilePath, false)) {
            writer.write(sentLength < all.length() ? all.substring(sentLength) : "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
