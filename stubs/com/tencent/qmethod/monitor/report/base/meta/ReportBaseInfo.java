// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): the base facts every report carries;
// here the host's user meta (its app version, set through PMonitor.updateAppProperty).
package com.tencent.qmethod.monitor.report.base.meta;

public class ReportBaseInfo {
    /** The host's facts (Kotlin callers read it as ReportBaseInfo.userMeta). */
    public static final UserMeta userMeta = new UserMeta();
}
