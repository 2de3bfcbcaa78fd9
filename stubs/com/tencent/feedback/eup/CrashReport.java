// Stand-in for Tencent's crash SDK (com.tencent.feedback): not rebuilt; it keeps the settings, hands an uncaught
// exception to the strategy's CrashHandleListener (then to the handler it replaced) and uploads nothing.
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

    /** Keeps the strategy and catches uncaught exceptions for its crash handler; nothing is uploaded. */
    public static void initCrashReport(Context context, String appId, boolean isDebug, CrashStrategyBean strategy) {
        sStrategy = strategy;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            CrashHandleListener listener = sStrategy == null ? null : sStrategy.getCrashHandler();
            if (listener != null) {
                String stack = android.util.Log.getStackTraceString(e);
                long now = System.currentTimeMillis();
                listener.onCrashHandleStart(false);
                listener.getCrashExtraData(false, e.getClass().getName(), thread.getName(), stack, android.os.Process.myPid(), now);
                listener.onCrashSaving(false, e.getClass().getName(), thread.getName(), stack, android.os.Process.myPid(), now,
                        String.valueOf(e.getMessage()), e.toString(), null, null);
                listener.onCrashHandleEnd(false);
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }

    /** Throws a Java crash, as the SDK's test call does. */
    public static void testJavaCrash() { throw new RuntimeException("This Crash create for Test! You can go to Bugly see more detail!"); }
}
