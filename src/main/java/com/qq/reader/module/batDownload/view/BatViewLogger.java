package com.qq.reader.module.batDownload.view;

import com.qq.reader.component.logger.Logger;

/**
 * Trace Bat View Log.
 * How to use? Filter logcat with tag "BatViewLogger"
 */
public class BatViewLogger {
    /**
     * @param action bat job, e.g. bat pay.
     * @param detail bat job detail.
     */
    public static void logAction(String action, String detail) {
        // Example line: "action:pay, result:ok". A null argument prints as "null".
        Logger.d("BatViewLogger", "action:" + action + ", result:" + detail,
                true);
    }

    /**
     * @param action bat job, e.g. bat pay.
     * @param detail bat job detail.
     */
    public static void logError(String action, String detail) {
        // Same format as logAction, but at error level.
        Logger.e("BatViewLogger", "action:" + action + ", result:" + detail,
                true);
    }

    /** An info line of a bat view, under the view's own tag. */
    public static void logInfo(String tag, String msg) {
        Logger.i(tag, msg, true);
    }

    /** A debug line of a bat view, under the view's own tag. */
    public static void logDebug(String tag, String msg) {
        Logger.d(tag, msg, true);
    }

    /** A line of the bat download's data, under the caller's tag. */
    public static void log(String tag, String msg) {
        Logger.d(tag, msg, true);
    }
}
