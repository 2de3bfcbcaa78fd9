/*
 * Reports a book-update value for the logged-in user through a GET request whose query carries the
 * user's uin and the caller's number.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.login.client.api.define.LoginManager;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class UploadBookUpdateTask extends ReaderProtocolJSONTask {

    public UploadBookUpdateTask(ReaderJSONNetTaskListener listener, int randomNumber) {
        super(listener);
        // The uin is read from the logged-in user at construction. The URL constant must end in a
        // separator, because "testUin=" is appended with none.
        mUrl = OldServerUrl.BOOK_UPDATE_URL + "testUin=" + LoginManager.getLoginUser().getUin() + "&bookUpdate="+ randomNumber;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
