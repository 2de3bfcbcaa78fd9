/*
 * Asks the buy server to repeat a whole-book purchase, sending book id, resource type, price as
 * cost and chapter count as num in the query; the listener receives the JSON result.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookBuyBookAgainTask extends ReaderProtocolJSONTask {
    public BookBuyBookAgainTask(String bookId, int buyType, int buyChapter, int price, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = OldServerUrl.BUY_SERVER_URL + "common/dobuybookagain?bid=" + bookId + "&restype=" + buyType + "&cost=" + price
                + "&num=" + buyChapter;
    }
}
