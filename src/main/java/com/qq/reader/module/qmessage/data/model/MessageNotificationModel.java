package com.qq.reader.module.qmessage.data.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A notification message (a system or crowdfunding notice, a writer's thanks letter): its "data"
 * object gives the text ("content"), a picture ("img") and the sender ("sender": "title",
 * "nickname", "icon", "isManito" 1 for a famous author, "authorid", "userid", the fan tag
 * "userTag"); the page it opens is the message's "target", else its "qurl".
 */
public class MessageNotificationModel extends MessageBaseModel {
    private String content = "";
    private String senderTitle = "";
    private String senderNickname = "";
    private String senderIcon = "";
    private String img = "";
    private boolean manito;
    private String authorId = "";
    private String userId = "";
    private String authorTag = "";
    private String target = "";

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        if (obj == null) {
            return;
        }
        target = obj.optString("target").trim();
        JSONObject data = obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        content = data.optString("content");
        img = data.optString("img");
        JSONObject sender = data.optJSONObject("sender");
        if (sender != null) {
            senderTitle = sender.optString("title");
            senderNickname = sender.optString("nickname");
            senderIcon = sender.optString("icon");
            manito = sender.optInt("isManito", 0) == 1;
            authorId = sender.optString("authorid");
            userId = sender.optString("userid");
            authorTag = sender.optString("userTag");
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setSenderTitle(String senderTitle) {
        this.senderTitle = senderTitle;
    }

    public void setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
    }

    public void setSenderIcon(String senderIcon) {
        this.senderIcon = senderIcon;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setManito(boolean manito) {
        this.manito = manito;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /** The sender's name as the card shows it: its title, else its nickname. */
    @Override
    public String getTitle() {
        return TextUtils.isEmpty(senderTitle) ? senderNickname : senderTitle;
    }

    public String getIconUrl() {
        return senderIcon;
    }

    public String getImageUrl() {
        return img;
    }

    /** Whether the sender is a famous author (the "4-star" avatar and author page). */
    public boolean is4Star() {
        return manito;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthorTag() {
        return authorTag;
    }

    /** The page the message opens: its target, else its qurl. */
    public String getUrl() {
        return TextUtils.isEmpty(target) ? getQurl() : target;
    }

    /** The whole message, which a thanks letter reads its "data" -> "ext" from. */
    public JSONObject getLetterData() {
        return getJson();
    }
}
