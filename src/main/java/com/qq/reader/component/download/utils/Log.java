/*
 * Sends debug and error messages to the ILog that QRDownloadPluginManager returns, or to
 * android.util.Log when it returns none.
 */
package com.qq.reader.component.download.utils;

import com.qq.reader.component.download.custom.ILog;
import com.qq.reader.component.download.sdk.QRDownloadPluginManager;

/**
 * Log of the download component: through the app's ILog when one is set.
 */
public final class Log {
    private Log() {
    }

    public static void d(String tag, String message) {
        // The log is looked up on each call, so a log set later takes effect at once.
        ILog log = QRDownloadPluginManager.getLog();
        if (log != null) {
            log.debug(tag, message);
        } else {
            android.util.Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        ILog log = QRDownloadPluginManager.getLog();
        if (log != null) {
            log.error(tag, message);
        } else {
            android.util.Log.e(tag, message);
        }
    }
}
