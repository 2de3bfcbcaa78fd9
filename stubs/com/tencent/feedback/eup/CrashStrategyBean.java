// Stand-in for Tencent's crash SDK (com.tencent.feedback): not rebuilt; the settings a crash report starts with.
package com.tencent.feedback.eup;

public class CrashStrategyBean {
    private boolean enableNativeCrashMonitor;
    private boolean enableANRCrashMonitor;
    private boolean enableCatchAnrTrace;
    private CrashHandleListener crashHandler;

    public boolean isEnableNativeCrashMonitor() { return enableNativeCrashMonitor; }
    public void setEnableNativeCrashMonitor(boolean v) { enableNativeCrashMonitor = v; }
    public boolean isEnableANRCrashMonitor() { return enableANRCrashMonitor; }
    public void setEnableANRCrashMonitor(boolean v) { enableANRCrashMonitor = v; }
    public boolean isEnableCatchAnrTrace() { return enableCatchAnrTrace; }
    public void setEnableCatchAnrTrace(boolean v) { enableCatchAnrTrace = v; }
    public CrashHandleListener getCrashHandler() { return crashHandler; }
    public void setCrashHandler(CrashHandleListener handler) { crashHandler = handler; }
}
