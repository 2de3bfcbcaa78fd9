/*
 * Network task that asks for the cloud bookshelf list changes since a given tid. The URL query
 * carries the locally stored cloud version, the tid and a local tag count, and the request sends
 * the full header set.
 */
package com.qq.reader.cservice.cloud;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.readertask.ordinal.ReaderNetTaskHeaderProvider;
import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.db.CloudTagListDBHandle;
import com.xx.reader.common.utils.CloudVersionFileUtil;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.HashMap;

public class CloudListUpdateTask extends ReaderProtocolJSONTask {
    public CloudListUpdateTask(ReaderJSONNetTaskListener readerJSONNetTaskListener, long lastCloudUpdateTid) {
        super(readerJSONNetTaskListener);
        long cloudVersion = CloudVersionFileUtil.readCloudVersion();
        // For example, 8 cloud tags with 5 local books sends count=0, while 5 tags with 8 books
        // sends count=5.
        int count = CloudTagListDBHandle.getInstance().countTags();
        // Fewer local bookmarks than cloud tags: report a count of 0
        if (((long) BookmarkHandle.getInstance().getBookCount()) < ((long) count)) {
            count = 0;
        }
        // The version is appended directly after CLOUD_LIST_UPDATE_URL, so that base must end
        // where the version value goes.
        this.mUrl = OldServerUrl.CLOUD_LIST_UPDATE_URL + cloudVersion + "&tid=" + lastCloudUpdateTid + "&count=" + count + "&gzip=0";
        setTid(lastCloudUpdateTid);
    }

    @Override
    public HashMap<String, String> getBasicHeader() {
        // Headers are rebuilt on every call rather than added to earlier ones.
        this.mHeaders.clear();
        this.mHeaders.putAll(ReaderNetTaskHeaderProvider.buildFullHeaders());
        return this.mHeaders;
    }

    @Override
    protected boolean interuptNoConn() {
        return true;
    }
}
