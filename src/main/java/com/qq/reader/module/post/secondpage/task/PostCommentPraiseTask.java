package com.qq.reader.module.post.secondpage.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/** Praises a post or one of its replies (by its id) under a book; type 0 praises, others undo. */
public class PostCommentPraiseTask extends ReaderProtocolJSONTask {

    public PostCommentPraiseTask(long bookId, String commentId, int type, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.ParaCommentUrl.praiseUrl + "bid=" + bookId + "&commentid=" + commentId + "&type=" + type;
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
