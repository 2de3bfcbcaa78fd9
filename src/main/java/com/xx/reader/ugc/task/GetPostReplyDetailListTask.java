/*
 * Fetches the replies under one post comment. The constructor stores the positioning values and
 * fixes the sort order. getRequestContent builds a POST body that holds either anchoringParam or
 * pageParam, depending on whether an anchoringId is given.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 获取帖子评论回复列表
 */

public class GetPostReplyDetailListTask extends ReaderProtocolJSONTask {

    private String cbid;
    private String commentId;
    private int sortType;
    private int page;
    private String anchoringId;
    private int upperSize;
    private int bottomSize;
    private boolean inclusive;
    private int pageSize;
    /**
     * There is no sortType parameter, unlike GetPostDetailListTask. The caller supplies both
     * anchoring and paging values, but only one group is sent.
     */
    public GetPostReplyDetailListTask(String cbid, String commentId,String anchoringId,int upperSize,
                                 int bottomSize,boolean inclusive,int page,int pageSize,ReaderJSONNetTaskListener callback) {
        super(callback);
        this.cbid = cbid;
        this.commentId = commentId;
        // The sort order is always 1 for reply lists, and it is sent as "sortType":1.
        this.sortType = 1;
        this.page = page;
        this.anchoringId = anchoringId;
        this.upperSize = upperSize;
        this.bottomSize = bottomSize;
        this.inclusive = inclusive;
        this.pageSize = pageSize;
        mUrl = ServerUrl.BookClubCircle.commentDetailUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        JSONObject anchoringParam = new JSONObject();
        JSONObject pageParam = new JSONObject();
        try {
            object.put("cbid",cbid);
            object.put("commentId",commentId);
            object.put("sortType",sortType);
            // A non-null anchoringId sends anchoringParam with the upper and bottom counts and the
            // inclusive flag, and page and pageSize are dropped. For "r4", 3, 3, false the result
            // is {"anchoringId":"r4","upperSize":3,"bottomSize":3,"inclusive":false}.
            if(anchoringId != null){
                anchoringParam.put("anchoringId",anchoringId);
                anchoringParam.put("upperSize",upperSize);
                anchoringParam.put("bottomSize",bottomSize);
                anchoringParam.put("inclusive",inclusive);
                object.put("anchoringParam",anchoringParam);
            }else{
                pageParam.put("page",page);
                pageParam.put("pageSize",pageSize);
                object.put("pageParam",pageParam);
            }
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
