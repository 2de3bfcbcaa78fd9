/*
 * Performs a request with no parameters to USER_PRIVACY_STATE_URL and hands the JSON reply to the
 * listener given at construction.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GUserInteractivePrivacyStateGetTask extends ReaderProtocolJSONTask {
    public GUserInteractivePrivacyStateGetTask(ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.USER_PRIVACY_STATE_URL;
    }
}
