/*
 * Requests a rental of one book by id through the rentBook endpoint, with the id sent as the bid
 * query value.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class RentBookTask extends ReaderProtocolJSONTask {
    public RentBookTask(ReaderJSONNetTaskListener listener, long bid) {
        super(listener);
        mUrl = OldServerUrl.BOOK_BASE_URL + "rentBook" + "?bid=" + bid ;
    }
}
