/*
 * Removes a book list from the user's collections by sending the list id as the bsid query
 * parameter.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class UnCollectBookListTask extends ReaderProtocolJSONTask {

    public UnCollectBookListTask(long bookListId, ReaderJSONNetTaskListener listener) {
        super(listener);
        // A long id is written in decimal, e.g. 12 gives "?bsid=12".
        mUrl = OldServerUrl.BookListUrl.UN_COLLECT_BOOK_LIST_URL + "?bsid=" + bookListId;
    }
}
