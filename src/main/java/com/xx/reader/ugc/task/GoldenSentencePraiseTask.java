/*
 * Sends a praise action on a golden sentence to the role like URL. The constructor stores the ids,
 * item type, operation code and business type. getRequestContent writes all five fields into a
 * JSON POST body.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 金句点赞
 */

public class GoldenSentencePraiseTask extends ReaderProtocolJSONTask {
    private int operateType;
    private String ugcId;
    /**
     * This is a String here, so ugcLevel1Id is sent as a JSON string. A null value removes the key
     * from the body, because org.json drops a mapping put with null.
     */
    private String ugcLevel1Id;
    private int ugcType;
    private int bussinessType = -1;
    public GoldenSentencePraiseTask(String ugcLevel1Id, String ugcId, int ugcType, int operateType, int bussinessType, ReaderJSONNetTaskListener callback) {
        super(callback);
        this.ugcLevel1Id = ugcLevel1Id;
        this.ugcType = ugcType;
        this.ugcId = ugcId;
        this.operateType = operateType;
        this.bussinessType = bussinessType;
        mUrl = ServerUrl.Role.likeUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            // For ugcLevel1Id "42", ugcId "u7", ugcType 1, operateType 0 and bussinessType 2, the
            // body holds
            // "ugcLevel1Id":"42","operateType":0,"ugcId":"u7","ugcType":1,"bussinessType":2.
            object.put("ugcLevel1Id",ugcLevel1Id);
            object.put("operateType",operateType);
            object.put("ugcId", ugcId);
            object.put("ugcType",ugcType);
            object.put("bussinessType",bussinessType);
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
