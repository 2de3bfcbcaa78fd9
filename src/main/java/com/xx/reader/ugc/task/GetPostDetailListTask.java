/*
 * Fetches the comments of a post with a JSON POST body that uses one of two positioning modes. The
 * constructor stores every possible parameter. getRequestContent then picks the mode: it sends
 * anchoringParam when an anchoringId is given, and pageParam otherwise. The parameters of the mode
 * that is not chosen are never sent.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 获取帖子评论列表
 */

public class GetPostDetailListTask extends ReaderProtocolJSONTask {

    private String cbid;
    private String postId;
    private int sortType;
    private int page;
    private String anchoringId;
    private int upperSize;
    private int bottomSize;
    private boolean inclusive;
    private int pageSize;
    /**
     * The caller passes both the anchoring values (anchoringId, upperSize, bottomSize, inclusive)
     * and the paging values (page, pageSize). Only one group reaches the request.
     */
    public GetPostDetailListTask(String cbid,String postId,int sortType,String anchoringId,int upperSize,
                                 int bottomSize,boolean inclusive,int page,int pageSize,ReaderJSONNetTaskListener callback) {
        super(callback);
        this.cbid = cbid;
        this.postId = postId;
        this.sortType = sortType;
        this.page = page;
        this.anchoringId = anchoringId;
        this.upperSize = upperSize;
        this.bottomSize = bottomSize;
        this.inclusive = inclusive;
        this.pageSize = pageSize;
        mUrl = ServerUrl.BookClubCircle.postDetailUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        JSONObject anchoringParam = new JSONObject();
        JSONObject pageParam = new JSONObject();
        try {
            object.put("cbid",cbid);
            object.put("postId",postId);
            object.put("sortType",sortType);
            // Only a null anchoringId selects paging. For anchoringId "c9", upperSize 5,
            // bottomSize 5 and inclusive true, the body gets anchoringParam
            // {"anchoringId":"c9","upperSize":5,"bottomSize":5,"inclusive":true}, and page and
            // pageSize are ignored.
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
