/*
 * Requests the first feed page with the user's stored interest value as a query parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.Config;
import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FeedFirstPageTask extends ReaderProtocolJSONTask {
    public FeedFirstPageTask(ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        // The interest is read once, when the task is built. A later change to the setting does
        // not alter a task that already exists.
        int interest = Config.UserConfig.getUserInterest(ReaderApplication.getApplicationImp());
        this.mUrl = OldServerUrl.FEED_FIRST_PAGE_URL + "?interest=" + interest;
    }
}
