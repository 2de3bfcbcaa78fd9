/*
 * Posts a reply to a paragraph comment and requires login. A caller creates it with the commented
 * id and reply text, then fills the chapter context through the setters. getRequestContent reads
 * the fields only when it builds the body, so the setters must be called first. The body names the
 * commented id as rootUgcId and holds a single text unit that carries the reply and its prefix.
 * Success and final failure are each reported to RDM under one event name, after the base
 * reporting.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.ReaderApplication;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;
import com.ixlefen.component.rdm.RDM;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段评回复
 */

public class ParaCommentReplyTask extends ReaderProtocolJSONTask {

    private String commentId;
    private String replyContent;
    private String imgs;
    private String bid;
    private long ccid;
    private int fromType;
    private int paragraphOffset;
    private String quoteMsg;
    private String replyStr;

    /**
     * Returning true marks this task as needing a logged-in user.
     */
    @Override
    public boolean isNeedLogin() {
        return true;
    }

    /**
     * This constructor passes null to the base class as the listener. It sets the same two fields
     * and URL as the other constructor.
     */
    public ParaCommentReplyTask(String commentId, String replyContent, String replyStr) {
        super(null);
        this.commentId = commentId;
        this.replyContent = replyContent;
        mUrl = ServerUrl.ParamComment.createReplyUgcUrl;
    }

    public ParaCommentReplyTask(String commentId, String replyContent, ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.commentId = commentId;
        this.replyContent = replyContent;
        mUrl = ServerUrl.ParamComment.createReplyUgcUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        try {
            // Any setter not called leaves a Java default here. fromType, ccid and paragraphOffset
            // become 0. Null cbid and quoteMsg drop their keys, because org.json removes a mapping
            // put with null.
            object.put("fromType",fromType);
            object.put("cbid",bid);
            object.put("ccid",ccid);
            object.put("paragraphOffset",paragraphOffset);
            object.put("quoteMsg",quoteMsg);
            // The commented id is sent as rootUgcId, which links the reply to its comment.
            object.put("rootUgcId",commentId);
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("context",replyContent);
            jsonObject.put("type","1");
            jsonObject.put("order",1);
            jsonObject.put("skipAudit","false");
            // extend takes the value from setReplyPrefix. When that was never called, replyStr is
            // null and the key is left out.
            jsonObject.put("extend",replyStr);
            jsonArray.put(jsonObject);
            // putOpt skips a null value, but jsonArray is never null here, so contextUnitList is
            // always added.
            object.putOpt("contextUnitList",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean isError, Exception error) {
        super.reportFinallyErrorToRDM(isError, error);
        RDM.stat("event_para_comment_reply", false, getTaskExecTime(), 0L,
                null, true, false, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportSuccessToRDM(boolean netRequest) {
        super.reportSuccessToRDM(netRequest);
        RDM.stat("event_para_comment_reply", true, getTaskExecTime(), 0L,
                null, ReaderApplication.getApplicationImp());
    }

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    /**
     * bid is sent under the key cbid in the request body.
     */
    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setCcid(long ccid) {
        this.ccid = ccid;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public void setQuoteMsg(String quoteMsg) {
        this.quoteMsg = quoteMsg;
    }

    /**
     * The value set here becomes the extend field of the reply's text unit.
     */
    public void setReplyPrefix(String replyStr) {
        this.replyStr = replyStr;
    }
}
