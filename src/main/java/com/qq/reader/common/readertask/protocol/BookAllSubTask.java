/*
 * Requests the popup information for subscribing to a whole book, identified by bid in the query
 * string, on the book server; the listener gets the JSON reply.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookAllSubTask extends ReaderProtocolJSONTask {
    public BookAllSubTask(long bid, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.BOOK_SERVER_URL + "allsub/popinfo?bid=" + bid;
    }
}
