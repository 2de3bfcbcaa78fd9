/*
 * Fetches one page of a book club's author list with a GET request. All four arguments are encoded
 * in the query string, and the class adds no request body.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

/**
 * 获得作者列表
 */

public class GetBookClubAuthorListTask extends ReaderProtocolJSONTask {
    private int sortType;
    private int pageSize;
    private int page;
    private String cbid;

    public GetBookClubAuthorListTask(String cbid, int page, int pageSize, int sortType, ReaderJSONNetTaskListener callback) {
        super(callback);
        this.cbid = cbid;
        this.pageSize = pageSize;
        this.sortType = sortType;
        this.page = page;
        // For cbid "b1", page 2, pageSize 20 and sortType 0, the URL ends in
        // ?cbid=b1&page=2&pageSize=20&sortType=0. A null cbid becomes the text "null".
        mUrl = ServerUrl.BookClubCircle.authorListUrl + "?cbid=" + cbid +
                "&page=" + page + "&pageSize=" + pageSize + "&sortType=" + sortType;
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
