/*
 * Reports a comic-info query to RDM.stat under "event_query_comicinfo". Both constructors pass
 * only the listener to the base task; their other arguments are not stored or used. Success and
 * failure each send one event with the task's execution time.
 */
package com.qq.reader.common.readertask.protocol;

import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class QueryComicInfoTask extends ReaderProtocolJSONTask {
    public QueryComicInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String sortKey) {
        super(readerJSONNetTaskListener);
    }

    public QueryComicInfoTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, String sortKey,
                              String comicName, int pageIndex, int pageCount, int nproductType, int ncomicType,
                              int n0) {
        super(readerJSONNetTaskListener);
    }

    /**
     * Unlike the other tasks here, this sends the failure event on every call, whatever
     * isStopRetry is. A task that is retried can therefore produce more than one failure event.
     */
    @Override
    protected void reportFinallyErrorToRDM(boolean isStopRetry, Exception error) {
        super.reportFinallyErrorToRDM(isStopRetry, error);

        // The map is always created, so RDM.stat gets an empty map rather than null when error is
        // null.
        Map<String, String> customReportMap = new HashMap<String, String>();
        if (error != null) {
            customReportMap.put("queryError", error.toString());
        }
        RDM.stat("event_query_comicinfo", false, getTaskExecTime(), 0, customReportMap,
                true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean isFirstTime) {
        super.reportSuccessToRDM(isFirstTime);
        RDM.stat("event_query_comicinfo", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
}
