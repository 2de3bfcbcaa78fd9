package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/** Praises (agrees with) one comment of a book: the book id, the comment id and the comment type go in the query. */
public class ParaiseTask extends ReaderProtocolJSONTask {
    public static final String PRAISE_COMMENT_URL = OldServerUrl.SERVER_URL + "praise/comment?";

    public ParaiseTask(NetTaskListener listener, long bookId, String commentId, int ctype) {
        super(listener);
        mUrl = PRAISE_COMMENT_URL + "bid=" + bookId + "&commentid=" + commentId + "&ctype=" + ctype;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
