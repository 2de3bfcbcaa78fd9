// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.common.logger;

import android.util.Log;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() { }

    private static String join(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String s : args) sb.append(s);
        return sb.toString();
    }

    public static void i(String tag, String... args) { Log.i(tag, join(args)); }
    public static void w(String tag, String... args) { Log.w(tag, join(args)); }
    public static void exception(String tag, Throwable t) { Log.e(tag, "exception", t); }
}
