/*
 * Requests the lock-post URL for a comment, sending its comment id, book id and comment type. The
 * op parameter is 1 when op is true and 2 when it is false.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class CommentDetailSetLockPostTask extends ReaderProtocolJSONTask
{
    public CommentDetailSetLockPostTask(ReaderJSONNetTaskListener listener, String cid, long bid, int ctype, boolean op)
    {
        super(listener);
        if (op)
        {
            mUrl = OldServerUrl.COMMENT_LOCK_POST_URL + "cid=" + cid + "&bid=" + bid + "&ctype=" + ctype + "&op=1";
        }
        else
        {
            mUrl = OldServerUrl.COMMENT_LOCK_POST_URL + "cid=" + cid + "&bid=" + bid + "&ctype=" + ctype + "&op=2";
        }
    }
}
