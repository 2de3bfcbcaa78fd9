package com.qq.reader.common.offline;

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.xx.reader.appconfig.ServerUrl;

/**
 * Asks the server for the offline web packages' versions: posts the request body that the offline package manager
 * built (the local packages and their versions) to the check address; the listener gets the JSON answer.
 */
public class OfflineResCommonDirCheckVersionTask extends ReaderProtocolJSONTask {

    public OfflineResCommonDirCheckVersionTask(ReaderJSONNetTaskListener listener, String requestBody) {
        super(listener);
        mUrl = ServerUrl.apiBaseUrl + "xxsy/offline/checkVersion";
        mRequest = requestBody;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected String getContentType() {
        return "application/json";
    }
}
