/*
 * Claims a single new-user reward. The constructor stores one reward type code, and
 * getRequestContent sends it as the only field of a JSON POST body.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 领取新人单个奖励
 */

public class NewUserSingleObtainTask extends ReaderProtocolJSONTask {
    private int type;
    public NewUserSingleObtainTask(int type,ReaderJSONNetTaskListener callback) {
        super(callback);
        this.type = type;
        mUrl = ServerUrl.NewUserExclusivePage.singleTaskObtainUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            // For type 3 the body is {"type":3}. The value is a primitive int, so it is never null
            // and the key is always present.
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
