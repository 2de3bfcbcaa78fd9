package com.qq.reader.module.bookstore.qnative.util;

import com.qq.reader.component.logger.Logger;

public class BookStackLogger {

    /**
     * Logs under the tag "BookStackLogger" as "action:..., result:...".
     */
    public static void logDebug(String action, String result) {
        Logger.d("BookStackLogger", "action:" + action + ", result:" + result, true);
    }

    public static void logError(String action, String result) {
        Logger.e("BookStackLogger", "action:" + action + ", result:" + result, true);
    }

    /** Logs under the caller's tag, at info level. */
    public static void info(String tag, String msg) {
        Logger.i(tag, msg);
    }

    /** Logs under the caller's tag, at error level. */
    public static void error(String tag, String msg) {
        Logger.e(tag, msg);
    }

}
