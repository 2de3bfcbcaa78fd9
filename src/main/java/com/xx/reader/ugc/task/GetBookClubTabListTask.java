/*
 * Fetches one page of posts under a book-club tab. The constructor stores the book, tab, page and
 * sort choices and sets the post-list URL. getRequestContent packs them into a JSON POST body with
 * the paging nested inside.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 获取书友圈tab列表
 */

public class GetBookClubTabListTask extends ReaderProtocolJSONTask {
    private int page;
    private String cbid;
    private String tabId;
    private int sortType;
    public GetBookClubTabListTask(String cbid, String tabId, int page,int sortType, ReaderJSONNetTaskListener callback) {
        super(callback);
        this.cbid = cbid;
        this.tabId = tabId;
        this.sortType = sortType;
        this.page = page;
        mUrl = ServerUrl.BookClubCircle.postListUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            object.put("cbid",cbid);
            object.put("tabId",tabId);
            // Paging goes in its own nested object, pageParam, rather than at the top level of the
            // body.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page",page);
            // The page size is fixed at 10, so callers choose only the page number. For page 3 the
            // body holds "pageParam":{"page":3,"pageSize":10}.
            jsonObject.put("pageSize",10);
            object.put("pageParam",jsonObject);
            object.put("sortType",sortType);
        }catch (Exception e){
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }
}
