/*
 * Fetches a book's info by book id and reports each outcome to RDM and the logger. The
 * constructors only format the URL and set the failure type. run, reportSuccessToRDM and
 * reportFinallyErrorToRDM wrap the base task's lifecycle with logging and RDM.stat calls.
 * getBookStatus wraps the task in a callback API that passes back the response's "code" field.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.rdm.RDM;
import com.ixlefen.component.task.ReaderTaskHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QueryBookIntroTask extends ReaderProtocolJSONTask {
    private static final String TAG = "QueryBookIntroTask";
    public static final int QUERYBOOKINFO_TID_BOOKTYPE = -100;
    public static final int QUERYBOOKINFO_TID_SYNC_CHAPTERINFO = -101;

    /**
     * For example, when simpleSearchType is true the formatted book URL gets
     * "&searchType=simplebook" appended, with a leading '&' and nothing else inserted.
     */
    public QueryBookIntroTask(ReaderJSONNetTaskListener listener, String bookId, boolean simpleSearchType) {
        super(listener);
        mUrl = String.format(ServerUrl.ReadPage.queryBookInfoUrl, bookId);
        if (simpleSearchType) {
            mUrl += "&searchType=simplebook";
        }
        setFailedType(1, 2);
    }

    /**
     * Builds the same plain URL as the simple constructor with simpleSearchType false, because
     * only bookId is used to form it.
     */
    public QueryBookIntroTask(ReaderJSONNetTaskListener listener, String bookId, long tid_booktype,
            long tid_sync_wishbook, long tid_sync_chapterinfo) {
        super(listener);
        mUrl = String.format(ServerUrl.ReadPage.queryBookInfoUrl, bookId);

        setFailedType(1, 2);
    }

    public QueryBookIntroTask(ReaderJSONNetTaskListener listener, String bookId) {
        this(listener, bookId, false);
    }

    /**
     * super runs first so the base reporting still happens. RDM.stat is sent only when retrying
     * has stopped, but the error log line is written on every call. With isStopRetry true and an
     * error whose toString is "E", rdmMsg becomes "normal&E&event_query_bookinfo". With
     * isStopRetry false it stays "normal&".
     */
    @Override
    protected void reportFinallyErrorToRDM(boolean isStopRetry, Exception error) {
        super.reportFinallyErrorToRDM(isStopRetry, error);
        Map<String, String> customReportMap = null;
        String rdm = "normal&";
        if (isStopRetry) {
            customReportMap = new HashMap<String, String>();
            if (error != null) {
                customReportMap.put("querybookinfo", error.toString());
                rdm = rdm + error.toString() + "&";
            }
            RDM.stat("event_query_bookinfo", false, getTaskExecTime(), 0, customReportMap,
                    true, false, ReaderApplication.getApplicationImp());
            rdm += "event_query_bookinfo";
        }
        Logger.e(TAG, "fail :  url=" + mUrl + " rdmMsg=" + rdm);
    }

    /**
     * Reports a success event carrying the task's execution time and no custom map, then logs the
     * URL.
     */
    @Override
    protected void reportSuccessToRDM(boolean isFirstTime) {
        super.reportSuccessToRDM(isFirstTime);
        RDM.stat("event_query_bookinfo", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
        Logger.i(TAG, "success :  url=" + mUrl + " rdmMsg=" + "event_query_bookinfo", true);
    }

    /**
     * Logs the URL before handing control to the base run, so every attempt leaves a start line
     * ahead of its success or failure lines.
     */
    @Override
    public void run() {
        Logger.i(TAG, "start :  url=" + mUrl, true);
        super.run();
    }

    /**
     * Queues the task on the shared ReaderTaskHandler and returns at once, so results arrive later
     * through callBack. callBack may be null, since every call on it is guarded. A connection
     * error or a body that is not valid JSON leads to onError. A valid body without "code" yields
     * onResult(-1).
     */
    public static void getBookStatus(String bookId, final IQueryBookIntroCallBack callBack) {
        QueryBookIntroTask task = new QueryBookIntroTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception exception) {
                if (callBack != null)
                    callBack.onError();
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data,
                    long ll) {
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code", -1);
                    if (callBack != null)
                        callBack.onResult(code);
                } catch (Exception e) {
                    if (callBack != null)
                        callBack.onError();
                    Logger.e(TAG, "isBookOffShelf e: " + e.getMessage());
                }
            }
        }, bookId);
        ReaderTaskHandler.getInstance().addTask(task);
    }

    /**
     * onResult receives the raw "code" value from the response body; onError covers both network
     * and parse failures.
     */
    public interface IQueryBookIntroCallBack {
        void onResult(int bookStatus);

        void onError();
    }
}
