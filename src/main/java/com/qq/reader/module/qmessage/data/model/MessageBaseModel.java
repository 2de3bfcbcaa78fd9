package com.qq.reader.module.qmessage.data.model;

import com.qq.reader.module.qmessage.data.viewtype.ViewTypeManager;

import org.json.JSONObject;

/**
 * One message of the message center, as the server sends it ("mid", "type", "subtype",
 * "sumtype", "ctime", "qurl", "title") and as the message tables store it (messageid, type, time,
 * json, isnew, read, subtype, uniontype).
 */
public class MessageBaseModel {
    private long messageId;
    private int type;
    private int subType;
    private long unionType;
    private long time;
    private long createTime;
    private boolean isNew;
    private boolean read;
    private String qurl = "";
    private String title = "";
    private String statExtra = "";
    private String rawJson = "";
    private JSONObject json = new JSONObject();
    private boolean parsedFromJson;

    /** Reads the fields every message has; the kinds of message read their own data beside. */
    public void fromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        json = obj;
        rawJson = obj.toString();
        messageId = obj.optLong("mid");
        type = obj.optInt("type", 1);
        subType = obj.optInt("subtype");
        unionType = obj.optLong("sumtype");
        createTime = obj.optLong("ctime");
        time = createTime;
        qurl = obj.optString("qurl");
        title = obj.optString("title");
        statExtra = obj.optString("stat_params");
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getMid() {
        return messageId;
    }

    public void setMid(long mid) {
        this.messageId = mid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The list view type of this kind of message (ViewTypeManager), which picks the card that shows it. */
    public int getViewType() {
        return ViewTypeManager.viewTypeOf(getClass());
    }

    /** The kind of message, as the long-click action reports it. */
    public int getMessageType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public long getUnionType() {
        return unionType;
    }

    public void setUnionType(long unionType) {
        this.unionType = unionType;
    }

    public void setSumType(long sumType) {
        this.unionType = sumType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
        this.time = createTime;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isUnread() {
        return !read;
    }

    public void setUnread(boolean unread) {
        this.read = !unread;
    }

    public String getQurl() {
        return qurl;
    }

    public String getTitle() {
        return title;
    }

    /** The title the logs name the message by. */
    public String getTitleName() {
        return getTitle();
    }

    /** Marks a message that came from the server's answer rather than from the store. */
    public void setParsedFromJson(boolean parsedFromJson) {
        this.parsedFromJson = parsedFromJson;
    }

    public String getStatExtra() {
        return statExtra;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
        try {
            this.json = new JSONObject(rawJson);
        } catch (Exception e) {
            // json keeps what it held; the raw text is still what gets stored
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
        this.rawJson = this.json.toString();
    }

    public String getJsonString() {
        return rawJson;
    }
}
