/*
 * Reports a book list with a report type code, sending both as query parameters of a GET request;
 * the fields keep the two values the URL was built from.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class BookListReportTask extends ReaderProtocolJSONTask {
    String bsid;
    int reportType;

    public BookListReportTask(String bsid, int reportType, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.bsid = bsid;
        this.reportType = reportType;
        mUrl = OldServerUrl.BookListUrl.REPORT_URL + "bsid=" + bsid + "&reportType=" + reportType;
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
