/*
 * Fetches a book club's detail with a GET request. The only input, cbid, is appended as a query
 * parameter to the detail URL, and the overrides fix the method and a JSON content type.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取书友圈信息详情;
 */

public class GetBookClubDetailTask extends ReaderProtocolJSONTask {
    public GetBookClubDetailTask(String cbid, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = ServerUrl.BookClubCircle.fanClubDetailUrl + "?cbid=" + cbid;
    }


    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "GET";
    }
}
