/*
 * Fetches tab information from the fixed BOOK_STACK_TAB_INFO_URL with no parameters and passes the
 * reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetBookStackTabInfoTask extends ReaderProtocolJSONTask {
    public GetBookStackTabInfoTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BOOK_STACK_TAB_INFO_URL;
    }
}
