/*
 * Requests one page of a user's list, using userId and a pagestamp. Both are joined with &, so the
 * base URL must already carry a query. The request is marked as needing login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetBookForParaCommentListTask extends ReaderProtocolJSONTask {
    public GetBookForParaCommentListTask(String userId, int pageStamp, ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        mUrl = OldServerUrl.ParaCommentUrl.BOOK_FOR_PARA_COMMENT_LIST_URL + "&userId=" + userId + "&pagestamp=" + pageStamp;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
