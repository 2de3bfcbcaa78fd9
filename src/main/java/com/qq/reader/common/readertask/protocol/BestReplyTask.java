/*
 * Requests the best-reply URL built from the book id, reply id, top flag and comment type. The
 * user must be logged in.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BestReplyTask extends ReaderProtocolJSONTask
{
    public BestReplyTask(String bookID, String replyId, int top, int ctype)
    {
        super();
        mUrl = OldServerUrl.BEST_REPLY_URL + "bid=" + bookID + "&replyid=" + replyId + "&top=" + top + "&ctype=" + ctype;
    }

    @Override
    public boolean isNeedLogin()
    {
        return true;
    }
}
