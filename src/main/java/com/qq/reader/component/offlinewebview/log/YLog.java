/*
 * Acts as a static logging gate: logError and logInfo do nothing until setLogEnabled(true) is
 * called. Once enabled, they write to the ILogger given to setLogger or, when none is set, to
 * android.util.Log. The flag starts false, so output is off by default.
 */
package com.qq.reader.component.offlinewebview.log;

import android.util.Log;

public class YLog {

    private static boolean logEnabled = false;
    private static ILogger logger ;

    private static boolean isEnabled() {
        return logEnabled;
    }

    public static void logError(String tag, String msg) {
        if (isEnabled()) {
            // Passing null to setLogger returns output to android.util.Log.
            if (logger != null) {
                logger.e(tag, msg);
            } else {
                Log.e(tag, msg);
            }
        }
    }

    public static void logInfo(String tag, String msg) {
        if (isEnabled()) {
            if (logger != null) {
                logger.i(tag, msg);
            } else {
                Log.i(tag, msg);
            }
        }
    }

    public static void setLogEnabled(boolean logEnabled) {
        YLog.logEnabled = logEnabled;
    }

    public static void setLogger(ILogger logger) {
        YLog.logger = logger;
    }
}
