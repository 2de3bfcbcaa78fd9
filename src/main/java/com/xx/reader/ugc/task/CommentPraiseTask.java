/*
 * Posts a praise action on a book-club comment. The constructor stores the book id, comment id and
 * operation code and sets the like URL. getRequestContent turns those fields into the JSON body of
 * the POST.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 点赞评论
 */

public class CommentPraiseTask extends ReaderProtocolJSONTask {
    private String cbid;
    private String ugcId;
    private int operateType;

    public CommentPraiseTask(String cbid, String ugcId, int operateType, ReaderJSONNetTaskListener callback) {
        super(callback);
        this.cbid = cbid;
        this.ugcId = ugcId;
        this.operateType = operateType;
        mUrl = ServerUrl.BookClubCircle.likeUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            object.put("cbid",cbid);
            object.put("operateType",operateType);
            object.put("ugcId", ugcId);
            // ugcType is always 2 here, because the constructor takes no parameter for it.
            object.put("ugcType",2);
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
