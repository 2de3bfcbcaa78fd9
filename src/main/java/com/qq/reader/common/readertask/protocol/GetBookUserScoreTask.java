/*
 * Fetches the user's score for one book, passing the numeric id as bid, for example ?bid=12345.
 * The JSON reply goes to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetBookUserScoreTask extends ReaderProtocolJSONTask {
    public GetBookUserScoreTask(long bookId, ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.BOOK_USER_SCORE_URL + "?bid=" + bookId;
    }
}
