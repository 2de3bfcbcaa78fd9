/*
 * Requests paragraph comment content for the given id, type, book and page, with the URL built by
 * ParagraphCommentUrls. Success and final-failure reports go straight to the superclass. The
 * first-failure report is overridden with an empty body, so it does nothing for this task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentUrls;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 请求段评内容的接口
 */
public class ParagraphNoteContentTask extends ReaderProtocolJSONTask {
    public ParagraphNoteContentTask(long id, int type, long bookId, int page, NetTaskListener listener) {
        super(listener);
        mUrl = ParagraphCommentUrls.getContentUrl(id, type, bookId, page);
        setFailedType(1, 1);
    }

    /** 上报任务成功 */
    @Override
    protected void reportSuccessToRDM(boolean hasRetry) {
        super.reportSuccessToRDM(hasRetry);
    }

    /** 上报任务最终失败 */
    @Override
    protected void reportFinallyErrorToRDM(boolean hasRetried, Exception exception) {
        super.reportFinallyErrorToRDM(hasRetried, exception);
    }

    /** 上报任务第一次失败 */
    @Override
    protected void reportFirstTimeErrorToRDM(Exception exception) {
    }
}
