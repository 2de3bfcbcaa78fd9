/*
 * Collects a book list, adding its id as ?bsid= to the collect address; the outcome is delivered
 * to the listener as JSON.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class CollectBookListTask extends ReaderProtocolJSONTask {
    public CollectBookListTask(long bsid, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BookListUrl.COLLECT_URL + "?bsid=" + bsid;
    }
}
