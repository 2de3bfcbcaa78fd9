/*
 * Fetches sign-in index data from the sign-in URL, logging that URL when the task is built.
 */
package com.xx.reader.bookshelf.task;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class SignInfoTask extends ReaderProtocolJSONTask {

    private static final String TAG = "SignInfoTask";

    public SignInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.mUrl = ServerUrl.SignIn.signIndexUrl;
        Logger.i(TAG, "SignInfoTask mUrl " + mUrl);
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }
}
