/*
 * Reports a paragraph comment by appending a caller-built query and a report type to the report
 * URL. The request requires login, and each outcome is recorded to RDM under one event name.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class ParaCommentReportTask extends ReaderProtocolJSONTask {
    public ParaCommentReportTask(String query, int reportType, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // query is concatenated as is, with no separator added, and reportType follows after '&'.
        // The caller's query must therefore already hold the start of the query string.
        this.mUrl = OldServerUrl.ParaCommentUrl.reportUrl + query + "&reportType=" + reportType;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean flag, Exception e) {
        super.reportFinallyErrorToRDM(flag, e);
        // Runs after the parent's own error report and adds a failed stat with the measured task
        // time.
        RDM.stat("event_para_comment_report", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    protected void reportSuccessToRDM(boolean flag) {
        super.reportSuccessToRDM(flag);
        // Success is recorded with the same event name, so both outcomes can be compared under one
        // key.
        RDM.stat("event_para_comment_report", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }
}
