/*
 * Sends a focusManito request for one author id to the common server, always with platform set to
 * 3. The reply goes to the given listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FocusAuthorTask extends ReaderProtocolJSONTask {
    public FocusAuthorTask(ReaderJSONNetTaskListener readerNetTaskListener, String authorId) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.COMMON_SERVER_URL + "focusManito?authorId=" + authorId + "&platform=3";
    }
}
