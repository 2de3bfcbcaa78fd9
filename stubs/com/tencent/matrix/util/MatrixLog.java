// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.util;

import android.util.Log;

public class MatrixLog {
    private static String fmt(String format, Object... params) {
        return params == null || params.length == 0 ? format : String.format(format, params);
    }
    public static void d(String tag, String format, Object... params) { Log.d(tag, fmt(format, params)); }
    public static void i(String tag, String format, Object... params) { Log.i(tag, fmt(format, params)); }
    public static void w(String tag, String format, Object... params) { Log.w(tag, fmt(format, params)); }
    public static void e(String tag, String format, Object... params) { Log.e(tag, fmt(format, params)); }
}
