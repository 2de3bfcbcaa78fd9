/*
 * Fetches one book's reading progress from the server: the book id string is appended as is after
 * "?bookId=" on the progress URL, the task id is set, and the failed type is set to 1.
 */
package com.xx.reader.cservice.cloud;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 从服务器同步单本书阅读进度Task
 *
 */
public class XXCloudSynBookProgressDownloadTask extends ReaderProtocolJSONTask {
    public XXCloudSynBookProgressDownloadTask(ReaderJSONNetTaskListener listener, long tagId, String strBookId) {
        super(listener);
        setTid(tagId);
        mUrl = ServerUrl.BookShelf.readingProcessInfoUrl + "?bookId=" + strBookId;
        setFailedType(1);
    }
}
