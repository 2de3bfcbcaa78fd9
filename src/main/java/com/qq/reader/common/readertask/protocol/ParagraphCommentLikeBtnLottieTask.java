/*
 * Fetches the thumb-up button data for a book's paragraph comments, with the book id sent as bid.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ParagraphCommentLikeBtnLottieTask extends ReaderProtocolJSONTask {
    public ParagraphCommentLikeBtnLottieTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String bookId) {
        super(readerJSONNetTaskListener);
        // A null book id throws IllegalArgumentException instead of producing a URL with "null" in
        // it. An empty string is still accepted.
        if (bookId != null) {
            this.mUrl = OldServerUrl.baseUrl + "paraComment/getThumbUpButton?bid=" + bookId;
            return;
        }
        throw new IllegalArgumentException("bid is null");
    }
}
