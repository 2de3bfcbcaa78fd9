/*
 * Publishes a paragraph comment. The constructor stores the source type, book, chapter, paragraph
 * offset, quoted text, comment text and an optional image. getRequestContent builds a POST body
 * whose contextUnitList holds one or two content units. It adds an image unit only when an image
 * is given, and it always adds a text unit.
 */
package com.xx.reader.ugc.task;

import com.xx.reader.api.bean.ParaCommentImage;
import com.xx.reader.appconfig.ServerUrl;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表段评
 */

public class ParaCommentPublishTask extends ReaderProtocolJSONTask {

    private String cbid;
    private long ccid;
    private int paragraphOffset;
    private String quoteMsg;
    private int fromType;
    private String content;
    private ParaCommentImage image;
    public ParaCommentPublishTask(int fromType, String cbid, long ccid, String quoteMsg, int paragraphOffset,
                                  String content,ParaCommentImage image,ReaderJSONNetTaskListener readerJSONNetTaskListener) {
        super(readerJSONNetTaskListener);
        this.fromType = fromType;
        this.cbid = cbid;
        this.ccid = ccid;
        this.quoteMsg = quoteMsg;
        this.content = content;
        this.image = image;
        this.paragraphOffset = paragraphOffset;
        mUrl = ServerUrl.ParamComment.createTopicUgcUrl;
    }

    @Override
    protected String getRequestContent() {
        JSONObject object = new JSONObject();
        // jsonArray becomes contextUnitList. jsonObject is the image unit and is filled only
        // inside the image branch.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try{
            object.put("fromType",fromType);
            object.put("cbid",cbid);
            object.put("ccid",ccid);
            object.put("paragraphOffset",paragraphOffset);
            // A null quoteMsg removes the key, because org.json drops a mapping put with null.
            object.put("quoteMsg",quoteMsg);

            // With an image, the array gets the image unit first (type "2", order 2) and then the
            // text unit. Without one, it holds only the text unit. For example, an image 300x200
            // gives
            // [{"image":{"imgurl":...,"width":300,"height":200},"context":...,"type":"2","order":2,"skipAudit":"false"},{"context":...,"type":"1","order":1,"skipAudit":"false"}].
            if(image != null){
                JSONObject imageObject = new JSONObject();
                imageObject.put("imgurl",image.getImgurl());
                imageObject.put("width",image.getWidth());
                imageObject.put("height",image.getHeight());
                jsonObject.put("image",imageObject);

                // The image unit also carries the comment text as context, so the same content
                // appears in both units.
                jsonObject.put("context",content);
                // type and skipAudit are sent as strings, while order is sent as a number.
                jsonObject.put("type","2");
                jsonObject.put("order",2);
                jsonObject.put("skipAudit","false");
                jsonArray.put(jsonObject);
            }

            // The text unit is added on every call, with or without an image.
            JSONObject contextJsonObject = new JSONObject();
            contextJsonObject.put("context",content);
            contextJsonObject.put("type","1");
            contextJsonObject.put("order",1);
            contextJsonObject.put("skipAudit","false");
            jsonArray.put(contextJsonObject);

            object.put("contextUnitList",jsonArray);
        } catch (JSONException e) {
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
