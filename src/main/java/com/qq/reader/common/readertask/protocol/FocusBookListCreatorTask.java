/*
 * Sends a focusCreator request to the common server, with creatorUin as its only query parameter.
 * The reply goes to the given listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FocusBookListCreatorTask extends ReaderProtocolJSONTask {
    public FocusBookListCreatorTask(ReaderJSONNetTaskListener readerNetTaskListener, String creatorUin) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.COMMON_SERVER_URL + "focusCreator?creatorUin=" + creatorUin;
    }
}
