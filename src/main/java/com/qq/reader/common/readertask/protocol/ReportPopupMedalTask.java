/*
 * Reports that a medal popup finished showing by appending the medal id to the report URL. Along
 * with the base reporting, it records the RDM stat event_medal_report_popup_medal with the task's
 * execution time. The stat is marked as success when the request succeeds and as failure after the
 * final error.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

/**
 * 徽章弹出完成上报任务
 */
public class ReportPopupMedalTask extends ReaderProtocolJSONTask {

    public ReportPopupMedalTask(ReaderJSONNetTaskListener listener, String medalId) {
        super(listener);
        // The medal id is appended directly, with no parameter name or separator added here.
        mUrl = OldServerUrl.MedalUrl.REPORT_POPUP_MEDAL_URL + medalId;
        setFailedType(1);
    }

    @Override
    protected void reportSuccessToRDM(boolean fromCache) {
        super.reportSuccessToRDM(fromCache);
        RDM.stat("event_medal_report_popup_medal",
                true,
                getTaskExecTime(),
                0,
                null,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isUserCancelOperation, Exception error) {
        super.reportFinallyErrorToRDM(isUserCancelOperation, error);
        // The failure stat uses the longer RDM.stat overload, which takes two extra boolean flags.
        RDM.stat("event_medal_report_popup_medal",
                false,
                getTaskExecTime(),
                0,
                null,
                true,
                false,
                ReaderApplication.getApplicationImp());
    }
}
