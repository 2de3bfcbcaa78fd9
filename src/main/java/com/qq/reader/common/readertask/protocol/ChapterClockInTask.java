/*
 * Records a clock-in for a chapter on the book server, sending the book id and the chapter's uuid
 * as query parameters.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ChapterClockInTask extends ReaderProtocolJSONTask {
    public ChapterClockInTask(long bookId, long uuid, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = OldServerUrl.BOOK_SERVER_URL + "chapter/clockIn?bid=" + bookId + "&uuid=" + uuid;
    }
}
