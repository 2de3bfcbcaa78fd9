/*
 * Fetches search suggestions for a key typed while picking books for a book list, with the JSON
 * reply going to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import android.net.Uri;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.common.BookList;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookListBookSearchGetAssociateKeyTask extends ReaderProtocolJSONTask {
    private BookList mBookList;

    public BookListBookSearchGetAssociateKeyTask(String key, ReaderJSONNetTaskListener listener) {
        super(listener);
        // Uri.encode escapes the key, so "a b" is sent as "a%20b" and an '&' in it cannot split
        // the query.
        mUrl = OldServerUrl.SEARCH_ASSOCIATE_URL + "forbooklist?key=" + Uri.encode(key);
    }
}
