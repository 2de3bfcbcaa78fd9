// Stand-in for Tencent RMonitor (APM, com.tencent.rmonitor): the report upload; it posts to the given address with HttpURLConnection.
package com.tencent.rmonitor.base.reporter.upload;

import com.tencent.rmonitor.base.reporter.IReporter;
import com.tencent.rmonitor.base.reporter.data.ReportData;

import java.io.File;

/** Hands the outcome on to the caller's callback and deletes an uploaded file when the report asks it. */
public class FileUploadCallback implements IReporter.ReportCallback {
    private final ReportData reportData;
    private final IReporter.ReportCallback callback;

    public FileUploadCallback(ReportData reportData, IReporter.ReportCallback callback) {
        this.reportData = reportData;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int dbId) {
        if (reportData.isDeleteFileAfterUpload() && !reportData.getUploadFilePath().isEmpty()) {
            //noinspection ResultOfMethodCallIgnored
            new File(reportData.getUploadFilePath()).delete();
        }
        if (callback != null) callback.onSuccess(dbId);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg, int dbId) {
        if (callback != null) callback.onFailure(errorCode, errorMsg, dbId);
    }
}
