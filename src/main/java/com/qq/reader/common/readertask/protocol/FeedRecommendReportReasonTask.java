package com.qq.reader.common.readertask.protocol;

import android.net.Uri;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * Tells the feed server what the user did with a "guess you like" book: reason 1 added it to the
 * shelf, 2 marked it not interesting; the book id and its trace info go with it.
 */
public class FeedRecommendReportReasonTask extends ReaderProtocolJSONTask {
    public FeedRecommendReportReasonTask(ReaderJSONNetTaskListener readerNetTaskListener, String bookId, int reason,
                                         String traceInfo) {
        super(readerNetTaskListener);
        mUrl = OldServerUrl.FEED_SERVER_URL + "reportReason?bid=" + bookId + "&reason=" + reason
                + "&traceInfo=" + Uri.encode(traceInfo == null ? "" : traceInfo);
    }
}
