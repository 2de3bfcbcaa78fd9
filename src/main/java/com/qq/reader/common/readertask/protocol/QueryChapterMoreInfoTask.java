/*
 * Requests data from the chapter-over URL formatted with the book id, and sends RDM.stat events
 * under "event_chapter_over". A failure event goes out only after retrying stops, and a success
 * event goes out on each successful report.
 */
package com.qq.reader.common.readertask.protocol;

import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryChapterMoreInfoTask extends ReaderProtocolJSONTask {
    /**
     * Only bookId enters the URL. No listener is passed, so the base class's default constructor
     * is used.
     */
    public QueryChapterMoreInfoTask(String bookId, List<Integer> chapterIds, long chapterStartId) {
        mUrl = String.format(ServerUrl.ReadPage.chapterOverUrl, bookId);
    }

    /**
     * The failure event is sent only when isStopRetry is true. The error text goes into the custom
     * map under "chapterover" only when error is non-null; otherwise the map is sent empty.
     */
    @Override
    protected void reportFinallyErrorToRDM(boolean isStopRetry, Exception error) {
        super.reportFinallyErrorToRDM(isStopRetry, error);
        Map<String, String> customReportMap = null;
        if (isStopRetry) {
            customReportMap = new HashMap<String, String>();
            if (error != null) {
                customReportMap.put("chapterover", error.toString());
            }
            RDM.stat("event_chapter_over", false, getTaskExecTime(), 0, customReportMap,
                    true, false, ReaderApplication.getApplicationImp());
        }
    }

    /**
     * Runs after the base success reporting and records the execution time with no custom map.
     */
    @Override
    protected void reportSuccessToRDM(boolean isFirstTime) {
        super.reportSuccessToRDM(isFirstTime);
        RDM.stat("event_chapter_over", true, getTaskExecTime(), 0, null,
                ReaderApplication.getApplicationImp());
    }
}
