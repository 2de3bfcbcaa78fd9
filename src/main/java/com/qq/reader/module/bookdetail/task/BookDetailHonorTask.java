/*
 * Builds the honor request for one book. The URL is the honor endpoint followed by the bid and
 * pageTime query parameters, and the response goes to the given JSON listener.
 */
package com.qq.reader.module.bookdetail.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookDetailHonorTask extends ReaderProtocolJSONTask {
    public BookDetailHonorTask(long bid, long pageTime, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.mUrl = OldServerUrl.BOOK_DETAIL_HONOR_URL + "bid=" + bid + "&pageTime=" + pageTime;
    }
}
