package com.qq.reader.component.download.custom;

import com.qq.reader.component.download.sdk.QRDownloadPluginManager;

/**
 * Writes through the app's ILog when one is set, else to the platform log.
 */
public final class LogImpl {
    private static final String TAG = "QRDownload";

    private LogImpl() {
    }

    public static void log(String where, String message) {
        ILog log = QRDownloadPluginManager.getLog();
        if (log != null) {
            log.debug(TAG, where + " " + message);
        } else {
            android.util.Log.d(TAG, where + " " + message);
        }
    }
}
