/*
 * Requests book updates with testUin taken from the logged-in user, and overrides the request
 * method to GET.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.login.client.api.define.LoginManager;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GetBookUpdateTask extends ReaderProtocolJSONTask {
    public GetBookUpdateTask(ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        // The login user is read when the task is built, so testUin reflects the account at that
        // moment.
        this.mUrl = OldServerUrl.BOOK_UPDATE_URL + "testUin=" + LoginManager.getLoginUser().getLoginApi();
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
