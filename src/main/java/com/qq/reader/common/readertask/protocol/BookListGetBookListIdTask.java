/*
 * Requests a new book list id from a fixed address with no parameters, and logs the outcome of
 * each run to statistics after the base reporting.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class BookListGetBookListIdTask extends ReaderProtocolJSONTask {

    public BookListGetBookListIdTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.BookListUrl.GET_ID_URL;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isNetworkException, Exception exception) {
    	super.reportFinallyErrorToRDM(isNetworkException, exception);
        // A final failure is logged as event_get_book_list_id with false and the run time; success
        // below uses the same event with true.
        RDM.stat("event_get_book_list_id", false, getTaskExecTime(), 0, null, true, false,
                ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean useCache) {
    	super.reportSuccessToRDM(useCache);
        RDM.stat("event_get_book_list_id", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
}
