/*
 * Fetches the bookshelf list from a URL made of listUrl followed directly by the given time and
 * "&type=1"; for time 0 the URL ends in "0&type=1". The task id is set and the URL is logged.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 信息流拉书籍列表Task
 *
 */
public class XXCloudListUpdateTask extends ReaderProtocolJSONTask {
    private static final String TAG = "XXCloudListUpdateTask";

    public XXCloudListUpdateTask(ReaderJSONNetTaskListener listener, long taskId, long time) {
        super(listener);
        mUrl = ServerUrl.BookShelf.listUrl + time + "&type=1";
        Logger.i(TAG, "XXCloudListUpdateTask mUrl " + mUrl);
        setTid(taskId);
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

}
