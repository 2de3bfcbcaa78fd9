/*
 * Changes the user's gender by requesting the gender URL, with the given string appended unencoded
 * as the sex parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ChangeUserGenderTask extends ReaderProtocolJSONTask {

    public ChangeUserGenderTask(ReaderJSONNetTaskListener listener, String json) {
        super(listener);
        setUrl(OldServerUrl.CHANGE_GENDER_URL + "sex=" + json);
    }
}
