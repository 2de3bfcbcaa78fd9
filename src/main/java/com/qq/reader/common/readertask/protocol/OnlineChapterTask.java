/*
 * Fetches a range of a book's online chapters by filling a shared URL format.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class OnlineChapterTask extends ReaderProtocolJSONTask {
    public OnlineChapterTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String bookId, long startId, long endId) {
        super(readerJSONNetTaskListener);
        // The format receives five arguments in this order: book id, the fixed values -1 and 0,
        // then the start id and the end id.
        this.mUrl = String.format(OldServerUrl.onlineChapterUrlFormat, new Object[]{bookId, -1, 0, Long.valueOf(startId), Long.valueOf(endId)});
    }
}
