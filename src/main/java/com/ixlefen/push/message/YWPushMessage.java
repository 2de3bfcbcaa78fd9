package com.ixlefen.push.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A push message as the push SDK hands it to the app: its id, title, content and the extra
 * (JSON text) the app reads its action from.
 */
public class YWPushMessage implements Serializable {
    private String msgId;
    private String title;
    private String content;
    private String extra;

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }

    public static JSONObject convert2JSONObject(YWPushMessage message) {
        JSONObject json = new JSONObject();
        if (message == null) return json;
        try {
            json.put("msgId", message.msgId);
            json.put("title", message.title);
            json.put("content", message.content);
            json.put("extra", message.extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return convert2JSONObject(this).toString();
    }
}
