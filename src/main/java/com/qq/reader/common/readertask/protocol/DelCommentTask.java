/*
 * Sends a request naming a book, a comment and a ctype to DEL_COMMENT_URL. The constructor passes
 * no listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class DelCommentTask extends ReaderProtocolJSONTask {
    public DelCommentTask(String bid, String commentId, int ctype) {
        this.mUrl = OldServerUrl.DEL_COMMENT_URL + "bid=" + bid + "&commentid=" + commentId + "&ctype=" + ctype;
    }
}
