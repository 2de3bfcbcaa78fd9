/*
 * Sends a bookshelf sync request as a JSON POST to the sync URL. Unlike the commit tasks beside
 * it, it sets no task id and defines no request body, so the body is whatever the base task
 * supplies. The URL is logged and failed type 1 is set at construction.
 */
package com.xx.reader.cservice.cloud;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 书架同步书籍Task,POST方法
 *
 */
public class XXCloudBookShelfSynBookTask extends ReaderProtocolJSONTask {

    private static final long serialVersionUID = 1L;

    public XXCloudBookShelfSynBookTask(ReaderJSONNetTaskListener listener) {
        super(listener);
        mUrl = ServerUrl.BookShelf.syncUrl;
        Logger.i("XXCloudBookShelfSynBookTask", mUrl);
        setFailedType(1);
    }


    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }

    protected boolean isNeedSaveFailedTaskToDisk() {
        return true;
    }
}
