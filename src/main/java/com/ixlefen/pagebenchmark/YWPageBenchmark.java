/*
 * Keeps one process-wide report callback in a static field. Every PageBenchmark reads it at each
 * report, so replacing it redirects later reports and setting null silences them.
 */
package com.ixlefen.pagebenchmark;

import com.ixlefen.pagebenchmark.callback.OnReportCallback;

public class YWPageBenchmark {
    /**
     * 上报回调
     */
    private static OnReportCallback callback;

    /**
     * 设置上报回调
     * @param callback 回调
     */
    public static void setCallback(OnReportCallback callback) {
        YWPageBenchmark.callback = callback;
    }

    /**
     * 获取上报回调
     * @return 回调
     */
    public static OnReportCallback getCallback() {
        return callback;
    }
}
