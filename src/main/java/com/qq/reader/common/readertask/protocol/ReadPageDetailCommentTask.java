/*
 * Requests the hot comments for one book from detailsimple/hotcomment, appending the book id
 * unencoded as the bid query value.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class ReadPageDetailCommentTask extends ReaderProtocolJSONTask {
    public ReadPageDetailCommentTask(ReaderJSONNetTaskListener listener, String bid) {
        super(listener);
        mUrl = OldServerUrl.BOOK_BASE_URL + "detailsimple/hotcomment?bid=" + bid;
    }


    @Override
    public String getCustomVersionUrl(String url) {
        return super.getCustomVersionUrl(url);
    }
}
