/*
 * Asks the buy server to repeat a purchase of a chapter range, passing book id, resource type,
 * cost, first and last chapter ids and the chapter count as query parameters; the JSON reply goes
 * to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookBuyChapterAgainTask extends ReaderProtocolJSONTask {
    public BookBuyChapterAgainTask(String bookId, int resType, int cost, int startChapterId, int endChapterId, int numbers, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BUY_SERVER_URL + "common/dobuychaptersagain?bid=" + bookId + "&restype=" + resType + "&cost=" + cost + "&startCid=" + startChapterId + "&endCid=" + endChapterId + "&num=" + numbers;
    }
}
