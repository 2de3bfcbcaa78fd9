/*
 * Fetches the underlined-text label summary for one chapter with a GET-style query built from cbid
 * and ccid, and reports each outcome as an RDM event. The final-failure and success paths both log
 * "event_para_comment_mark_fetch". The first-failure path logs the "no_retry" event. The success
 * path also logs "no_retry" as a success when the base class passes reported as true.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

/**
 * 划线标签拉取task
 */
public class ParaCommentSummaryTask extends ReaderProtocolJSONTask {

    public ParaCommentSummaryTask(String cbid, long ccid, ReaderJSONNetTaskListener listener) {
        super(listener);
        // cbid and ccid are appended directly to ugcSummaryUrl, with no encoding.
        mUrl = ServerUrl.ParamComment.ugcSummaryUrl + "cbid=" + cbid + "&ccid=" + ccid;
        // The two arguments are passed to the base class as given; their meaning is defined there.
        setFailedType(1, 1);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean reported, Exception e) {
        // The base reporting runs first, then the extra event; the same order is used on success.
        super.reportFinallyErrorToRDM(reported, e);
        Map<String, String> extInfo = new HashMap<>();
        // With a null exception the event still fires, carrying an empty extInfo map; otherwise
        // "error" holds toString() and getMessage() joined by " || ".
        if (e != null) {
            extInfo.put("error", e.toString() + " || " + e.getMessage());
        }
        RDM.stat("event_para_comment_mark_fetch",
                false, getTaskExecTime(), 0, extInfo, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {

        // Unlike the other two reporters, this one does not call super, so only the "no_retry"
        // failure event is recorded here.
        Map<String, String> extInfo = new HashMap<>();
        if (e != null) {
            extInfo.put("error", e.toString() + " || " + e.getMessage());
        }
        RDM.stat("event_para_comment_mark_fetch_no_retry",
                false, getTaskExecTime(), 0, extInfo, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean reported) {
        super.reportSuccessToRDM(reported);
        RDM.stat("event_para_comment_mark_fetch",
                true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        // The "no_retry" success event is logged only when reported is true; otherwise only the
        // main fetch event counts this success.
        if(reported){
            RDM.stat("event_para_comment_mark_fetch_no_retry",
                    true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        }
    }
}
