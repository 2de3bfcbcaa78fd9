// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): not rebuilt; no monitor runs and nothing is reported.
package com.tencent.rmonitor.base.reporter;

import com.tencent.rmonitor.base.reporter.data.ReportData;

public interface IReporter {
    interface ReportCallback {
        void onSuccess(int dbId);
        void onFailure(int errorCode, String errorMsg, int dbId);
    }

    boolean reportNow(ReportData reportData, ReportCallback callback);
}
