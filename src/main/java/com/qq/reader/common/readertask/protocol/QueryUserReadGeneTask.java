/*
 * Builds a GET request to the user read-gene endpoint that asks for version v2 and requires a
 * logged-in user; the listener passed to the constructor receives the result.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryUserReadGeneTask extends ReaderProtocolJSONTask {

    /**
     * @param listener 回调函数
     */
    public QueryUserReadGeneTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.USER_READ_GENE_URL + "?version=v2";
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
