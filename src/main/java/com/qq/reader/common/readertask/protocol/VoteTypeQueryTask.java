/*
 * Builds a JSON protocol request for one book, identified by bid, aimed at the endPage/index path
 * on the old server base URL, and passes the listener to the base task.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class VoteTypeQueryTask extends ReaderProtocolJSONTask {

    public VoteTypeQueryTask(long bid, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // The bid is appended unencoded as the only query parameter.
        mUrl = OldServerUrl.BASE_URL + "endPage/index?bid=" + bid;
    }
}
