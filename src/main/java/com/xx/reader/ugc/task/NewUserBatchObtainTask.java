/*
 * Claims several new-user rewards in one POST. The constructor keeps the caller's list of reward
 * type codes. getRequestContent copies them in order into a JSON array under typeList.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量领取新人奖励
 */

public class NewUserBatchObtainTask extends ReaderProtocolJSONTask {
    private List<Integer> typeList;
    public NewUserBatchObtainTask(List<Integer> typeList, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.typeList = typeList;
        mUrl = ServerUrl.NewUserExclusivePage.batchTaskObtainUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        JSONArray typeArray = new JSONArray();
        try {
            // For [1,3] the body is {"typeList":[1,3]}, and an empty list gives {"typeList":[]}. A
            // null list or a null element throws NullPointerException during unboxing. The catch
            // logs it, and because typeList is never put, the body is {}.
            for (int type : typeList){
                typeArray.put(type);
            }
            object.put("typeList",typeArray);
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
