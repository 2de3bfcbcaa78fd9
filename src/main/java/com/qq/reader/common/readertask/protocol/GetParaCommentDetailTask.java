/*
 * Builds a JSON request, which needs a logged-in user, for the details of one paragraph comment.
 * It also logs an RDM stat event for the final success or failure, after the base class's own
 * reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

/**
 * 获得段评详情
 */

public class GetParaCommentDetailTask extends ReaderProtocolJSONTask {

    public GetParaCommentDetailTask(String contextId, String topNoteId, boolean openAblum, int ops, ReaderJSONNetTaskListener readerJSONTaskListener)
    {
        super(readerJSONTaskListener);

        // contextId goes into the query as paraCmtId and ops as op. The values are joined as they
        // are, so callers must pass URL-safe strings.
        mUrl = OldServerUrl.ParaCommentUrl.PARA_COMMENT_DETAIL + "paraCmtId=" + contextId +
                "&topNoteId="+topNoteId+"&op="+ops;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean successByCache, Exception e) {
        super.reportFinallyErrorToRDM(successByCache, e);
        // The base report runs first. This stat uses the same event name as the success path, with
        // false as the outcome and the task's execution time.
        RDM.stat("event_para_comment_detail", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean successByCache) {
        super.reportSuccessToRDM(successByCache);
        RDM.stat("event_para_comment_detail", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }
}
