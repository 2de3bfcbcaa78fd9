/*
 * Reports the user's score for a book, with bid and score sent as query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 上报书籍用户评分任务
 */
public class UploadBookUserScoreTask extends ReaderProtocolJSONTask {
    public UploadBookUserScoreTask(long bookId, float score, ReaderJSONNetTaskListener listener) {
        super(listener);
        // score uses Java's float-to-string form, e.g. 4.5f gives "score=4.5".
        mUrl = OldServerUrl.BOOK_USER_SCORE_URL + "?bid=" + bookId + "&score=" + score;
    }

}
