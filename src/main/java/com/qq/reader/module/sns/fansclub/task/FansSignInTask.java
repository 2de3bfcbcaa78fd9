/*
 * Builds the fandomTask/sign URL with the book id as its single bid parameter and stores it in the
 * inherited mUrl. The listener goes to the superclass.
 */
package com.qq.reader.module.sns.fansclub.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FansSignInTask extends ReaderProtocolJSONTask {
    public FansSignInTask(ReaderJSONNetTaskListener listener, long bid) {
        super(listener);
        mUrl = OldServerUrl.BASE_URL + "fandomTask/sign?bid=" + bid;
    }
}
