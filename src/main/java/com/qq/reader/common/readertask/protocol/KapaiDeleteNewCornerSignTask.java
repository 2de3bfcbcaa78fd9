/*
 * Builds the request URL that clears the new-card corner mark for one card; the listener goes to
 * the base task, which handles the reply.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 清除新卡标记任务
 */
public class KapaiDeleteNewCornerSignTask extends ReaderProtocolJSONTask {

    public KapaiDeleteNewCornerSignTask(ReaderJSONNetTaskListener listener,
                                        int id) {
        super(listener);
        StringBuilder sb = new StringBuilder();
        sb.append(OldServerUrl.kapaiDeleteNewCornerSignUrl);
        sb.append("?cardId=");
        sb.append(id);
        // cardId is appended after a '?', so for id 42 the URL is kapaiDeleteNewCornerSignUrl
        // followed by "?cardId=42".
        mUrl = sb.toString();
    }
}
