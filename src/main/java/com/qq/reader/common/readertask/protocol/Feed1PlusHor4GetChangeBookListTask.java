/*
 * Fetches a book list by appending the category id directly to the feed server URL, with no
 * separator added. The JSON reply goes to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class Feed1PlusHor4GetChangeBookListTask extends ReaderProtocolJSONTask {
    public Feed1PlusHor4GetChangeBookListTask(String categoryId, ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.FEED_SERVER_URL + categoryId;
    }
}
