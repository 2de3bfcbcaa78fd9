/*
 * Publishes a comment on a book-club post via BookClubCircle.createCommentOrReplyUrl as a JSON
 * POST. The body has the book id, the post tag, the parent and root UGC ids, a fixed replyType of
 * 1, and a single text unit. It matches the reply task except for replyType and the optional
 * extend field.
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
public class PublishPostCommentTask extends ReaderProtocolJSONTask {

    private String postTag;
    private String cbid;
    private String parentUgcId;
    private String rootUgcId;
    private String context;

    /**
     * The argument order is cbid then postTag, while the fields are assigned in a different order;
     * only the parameter names decide what goes where.
     */
    public PublishPostCommentTask(String cbid, String postTag, String parentUgcId, String rootUgcId, String context, ReaderJSONNetTaskListener listener) {
        super(listener);
        this.cbid = cbid;
        this.rootUgcId = rootUgcId;
        this.postTag = postTag;
        this.parentUgcId = parentUgcId;
        this.context = context;
        mUrl = ServerUrl.BookClubCircle.createCommentOrReplyUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("cbid", cbid);
            object.put("tag", postTag);
            object.put("parentUgcId", parentUgcId);
            object.put("rootUgcId", rootUgcId);
            // The reply task sends 2 here for the same endpoint; this value is what tells the two
            // request kinds apart in the body.
            object.put("replyType", 1);
            JSONObject textObj = new JSONObject();
            textObj.put("context", context);
            textObj.put("type", "1");
            // type is sent as the string "1" and order as the number 1, inside a one-element
            // contextUnitList.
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
