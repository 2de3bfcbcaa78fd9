/*
 * Sends an agree on a clock-in entry of a paragraph comment. The entry is identified in the query
 * by book id, uuid and the clock-in user's id, and the request requires login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ParaCommentClockInAgreeTask extends ReaderProtocolJSONTask {
    public ParaCommentClockInAgreeTask(long bookId, long uuid, long clockInUid, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // All three ids are longs written as decimal text, so none of them can be null.
        this.mUrl = OldServerUrl.chapterBaseUrl + "chapter/clockInAgree?bid=" + bookId + "&uuid=" + uuid + "&clockInUid=" + clockInUid;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
