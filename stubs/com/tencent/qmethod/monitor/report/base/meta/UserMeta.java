// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the host's facts that reports carry;
// the app version is "unknown" until the host sets it.
package com.tencent.qmethod.monitor.report.base.meta;

public class UserMeta {
    public static final String UNKNOWN = "unknown";

    private volatile String appVersion = UNKNOWN;

    public String getAppVersion() {
        return appVersion;
    }

    /** A null or empty version leaves it unset ("unknown"). */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion == null || appVersion.isEmpty() ? UNKNOWN : appVersion;
    }
}
