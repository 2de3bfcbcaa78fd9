// Stand-in for Tencent's crash SDK (com.tencent.feedback): not rebuilt; it keeps the settings and uploads nothing.
package com.tencent.feedback.eup;

import android.content.Context;

public class CrashReport {
    private static String sProductVersion, sDeviceId, sAppChannel, sDeviceModel, sRdmUuid;
    private static CrashStrategyBean sStrategy;

    public static void setProductVersion(Context context, String version) { sProductVersion = version; }
    public static void setDeviceId(Context context, String deviceId) { sDeviceId = deviceId; }
    public static void setAppChannel(Context context, String channel) { sAppChannel = channel; }
    public static void setDeviceModel(Context context, String model) { sDeviceModel = model; }
    public static void setRdmUuid(String uuid) { sRdmUuid = uuid; }

    /** Keeps the strategy; no crash handler is installed and nothing is uploaded. */
    public static void initCrashReport(Context context, String appId, boolean isDebug, CrashStrategyBean strategy) { sStrategy = strategy; }

    /** Throws a Java crash, as the SDK's test call does. */
    public static void testJavaCrash() { throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!"); }
}
