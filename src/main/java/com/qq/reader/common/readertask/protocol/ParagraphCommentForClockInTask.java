/*
 * Fetches a page of clock-in entries for a paragraph comment, using a cursor in the query together
 * with the book id and uuid.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ParagraphCommentForClockInTask extends ReaderProtocolJSONTask {
    public ParagraphCommentForClockInTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, int bookId, int uuid, int cursor) {
        super(readerJSONNetTaskListener);
        this.mUrl = OldServerUrl.chapterBaseUrl + "chapter/clockInList?bid=" + bookId + "&uuid=" + uuid + "&cursor=" + cursor;
        // The failure type is set in the constructor, so it is in place before the task is queued.
        setFailedType(1, 1);
    }
}
