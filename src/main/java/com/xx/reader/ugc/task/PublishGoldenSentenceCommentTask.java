/*
 * Publishes a comment through Role.createCommentOrReplyUrl as a JSON POST. The item is addressed
 * by three long level ids plus parent and root UGC ids. The text travels as a one-element
 * contextUnitList. replyType is fixed at 1 and bussinessType at 201, so this task always sends
 * that reply type and business type.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 发布评论
 */
public class PublishGoldenSentenceCommentTask extends ReaderProtocolJSONTask {

    private long ugcLevel1Id;
    private long ugcLevel2Id;
    private long ugcLevel3Id;
    private String parentUgcId;
    private String rootUgcId;
    private String context;

    public PublishGoldenSentenceCommentTask(long ugcLevel1Id, long ugcLevel2Id, long ugcLevel3Id, String parentUgcId, String rootUgcId, String context, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.ugcLevel1Id = ugcLevel1Id;
        this.ugcLevel2Id = ugcLevel2Id;
        this.ugcLevel3Id = ugcLevel3Id;
        this.rootUgcId = rootUgcId;
        this.parentUgcId = parentUgcId;
        this.context = context;
        mUrl = ServerUrl.Role.createCommentOrReplyUrl;
    }

    @Override
    protected String getRequestContent() {
        // Longs are written as JSON numbers; null parentUgcId or rootUgcId values drop their keys,
        // because org.json removes a mapping put with null.
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("ugcLevel1Id", ugcLevel1Id);
            object.put("ugcLevel2Id", ugcLevel2Id);
            object.put("ugcLevel3Id", ugcLevel3Id);
            object.put("parentUgcId", parentUgcId);
            object.put("rootUgcId", rootUgcId);
            object.put("replyType", 1);
            object.put("bussinessType", 201);
            // Each text unit carries the text under "context", a type sent as the string "1" (not
            // a number), and order 1. Only one unit is ever built.
            JSONObject textObj = new JSONObject();
            textObj.put("context", context);
            textObj.put("type", "1");
            textObj.put("order", 1);
            array.put(textObj);
            object.put("contextUnitList", array);
        } catch (Exception e) {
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
