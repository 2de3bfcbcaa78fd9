/*
 * Posts a reply to a paragraph comment as a JSON body. The constructor fixes the comment id, reply
 * text and URL, and the setters fill the book, chapter, offset, quote and prefix fields.
 * getRequestContent reads these fields when the body is built, so every setter call must come
 * before sending. The request is a logged-in POST, and success and final failure are both recorded
 * under one RDM event.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfigUrls;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.businesstask.ordinal.NetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复段评的接口
 */
public class ParaCommentReplyTask extends ReaderProtocolJSONTask {
    private String replyStr;
    private long bid;
    private long ccid;
    private long paragraphOffset;
    private String quoteMsg;
    private String replyContent;
    private String commentId;
    private String imgs;

    public ParaCommentReplyTask(String commentId, String replyContent, NetTaskListener listener) {
        super(listener);
        this.commentId = commentId;
        this.replyContent = replyContent;
        mUrl = AppConfigUrls.ParaComment.REPLY_URL;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    /**
     * Passes null as the listener, so no response callback is registered here.
     */
    public ParaCommentReplyTask(String commentId, String replyContent, String imgs) {
        super(null);
        this.commentId = commentId;
        this.replyContent = replyContent;
        this.imgs = imgs;
        mUrl = AppConfigUrls.ParaComment.REPLY_URL;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public void setCcid(long ccid) {
        this.ccid = ccid;
    }

    public void setParagraphOffset(long paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public void setQuoteMsg(String quoteMsg) {
        this.quoteMsg = quoteMsg;
    }

    /**
     * The prefix is sent as the extend field of the reply unit.
     */
    public void setReplyPrefix(String replyStr) {
        this.replyStr = replyStr;
    }

    @Override
    protected String getRequestContent() {
        // Unset numeric fields go out as 0. org.json's put with a null value removes the key, so
        // an unset quoteMsg or reply prefix is left out of the body.
        JSONObject contentObject = new JSONObject();
        try {
            // The book id goes out under the key cbid, and the comment id goes out under
            // rootUgcId.
            contentObject.put("cbid", bid);
            contentObject.put("ccid", ccid);
            contentObject.put("paragraphOffset", paragraphOffset);
            contentObject.put("quoteMsg", quoteMsg);
            contentObject.put("rootUgcId", commentId);
            // The reply text is sent as a single unit with order 1. Its type and skipAudit values
            // are strings, not a number and a boolean.
            JSONArray contextUnitList = new JSONArray();
            JSONObject contentParam = new JSONObject();

            contentParam.put("context", replyContent);
            contentParam.put("type", "1");
            contentParam.put("order", 1);
            contentParam.put("skipAudit", "false");
            contentParam.put("extend", replyStr);
            contextUnitList.put(contentParam);
            contentObject.putOpt("contextUnitList", contextUnitList);
        } catch (JSONException e) {
            // A JSON error is only logged, and the body is whatever had been put before it.
            e.printStackTrace();
        }
        return contentObject.toString();
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public boolean isNeedLogin() {
        return true;
    }


    @Override
    protected void reportSuccessToRDM(boolean result) {
        super.reportSuccessToRDM(result);
        RDM.stat("event_para_comment_reply", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean handleResult, Exception e) {
        super.reportFinallyErrorToRDM(handleResult, e);
        RDM.stat("event_para_comment_reply", false, getTaskExecTime(), 0, null, true, false, ReaderApplication.getApplicationImp());
    }
}
