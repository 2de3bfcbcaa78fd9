/*
 * Posts a reply to a paragraph comment as a JSON body that requires login. The constructor stores
 * the comment id and the reply text. setBid and setImgs fill optional fields, and they must be
 * called before getRequestContent builds the body to be included.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.appconfig.OldServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParaCommentSecondPageReplyTask extends ReaderProtocolJSONTask {
    /**
     * Stays 0 if setBid is never called, and is then sent as the string "0".
     */
    private long bid;
    private String commentId;
    private String imgs;
    private String replyContent;

    public ParaCommentSecondPageReplyTask(String commentId, String replyContent, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.commentId = commentId;
        this.replyContent = replyContent;
        this.mUrl = OldServerUrl.ParaCommentUrl.secondPageReplyUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("repedId", this.commentId);
            jSONObject.put("repContent", this.replyContent);
            // imgs must hold the text of a JSON array. A null or empty value leaves the key out. A
            // malformed value throws JSONException, which is caught below, so bid is then never
            // added.
            if (!TextUtils.isEmpty(this.imgs)) {
                jSONObject.put("imgs", new JSONArray(this.imgs));
            }
            jSONObject.put("bid", String.valueOf(this.bid));
        } catch (JSONException e) {
            // On a JSON error, the partly filled object is still serialized and sent.
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }
}
