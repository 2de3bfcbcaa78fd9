/*
 * A login-required JSON request to a fixed read-card share path under SERVER_URL. It sends no
 * parameters, and the listener receives the server's response.
 */
package com.qq.reader.module.bookstore.search.task;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 阅读卡分享任务
 */
public class ShareInfiniteCardTask extends ReaderProtocolJSONTask {

    public ShareInfiniteCardTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = OldServerUrl.SERVER_URL + "activity/readcard/douyinshare";
    }
    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
