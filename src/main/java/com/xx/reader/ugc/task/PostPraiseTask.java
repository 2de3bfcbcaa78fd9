/*
 * Likes or unlikes a post by sending a JSON POST to likeUrl. ugcType is fixed at 1, and
 * bussinessType is added only when a caller has set it.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONObject;

/**
 * 点赞
 */
public class PostPraiseTask extends ReaderProtocolJSONTask {

    private String cbid;
    private String ugcId;
    private int operateType;
    /**
     * -1 marks "not set", so the key is left out of the body; a real value of -1 can therefore
     * never be sent.
     */
    private int bussinessType = -1;

    public PostPraiseTask(String cbid, String ugcId, int operateType, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.cbid = cbid;
        this.ugcId = ugcId;
        this.operateType = operateType;
        mUrl = ServerUrl.BookClubCircle.likeUrl;
    }


    @Override
    protected String getRequestContent() {
        // The body is built when the task asks for its content, so setBussinessType has to be
        // called before the task runs for the value to be included.
        JSONObject object = new JSONObject();
        try {
            object.put("cbid", cbid);
            // operateType is forwarded as given, with no check on its range.
            object.put("operateType", operateType);
            object.put("ugcId", ugcId);
            object.put("ugcType", 1);
            if (bussinessType != -1) {
                object.put("bussinessType", bussinessType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Optional; it only affects getRequestContent if called before the request body is built.
     */
    public void setBussinessType(int bussinessType) {
        this.bussinessType = bussinessType;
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
