package com.ixlefen.networking.http;

import android.util.Log;

/**
 * Log of the networking layer: messages below the set level are dropped; the others go to the
 * set logger, or to android.util.Log when none is set.
 */
public class HttpLog {

    public interface ILog {
        void log(int level, String tag, String msg);
    }

    private static int logLevel = Log.WARN;
    private static ILog logger;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogger(ILog log) {
        logger = log;
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        if (level < logLevel) {
            return;
        }
        ILog l = logger;
        if (l != null) {
            l.log(level, tag, msg);
        } else {
            Log.println(level, tag, String.valueOf(msg));
        }
    }
}
