/*
 * Fetches one page of comments for a paragraph of a chapter. The constructor puts the book,
 * chapter, paragraph offset, page and sort choices into the query string. getRequestContent sends
 * the same six values again as a JSON POST body.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 获取段评列表
 */

public class ParaCommentListTask extends ReaderProtocolJSONTask {

    private String cbid;
    private long ccid;
    private int paragraphOffset;
    private int sortType;
    private int page;
    public ParaCommentListTask(String cbid, long ccid, int paragraphOffset, int page,int sortType, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.cbid = cbid;
        this.ccid = ccid;
        this.paragraphOffset = paragraphOffset;
        this.sortType = sortType;
        this.page = page;
        // The page size is hard-coded as 10 here and again in the body, so the two places must be
        // changed together. For cbid "b1", ccid 88, paragraphOffset 4, page 1 and sortType 0, the
        // URL ends in ?cbid=b1&ccid=88&paragraphOffset=4&page=1&pageSize=10&sortType=0.
        mUrl = ServerUrl.ParamComment.ugcTopicListUrl + "?cbid=" + cbid + "&ccid=" + ccid +
                "&paragraphOffset=" + paragraphOffset + "&page=" + page + "&pageSize=" + 10 +"&sortType=" + sortType;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            object.put("cbid",cbid);
            // ccid is a long, so it is written as a JSON number.
            object.put("ccid",ccid);
            object.put("paragraphOffset",paragraphOffset);
            object.put("page",page);
            object.put("pageSize",10);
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
