/*
 * Deletes one UGC item by sending a JSON POST to deleteUgcUrl with the book id, the item id and a
 * type value. The listener is handed to the ReaderProtocolJSONTask constructor.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 删除
 */
public class PostDeleteTask extends ReaderProtocolJSONTask {

    private String cbid;
    private String ugcId;
    private int type;

    public PostDeleteTask(String cbid, String ugcId, int type, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.cbid = cbid;
        this.ugcId = ugcId;
        this.type = type;
        mUrl = ServerUrl.BookClubCircle.deleteUgcUrl;
    }

    @Override
    protected String getRequestContent() {
        // A JSONException from put is caught and printed, and whatever was added so far is still
        // serialized and sent. With Android's org.json, putting a null String removes that key, so
        // a null id is left out of the body.
        JSONObject object = new JSONObject();
        try {
            object.put("cbid", cbid);
            object.put("ugcId", ugcId);
            object.put("type", type);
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
