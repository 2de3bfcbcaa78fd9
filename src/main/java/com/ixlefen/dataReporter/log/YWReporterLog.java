/*
 * Static log front for the data reporter: info, warn and error each go to the logger set with
 * setLogImp when one is set, else to android.util.Log at the matching level (i, w, e).
 */
package com.ixlefen.dataReporter.log;

import android.util.Log;

/**
 * The data reporter's log: lines go to the logger the app sets (YWDataReporter.setLogger), else to android.util.Log.
 */
public class YWReporterLog {

    public interface YWReporterLogImp {
        void info(String tag, String msg);

        void warn(String tag, String msg);

        void error(String tag, String msg);
    }

    /**
     * Shared by all callers; each setLogImp replaces it, and setting null returns output to
     * android.util.Log.
     */
    private static YWReporterLogImp logImp;

    public static void setLogImp(YWReporterLogImp imp) {
        logImp = imp;
    }

    public static void info(String tag, String msg) {
        if (logImp != null) {
            logImp.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logImp != null) {
            logImp.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (logImp != null) {
            logImp.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
