/*
 * Builds a JSON task that sends the new signature as a UTF-8 URL-encoded signature query parameter
 * on the edit-signature URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.net.URLEncoder;

public class UserCenterEditSignatureTask extends ReaderProtocolJSONTask {
    public UserCenterEditSignatureTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String signature) {
        super(readerJSONNetTaskListener);
        try {
            // If encoding throws, the exception is ignored and mUrl keeps the value the superclass
            // gave it.
            this.mUrl = OldServerUrl.EDIT_SIGNATURE_URL + "signature=" + URLEncoder.encode(signature, "utf-8");
        } catch (Exception e) {
        }
    }
}
