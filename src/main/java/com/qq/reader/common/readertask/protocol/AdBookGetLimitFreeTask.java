/*
 * Asks the ad server to grant the limited-free offer for a book at the reader's current chapter,
 * passing both ids as query parameters and leaving the JSON reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class AdBookGetLimitFreeTask extends ReaderProtocolJSONTask {
    public AdBookGetLimitFreeTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, long bookId, long chapterId) {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.AD_SERVER_URL + "common/adBook/gainLimit?bid=" + bookId + "&curChapterId=" + chapterId;
    }
}
