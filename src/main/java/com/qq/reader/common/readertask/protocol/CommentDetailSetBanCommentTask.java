/*
 * Bans a user from commenting on a book, sending op 1 when isPermanent is true and op 2 otherwise.
 * The duration goes in as the days parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class CommentDetailSetBanCommentTask extends ReaderProtocolJSONTask
{
    private String ctype;
    public CommentDetailSetBanCommentTask(ReaderJSONNetTaskListener listener, String uuid, long bigbrotherid,
            boolean isPermanent, int duration)
    {
        super(listener);
        mUrl = OldServerUrl.COMMENT_BAN_URL + "userId=" + uuid + "&bid=" + bigbrotherid + "&op=" + (isPermanent ? 1 : 2)
                + "&days=" + duration;
    }
    
    public void setCtype(String ctype)
    {
        this.ctype = ctype;
        // Each call appends another ctype parameter, so calling it twice puts ctype in the URL
        // twice.
        mUrl += "&ctype=" + ctype;
    }
}
