/*
 * JSON task that requests ad display control data for a book, built as a query URL carrying the
 * book id and category.
 */
package com.qq.reader.ad.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class GDTAdvDisplayControlDataGetTask extends ReaderProtocolJSONTask {
    public GDTAdvDisplayControlDataGetTask(String bid, int category, ReaderJSONNetTaskListener mTaskListener) {
        super(mTaskListener);
        // bid is joined in without encoding, so it must already be safe to put in a URL.
        this.mUrl = OldServerUrl.SERVER_URL + "read/ad?bid=" + bid + "&category=" + category;
    }
}
