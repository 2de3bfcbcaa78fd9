/*
 * Checks for an app update by requesting the update URL, with an action header set to checkupdate.
 */
package com.qq.reader.common.readertask.protocol;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class AppUpdateTask extends ReaderProtocolJSONTask {
    public AppUpdateTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = ServerUrl.checkUpdateUrl;
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // Each call writes into the inherited header map rather than building a fresh one.
        mHeaders.put("action", "checkupdate");
        return mHeaders;
    }
}
