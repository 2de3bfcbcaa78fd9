/*
 * Asks whether a book needs payment, sending its id as bid on the need-pay address and passing the
 * JSON reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookNeedPayTask extends ReaderProtocolJSONTask {
    public BookNeedPayTask(long bookId, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = OldServerUrl.BOOK_NEED_PAY_URL + "bid=" + bookId;
    }
}
