/*
 * Fetches the skin list; the caller's param string is appended directly to the list URL.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class SkinListNetTask extends ReaderProtocolJSONTask {

    public SkinListNetTask(ReaderJSONNetTaskListener listener, String param) {
        super(listener);
        // Any query separator must already be part of param.
        mUrl = OldServerUrl.SKIN_LIST_URL + param;
    }

}
