/*
 * Builds the media book info URL by formatting MEDIA_BOOK_INFO_URL with the adid, and reports the
 * result to the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryMediaBookInfoTask extends ReaderProtocolJSONTask {
    public QueryMediaBookInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener,
            String adid) {
        super(readerJSONNetTaskListener);
        mUrl = String.format(OldServerUrl.MEDIA_BOOK_INFO_URL, adid);
    }

}
