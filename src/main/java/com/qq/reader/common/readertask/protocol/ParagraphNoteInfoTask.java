/*
 * Requests the paragraph comment marks for one chapter of a book and records RDM statistics around
 * the request. Two events are kept: event_para_comment_mark_fetch records the overall outcome, and
 * event_para_comment_mark_fetch_no_retry records whether the first attempt worked.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfigUrls;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求章节段评信息的接口
 */
public class ParagraphNoteInfoTask extends ReaderProtocolJSONTask {

    public ParagraphNoteInfoTask(long bookId, long chapterId, NetTaskListener listener) {
        super(listener);
        mUrl = AppConfigUrls.ParaComment.PARA_INFO_URL
                + "cbid=" + bookId
                + "&ccid=" + chapterId;
        setFailedType(1, 1);
    }

    /**
     * The overall event is always logged as a success; the no-retry event is logged only when
     * firstSuccess is true.
     */
    @Override protected void reportSuccessToRDM(boolean firstSuccess) {
        super.reportSuccessToRDM(firstSuccess);
        RDM.stat("event_para_comment_mark_fetch", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        if (firstSuccess) {
            RDM.stat("event_para_comment_mark_fetch_no_retry", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
        }
    }

    @Override protected void reportFinallyErrorToRDM(boolean hasRetried, Exception exception) {
        super.reportFinallyErrorToRDM(hasRetried, exception);
        Map<String, String> map = new HashMap<>();
        // A null exception leaves the map empty. Otherwise the map holds one error entry that
        // joins toString and the message with " || ".
        if (exception != null) {
            map.put("error", exception.toString() + " || " + exception.getMessage());
        }
        RDM.stat("event_para_comment_mark_fetch", false, getTaskExecTime(), 0, map, true, false, ReaderApplication.getApplicationImp());
    }

    /**
     * A first failure marks the no-retry event as failed, even if a later retry succeeds and logs
     * the overall event as a success.
     */
    @Override protected void reportFirstTimeErrorToRDM(Exception exception) {
        Map<String, String> map = new HashMap<>();
        if (exception != null) {
            map.put("error", exception.toString() + " || " + exception.getMessage());
        }
        RDM.stat("event_para_comment_mark_fetch_no_retry", false, getTaskExecTime(), 0, map, true, false, ReaderApplication.getApplicationImp());
    }
}
