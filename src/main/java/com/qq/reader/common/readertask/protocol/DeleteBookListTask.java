/*
 * Deletes one book list by appending its numeric key straight to the endpoint. It adds a stat
 * event to both the success and the final-error reporting hooks.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class DeleteBookListTask extends ReaderProtocolJSONTask {
    public DeleteBookListTask(ReaderJSONNetTaskListener readerNetTaskListener, long key) {
        super(readerNetTaskListener);
        mUrl = OldServerUrl.BookListUrl.DELETE_BOOK_LIST_URL + key;
    }

    /**
     * Base reporting runs first. The extra event then records false together with the task's
     * execution time.
     */
    @Override
    protected void reportFinallyErrorToRDM(boolean isReportDetail, Exception exc) {
        super.reportFinallyErrorToRDM(isReportDetail, exc);
        RDM.stat("event_delete_my_book_list", false, getTaskExecTime(), 0L, null, true, false, ReaderApplication.getApplicationImp());
    }

    /**
     * The success flag is true here under the same event name, so both outcomes are counted under
     * one event.
     */
    @Override
    protected void reportSuccessToRDM(boolean isReportDetail) {
        super.reportSuccessToRDM(isReportDetail);
        RDM.stat("event_delete_my_book_list", true, getTaskExecTime(), 0L, null, ReaderApplication.getApplicationImp());
    }
}
