/*
 * Sends an activity id and a source type as query parameters to the endpoint in
 * CONTACT_INFO_VALIDATION_URL. The JSON reply goes to the listener given to the constructor.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ContactInfoValidationTask extends ReaderProtocolJSONTask {
    public ContactInfoValidationTask(String activityId, String type, ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.CONTACT_INFO_VALIDATION_URL + "?activityId=" + activityId + "&from=" + type;
    }
}
