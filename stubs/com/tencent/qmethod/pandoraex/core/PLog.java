// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): its log, on android.util.Log.
package com.tencent.qmethod.pandoraex.core;

import android.util.Log;

public class PLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
