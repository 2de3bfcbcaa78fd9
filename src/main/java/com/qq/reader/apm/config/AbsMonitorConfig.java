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

    /*
     * The monitor switches an app's config sets (all off unless a subclass turns them on), and
     * the forms in which MatrixHandler reads the same switches.
     */

    public boolean isCrashReportEnabled2() {
        return false;
    }

    public boolean isAnrReportEnabled() {
        return false;
    }

    public boolean isNetworkMonitorEnabled() {
        return false;
    }

    /** URL prefixes the network monitor records, separated by ";" (null: all). */
    public String getDomainWhiteList() {
        return null;
    }

    public boolean isSamplingEnabled() {
        return isSampleEnabled();
    }

    /** The launch (splash) activity the startup trace measures from; null: none. */
    public String getLaunchActivityName() {
        return null;
    }

    public boolean isPageTraceEnabled() {
        return false;
    }

    public String getExtraConfig() {
        return null;
    }

    public boolean isLaunchMonitorEnabled() {
        return false;
    }

    public boolean isFpsEnabled() {
        return false;
    }

    public boolean isEvilMethodEnabled() {
        return false;
    }

    public boolean isAnrTraceEnabled() {
        return isAnrReportEnabled();
    }

    public boolean isStartupEnabled() {
        return isLaunchMonitorEnabled();
    }

    public boolean isNetMonitorEnabled() {
        return isNetworkMonitorEnabled();
    }

    public boolean isPageBenchmarkEnabled() {
        return isPageTraceEnabled();
    }

    public String getSplashActivities() {
        return getLaunchActivityName();
    }

    /** URL prefixes the network monitor skips, separated by ";" (null: none). */
    public String getUrlPrefixBlackList() {
        return null;
    }

    public String getUrlPrefixWhiteList() {
        return getDomainWhiteList();
    }
}
