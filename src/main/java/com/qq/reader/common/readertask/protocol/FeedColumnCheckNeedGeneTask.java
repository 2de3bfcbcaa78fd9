/*
 * Issues a fixed request with no parameters to FEED_COLUMN_CHECK_NEED_GENE_URL and hands the JSON
 * reply to the listener given here.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FeedColumnCheckNeedGeneTask extends ReaderProtocolJSONTask {
    public FeedColumnCheckNeedGeneTask(ReaderJSONNetTaskListener readerNetTaskListener) {
        super(readerNetTaskListener);
        this.mUrl = OldServerUrl.FEED_COLUMN_CHECK_NEED_GENE_URL;
    }
}
