/*
 * Reports a login to the server, with refresh=1 for an automatic login and 0 otherwise. It records
 * the outcome as two RDM events: an overall one, and a no_retry one that counts only first-attempt
 * results.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class LoginSuccessReportTask extends ReaderProtocolJSONTask {
    public LoginSuccessReportTask(boolean isAuto, ReaderJSONNetTaskListener listener) {
        super(listener);
        // isAuto true gives apiBaseUrl + "common/report/login?refresh=1".
        mUrl = OldServerUrl.apiBaseUrl + "common/report/login?refresh=" + (isAuto ? 1 : 0);

        setFailedType(1, 1);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isNetError, Exception e) {
        super.reportFinallyErrorToRDM(isNetError, e);
        // Logged as a failure of the overall event once the task has finally failed, together with
        // the task's execution time.
        RDM.stat("event_login_success_report", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {
        super.reportFirstTimeErrorToRDM(e);
        // The no_retry event records a failure as soon as the first attempt fails, even if a later
        // retry succeeds.
        RDM.stat("event_login_success_report_no_retry", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean firstSuccess) {
        super.reportSuccessToRDM(firstSuccess);
        RDM.stat("event_login_success_report", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
        // The overall event is recorded on every success. The no_retry success event is recorded
        // only when firstSuccess is true.
        if (firstSuccess) {
            RDM.stat("event_login_success_report_no_retry", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
        }
    }

}
