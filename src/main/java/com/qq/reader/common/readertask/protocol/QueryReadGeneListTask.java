/*
 * Requests the tag list for a given version string with GET, and marks the request as needing
 * login.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryReadGeneListTask extends ReaderProtocolJSONTask {
    public QueryReadGeneListTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String vs) {
        super(readerJSONNetTaskListener);
        // For example, vs "3" gives READ_GENE_BASE_URL followed by "/taglist?version=3".
        mUrl = OldServerUrl.READ_GENE_BASE_URL + "/taglist?version=" + vs;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }

    /**
     * Returning true marks this task as requiring a logged-in user.
     */
    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
