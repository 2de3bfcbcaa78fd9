/*
 * Requests a media book index for an adid and reports the result to the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryMediaBookIndexTask extends ReaderProtocolJSONTask {
	
    public QueryMediaBookIndexTask(ReaderJSONNetTaskListener readerJSONNetTaskListener,
            String adid) {
        super(readerJSONNetTaskListener);
        // "adid=" is appended directly, with no '?' or '&' added here, so the separator has to
        // come from MEDIA_BOOK_INDEX_URL.
        mUrl = OldServerUrl.MEDIA_BOOK_INDEX_URL + "adid=" + adid;
    }

}
