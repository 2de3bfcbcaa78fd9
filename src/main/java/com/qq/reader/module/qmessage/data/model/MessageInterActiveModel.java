package com.qq.reader.module.qmessage.data.model;

import org.json.JSONObject;

/**
 * An interaction message: someone answered or reacted to what the user wrote. Its "data" object
 * gives the text ("content"), the user's text it refers to, the source line under it and the
 * sender ("sender": "nickname", "icon", "authorid", "userid", "isManito" for a famous author, as
 * the notification messages give them, and the sender's fan tag).
 */
public class MessageInterActiveModel extends MessageBaseModel {
    private String content = "";
    private String referredText = "";
    private String sourceText = "";
    private String userTag = "";
    private String userId = "";
    private String authorId = "";
    private String avatarUrl = "";
    private String nickName = "";
    private boolean author;

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        JSONObject data = obj == null ? null : obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        content = data.optString("content");
        referredText = data.optString("referredText");
        sourceText = data.optString("sourceText");
        JSONObject sender = data.optJSONObject("sender");
        if (sender != null) {
            nickName = sender.optString("nickname");
            avatarUrl = sender.optString("icon");
            authorId = sender.optString("authorid");
            userId = sender.optString("userid");
            author = sender.optInt("isManito", 0) == 1;
            userTag = sender.optString("userTag");
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReferredText() {
        return referredText;
    }

    public String getSourceText() {
        return sourceText;
    }

    public String getUserTag() {
        return userTag;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isAuthor() {
        return author;
    }
}
