// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.base.meta;

import android.app.Application;

import org.json.JSONObject;

public class BaseInfo {
    public static Application app;
    public static JSONObject pubJson = new JSONObject();
    public static boolean is64Bit = android.os.Process.is64Bit();

    /** Upload addresses; none is configured, so every address is empty. */
    public static class Info {
        public static String getJsonUploadUrl(int reportType) { return ""; }
        public static String getFileUploadUrl(int reportType) { return ""; }
    }
}
