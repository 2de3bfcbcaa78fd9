package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/** Praises (agrees with) one reply of a comment: the book or comment id, the reply id and the comment type go in the query. */
public class ChapterEndParaiseTask extends ReaderProtocolJSONTask {
    public static final String PRAISE_REPLY_URL = OldServerUrl.SERVER_URL + "praise/reply?";

    public ChapterEndParaiseTask(NetTaskListener listener, long bookId, String replyId, int ctype) {
        this(listener, String.valueOf(bookId), replyId, ctype);
    }

    public ChapterEndParaiseTask(NetTaskListener listener, String bookId, String replyId, int ctype) {
        super(listener);
        mUrl = PRAISE_REPLY_URL + "bid=" + bookId + "&replyid=" + replyId + "&ctype=" + ctype;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
