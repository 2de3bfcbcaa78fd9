/*
 * Sends the user's interaction privacy status to the server as the priStatus query parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class UpdateUserInteractivePrivacyStateTask extends ReaderProtocolJSONTask {

    public UpdateUserInteractivePrivacyStateTask(ReaderJSONNetTaskListener listener, int priStatus) {
        super(listener);
        // The int is forwarded unchanged, e.g. 1 gives "?priStatus=1".
        mUrl = OldServerUrl.USER_PRIVACY_STATE_URL + "?priStatus=" + priStatus;
    }
}
