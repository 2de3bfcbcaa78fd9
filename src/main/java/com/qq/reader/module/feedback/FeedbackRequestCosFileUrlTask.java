/*
 * Requests a signed upload URL for a log file by appending its name as the fileName query
 * parameter to the feedback upload-URL endpoint; the listener parses the JSON reply.
 */
package com.qq.reader.module.feedback;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

public class FeedbackRequestCosFileUrlTask extends ReaderProtocolJSONTask {
    public FeedbackRequestCosFileUrlTask(String fileName, ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = ServerUrl.Feedback.uploadUrlListUrl + "?fileName=" + fileName;
    }
}
