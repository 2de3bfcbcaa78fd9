// Stand-in for Tencent's crash SDK (com.tencent.feedback): not rebuilt; the callbacks a crash handler offers.
package com.tencent.feedback.eup;

public abstract class CrashHandleListener {
    public void onCrashHandleStart(boolean isFromUser) { }
    public boolean onCrashHandleEnd(boolean isFromUser) { return false; }
    public byte[] getCrashExtraData(boolean isNative, String crashType, String processName, String stackTrace, int pid, long timestamp) { return null; }
    public String getCrashExtraMessage(boolean isNative, String crashType, String processName, String stackTrace, int pid, long timestamp) { return null; }
    public boolean onCrashSaving(boolean isNative, String crashType, String processName, String stackTrace, int pid, long timestamp,
                                 String reason, String message, String extraData, String dumpFile) { return true; }
}
