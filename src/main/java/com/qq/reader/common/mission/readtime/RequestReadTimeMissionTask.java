/*
 * Network task that fetches the read-time mission list from the reading/coinTask endpoint.
 */
package com.qq.reader.common.mission.readtime;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * <h1>获取阅读任务列表数据的接口</h1>
 */
public final class RequestReadTimeMissionTask extends ReaderProtocolJSONTask {

    public RequestReadTimeMissionTask(ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        // The URL has no parameters; the reply goes to the listener passed in.
        mUrl = OldServerUrl.baseUrl + "reading/coinTask";
    }
}
