/*
 * Loads a book list's detail by its id, passed as ?bsid=, and adds a statistics record to the base
 * task's reporting: event_book_list_detail is flagged false on each final failure and true on each
 * success, both with the task's run time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.module.booklist.common.BookList;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class BookListDetailTask extends ReaderProtocolJSONTask {
    private BookList mBookList;

    public BookListDetailTask(long bookListId, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BookListUrl.DETAIL_URL + "?bsid=" + bookListId;
    }

    @Override
    public void reportFinallyErrorToRDM(boolean isNetworkException, Exception exception) {
        // Super runs first so the base reporting is kept; this record only adds to it.
        super.reportFinallyErrorToRDM(isNetworkException, exception);
        RDM.stat("event_book_list_detail", false, getTaskExecTime(), 0, null, true, false,
                ReaderApplication.getApplicationImp());
    }

    @Override
    public void reportSuccessToRDM(boolean useCache) {
        super.reportSuccessToRDM(useCache);
        RDM.stat("event_book_list_detail", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
}
