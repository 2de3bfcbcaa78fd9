/*
 * Stores the context and configuration given to init in static volatile fields for report code to
 * read.
 */
package com.ixlefen.push.event.report;

import android.content.Context;

/** 事件上报的入口：保存 init 时给出的配置。 */
public class YWReportAPI {

    private static volatile Context sContext;
    private static volatile YWReportConfig sConfig;

    public static void init(Context context, YWReportConfig config) {
        // Keeps the application context rather than the one passed in, and a null argument clears
        // it.
        sContext = context == null ? null : context.getApplicationContext();
        sConfig = config;
    }

    public static YWReportConfig getConfig() {
        return sConfig;
    }

    /**
     * Returns true once init has received a non-null config; a later init with null makes it false
     * again.
     */
    public static boolean isInitialized() {
        return sConfig != null;
    }
}
