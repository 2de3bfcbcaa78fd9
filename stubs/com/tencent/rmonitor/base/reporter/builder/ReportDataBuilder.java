// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.base.reporter.builder;

import java.util.UUID;

public class ReportDataBuilder {
    public static final ReportDataBuilder INSTANCE = new ReportDataBuilder();

    /** A fresh id for one report. */
    public static String getClientIdentify() { return UUID.randomUUID().toString(); }
}
