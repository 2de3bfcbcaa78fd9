package com.qq.reader.module.qmessage.data.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A writer's dynamic: an author the user follows posted something. Its "data" object gives the
 * sender ("sender": "nickname", "icon", "authorid", "userid", "type" 1 for an author, the fan tag),
 * the post's title, text and description, its pictures ("images": the first is shown, the count
 * beside it), the source line, the page it opens ("qurl", else the message's) and the user it
 * points at ("targetUserId", "targetUserType" 1 for an author).
 */
public class MessageWriterDynamicModel extends MessageBaseModel {
    private String title = "";
    private String content = "";
    private String description = "";
    private String imageUrl = "";
    private int imageCount;
    private String source = "";
    private String jumpUrl = "";
    private long targetUserId;
    private int targetUserType;
    private String senderName = "";
    private String senderIconUrl = "";
    private String senderAuthorId = "";
    private String senderUid = "";
    private String senderTag = "";
    private int senderType;

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        jumpUrl = getQurl();
        title = super.getTitle();
        JSONObject data = obj == null ? null : obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        title = data.optString("title", title);
        content = data.optString("content");
        description = data.optString("description");
        source = data.optString("source");
        jumpUrl = data.optString("qurl", jumpUrl);
        targetUserId = data.optLong("targetUserId");
        targetUserType = data.optInt("targetUserType");
        JSONArray images = data.optJSONArray("images");
        if (images != null && images.length() > 0) {
            imageCount = images.length();
            imageUrl = images.optString(0);
        }
        JSONObject sender = data.optJSONObject("sender");
        if (sender != null) {
            senderName = sender.optString("nickname");
            senderIconUrl = sender.optString("icon");
            senderAuthorId = sender.optString("authorid");
            senderUid = sender.optString("userid");
            senderTag = sender.optString("userTag");
            senderType = sender.optInt("type");
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getSource() {
        return source;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public long getTargetUserId() {
        return targetUserId;
    }

    public int getTargetUserType() {
        return targetUserType;
    }

    /** When the dynamic was sent: the message's creation time. */
    public long getSendTime() {
        return getCreateTime();
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderIconUrl() {
        return senderIconUrl;
    }

    public String getSenderAuthorId() {
        return senderAuthorId;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public String getSenderTag() {
        return senderTag;
    }

    public int getSenderType() {
        return senderType;
    }
}
