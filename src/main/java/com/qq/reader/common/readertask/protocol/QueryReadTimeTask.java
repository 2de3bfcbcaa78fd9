/*
 * Requests read-time data from a fixed URL and reports the result to the supplied listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class QueryReadTimeTask extends ReaderProtocolJSONTask {
    public QueryReadTimeTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, boolean loadColor) {
        super(readerJSONNetTaskListener);
        mUrl = OldServerUrl.READ_TIME_URL;
        // For example, loadColor true turns the URL into READ_TIME_URL + "?loadColor=1". With
        // false the URL is left unchanged.
        if (loadColor) {
            mUrl += "?loadColor=1";
        }
    }
}
