/*
 * Requests the selected tags from a fixed URL with GET, marks the request as needing login, and
 * reports the result to the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QuerySelectedTagTask extends ReaderProtocolJSONTask {

    public QuerySelectedTagTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.SELECTED_TAG_URL;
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
