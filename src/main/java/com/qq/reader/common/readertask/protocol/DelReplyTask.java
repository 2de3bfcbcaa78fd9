/*
 * Requests removal of one reply by bid, replyid and ctype. It sets failed type 1 and marks the
 * request as needing login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DelReplyTask extends ReaderProtocolJSONTask {
    public DelReplyTask(String bid, String replyid, int ctype) {
        this.mUrl = OldServerUrl.BookListUrl.DEL_REPLY_URL + "bid=" + bid + "&replyid=" + replyid + "&ctype=" + ctype;
        setFailedType(1);
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
