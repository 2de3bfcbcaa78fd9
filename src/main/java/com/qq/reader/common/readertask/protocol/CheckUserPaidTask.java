/*
 * Checks whether the user has paid for a book, sending its id as bid and handing the JSON reply to
 * the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class CheckUserPaidTask extends ReaderProtocolJSONTask {
    public CheckUserPaidTask(String bookId, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = OldServerUrl.CHECK_USER_PAID_URL + "bid=" + bookId;
    }
}
