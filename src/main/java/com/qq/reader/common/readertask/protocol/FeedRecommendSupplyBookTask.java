/*
 * Asks the feed server's selectReplacebook endpoint for a replacement book. It passes the book id
 * and its position, for example bid=100&pos=2.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FeedRecommendSupplyBookTask extends ReaderProtocolJSONTask {
    public FeedRecommendSupplyBookTask(ReaderJSONNetTaskListener readerNetTaskListener, String bookId, int pos) {
        super(readerNetTaskListener);
        mUrl = OldServerUrl.FEED_SERVER_URL + "selectReplacebook?bid=" + bookId + "&pos=" + pos;
    }
}
