package com.qq.reader.apm.config;

/**
 * Values here are final and shared by every mode; subclasses set only the remaining switches.
 */
public abstract class AbsMonitorConfig implements IMonitorConfig {

    public final boolean isCrashReportEnabled() {
        return false;
    }

    public final int getMaxEventCount() {
        return 500;
    }

    public final boolean isAnrMonitorEnabled() {
        return false;
    }

    public final int getMaxPayloadBytes() {
        return 4096;
    }

    public final boolean isBlockMonitorEnabled() {
        return false;
    }

    public final int getRetryCount() {
        return 5;
    }

    public final boolean isMemoryMonitorEnabled() {
        return false;
    }

    /**
     * A timeout of 6000 milliseconds, 6 seconds.
     */
    public final int getTimeoutMs() {
        return 6000;
    }

    public final int getWarnThresholdMs() {
        return 700;
    }
}
