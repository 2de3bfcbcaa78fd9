// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): its entry point. It keeps the host's
// settings, rules and properties; no system call is watched and nothing is reported.
package com.tencent.qmethod.monitor;

import com.tencent.qmethod.monitor.base.PMonitorInitParam;
import com.tencent.qmethod.monitor.config.PMonitorConfig;
import com.tencent.qmethod.monitor.report.base.meta.ReportBaseInfo;

import java.util.EnumMap;
import java.util.Map;

public class PMonitor {
    /** The settings (Kotlin callers read it as PMonitor.config). */
    public static final PMonitorConfig config = new PMonitorConfig();
    private static final Map<PMonitorInitParam.Property, String> sProperties = new EnumMap<>(PMonitorInitParam.Property.class);
    private static volatile PMonitorInitParam sInitParam;
    private static volatile boolean sPolicyAllowed;

    public static PMonitorConfig getConfig() {
        return config;
    }

    public static void init(PMonitorInitParam param) {
        sInitParam = param;
    }

    /** Whether the user agreed to the privacy policy. */
    public static void setAllowPolicy(boolean allowed) {
        sPolicyAllowed = allowed;
    }

    public static synchronized void updateAppProperty(PMonitorInitParam.Property property, String value) {
        sProperties.put(property, value);
        if (property == PMonitorInitParam.Property.APP_VERSION) {
            ReportBaseInfo.userMeta.setAppVersion(value);
        }
    }
}
