/*
 * Requests the medal for one book as a JSON protocol task, with the book id as the only query
 * parameter. Each finished request also records one RDM stat under a single event name, carrying
 * the success flag and the task's execution time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

public class ObtainBookMedalTask extends ReaderProtocolJSONTask {
    public ObtainBookMedalTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, long bookId) {
        super(readerJSONNetTaskListener);
        // For example, book id 123 gives the medal URL followed by ?bid=123.
        this.mUrl = OldServerUrl.FansClubUrl.obtainBookMedalUrl + "?bid=" + bookId;
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean flag, Exception e) {
        super.reportFinallyErrorToRDM(flag, e);
        // Runs after the parent's own error report and adds a stat for this event marked as
        // failed.
        RDM.stat("event_medal_obtain_book_medal", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean flag) {
        super.reportSuccessToRDM(flag);
        RDM.stat("event_medal_obtain_book_medal", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }
}
