/*
 * Deletes a golden sentence with a JSON POST to the role delete URL. The constructor stores the
 * parent id, the item id, the item type and the business type. getRequestContent writes these four
 * fields unchanged into the body.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 删除金句
 */

public class GoldenSentenceDeleteTask extends ReaderProtocolJSONTask {
    /**
     * This is held as a long, so ugcLevel1Id goes out as a JSON number. GoldenSentencePraiseTask
     * takes the same key as a String.
     */
    private long ugcLevel1Id;
    private String ugcId;
    private int type;
    private int bussinessType;
    public GoldenSentenceDeleteTask(long ugcLevel1Id, String ugcId, int type, int bussinessType, ReaderJSONNetTaskListener callback) {
        super(callback);
        this.ugcLevel1Id = ugcLevel1Id;
        this.ugcId = ugcId;
        this.type = type;
        this.bussinessType = bussinessType;
        mUrl = ServerUrl.Role.deleteUgcUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            // For ugcLevel1Id 42, ugcId "u7", type 1 and bussinessType 3, the body carries
            // "ugcLevel1Id":42,"bussinessType":3,"ugcId":"u7","type":1. The key spelling
            // bussinessType is sent exactly as written.
            object.put("ugcLevel1Id",ugcLevel1Id);
            object.put("bussinessType",bussinessType);
            object.put("ugcId", ugcId);
            object.put("type",type);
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
