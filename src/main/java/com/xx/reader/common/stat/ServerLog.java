package com.xx.reader.common.stat;

import com.qq.reader.common.Init;
import com.qq.reader.component.logger.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Log of user actions for the server: each report appends "time,action,page" as a line to the
 * log file (logFilePath), which the uploader sends and which feedback exports include.
 */
public class ServerLog {
    public static final String logFilePath = new File(Init.applicationContext != null
            ? Init.applicationContext.getFilesDir() : new File(System.getProperty("java.io.tmpdir")),
            "serverlog.txt").getAbsolutePath();

    public static synchronized void report(int action, int page) {
        try (FileWriter writer = new FileWriter(logFilePath, true)) {
            writer.write(System.currentTimeMillis() + "," + action + "," + page + "\n");
        } catch (IOException e) {
            Logger.w("ServerLog", "write failed: " + e.getMessage());
        }
    }

    public static void reportAction(int action, int page) {
        report(action, page);
    }

    public static void record(int action, int page) {
        report(action, page);
    }

    public static void log(int action, int page) {
        report(action, page);
    }

    public static void i(int action, int page) {
        report(action, page);
    }

    public static void o(int action, int page) {
        report(action, page);
    }

    public static void a(int action, int page) {
        report(action, page);
    }
}
