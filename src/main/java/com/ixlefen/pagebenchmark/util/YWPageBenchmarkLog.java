/*
 * Debug logging is controlled by one static flag and stays off until setEnabled(true). Messages go
 * to Logcat at debug level under the tag "YWPageBenchmark".
 */
package com.ixlefen.pagebenchmark.util;

import android.util.Log;

public class YWPageBenchmarkLog {
    private static boolean enabled;

    public static void setEnabled(boolean enabled) {
        YWPageBenchmarkLog.enabled = enabled;
    }

    /**
     * 开启时以debug级别打印日志
     * @param message 日志
     */
    public static void log(String message) {
        if (enabled) {
            Log.d("YWPageBenchmark", message);
        }
    }
}
