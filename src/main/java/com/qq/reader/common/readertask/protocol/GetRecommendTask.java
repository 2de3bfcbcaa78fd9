/*
 * Builds a GET request for the bookshelf recommendation notice and keeps the advertisement handle
 * the caller passes in.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.cservice.adv.BookShelfRecommendAdvertisementHandle;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 推荐广告,书架推荐广告栏
 */
public class GetRecommendTask extends ReaderProtocolJSONTask {
    private BookShelfRecommendAdvertisementHandle mAdvHandle = null;

    public GetRecommendTask(ReaderJSONNetTaskListener mReaderJSONTaskListener, BookShelfRecommendAdvertisementHandle advHandle, int bookNum,boolean ifFirstQuest) {
        super(mReaderJSONTaskListener);
        mAdvHandle = advHandle;
        // bookNum is sent as startApp. For example, bookNum 3 appends
        // getRecommendNotice?startApp=3 to the notice server base URL.
        mUrl = OldServerUrl.NOTICE_SERVER_URL+"getRecommendNotice?startApp="+bookNum;
    }

    @Override
    public String getRequestMethod() {
        // Overrides the request method so that this task is sent as GET.
        return "GET";
    }
}
