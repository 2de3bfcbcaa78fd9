/*
 * Fetches the tab list of a book club by appending cbid to the tab-list URL. It overrides neither
 * the request method nor the content type, so both come from ReaderProtocolJSONTask.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获取书友圈tab列表
 */

public class GetBookClubTabTask extends ReaderProtocolJSONTask {
    public GetBookClubTabTask(String cbid, ReaderJSONNetTaskListener callback) {
        super(callback);
        mUrl = ServerUrl.BookClubCircle.tabListUrl + "?cbid=" + cbid;
    }
}
