/*
 * Static logging facade for this package. Nothing is written until setEnabled(true) is called, and
 * each tag gets a "WN_" prefix. Messages go to the ILog set through setLogger or, when none is
 * set, to android.util.Log at the matching level.
 */
package com.xx.reader.worldnews;

import android.util.Log;

class Logger {
    /**
     * False by default as a static boolean, so every call is dropped until logging is enabled.
     */
    private static boolean enabled;
    /**
     * Read on every call, so setLogger(null) switches output back to android.util.Log.
     */
    private static ILog logger;

    public static void debug(String tag, String message) {
        if (enabled) {
            String c = "WN_" + tag;
            if (logger != null) {
                logger.debug(c, message);
            } else {
                Log.d(c, message);
            }
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            String c = "WN_" + tag;
            if (logger != null) {
                logger.error(c, message);
            } else {
                Log.e(c, message);
            }
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            String c = "WN_" + tag;
            if (logger != null) {
                logger.info(c, message);
            } else {
                Log.i(c, message);
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void setLogger(ILog logger) {
        Logger.logger = logger;
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            String c = "WN_" + tag;
            if (logger != null) {
                logger.warn(c, message);
            } else {
                Log.w(c, message);
            }
        }
    }
}
