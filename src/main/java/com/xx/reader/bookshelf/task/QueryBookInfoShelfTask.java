/*
 * Requests book information for one book name from the read-page query URL and records each
 * outcome as an "event_query_bookinfo" statistic together with the task's execution time. Start,
 * success and failure are all logged under one tag, while the base task drives run and calls the
 * two report hooks.
 */
package com.xx.reader.bookshelf.task;

import android.content.Context;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.Map;

public class QueryBookInfoShelfTask extends ReaderProtocolJSONTask {

    private static final String TAG = "QueryBookIntroTask";
    private Context context;

    public QueryBookInfoShelfTask(Context context, String bookname, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.context = context;
        // The book name goes into the URL pattern through String.format exactly as given, with no
        // URL encoding applied here.
        this.mUrl = String.format(ServerUrl.ReadPage.queryBookInfoUrl, bookname);
        setFailedType(1, 2);
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isNative, Exception ex) {
        super.reportFinallyErrorToRDM(isNative, ex);
        String rdmMsg = "normal&";
        // Only native failures send a statistic, with the exception text in its data map. The log
        // message is then "normal&", then the exception text when present, then the event name,
        // e.g. "normal&java.io.IOException&event_query_bookinfo"; non-native failures log just
        // "normal&".
        if (isNative) {
            Map<String, String> data = new HashMap<>();
            if (ex != null) {
                data.put("querybookinfo", ex.toString());
                rdmMsg = rdmMsg + ex + "&";
            }
            RDM.stat("event_query_bookinfo", false, getTaskExecTime(), 0L, data, true, false, context);
            rdmMsg += "event_query_bookinfo";
        }
        Logger.e(TAG, "fail :  url=" + mUrl + " rdmMsg=" + rdmMsg);
    }

    @Override
    protected void reportSuccessToRDM(boolean succCode) {
        super.reportSuccessToRDM(succCode);
        // Success carries no extra data map, unlike the failure statistic.
        RDM.stat("event_query_bookinfo", true, getTaskExecTime(), 0L, null, context);
        Logger.i(TAG, "success :  url=" + mUrl + " rdmMsg=event_query_bookinfo", true);
    }


    @Override
    public void run() {
        Logger.i(TAG, "start :  url=" + mUrl, true);
        super.run();
    }


}
