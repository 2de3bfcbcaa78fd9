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
}
