package com.qq.reader.module.qmessage.data.model;

import org.json.JSONObject;

/**
 * A reply message: someone replied to the user's comment. Beside the interaction's fields (the
 * replier, the reply and the text it answers), its "data" object gives the book and chapter, the
 * comment and reply ids (the like-back button needs both), the page it opens ("qurl", else the
 * message's) and whether the user has liked it back ("liked", which the card writes back there).
 */
public class MessageReplyModel extends MessageInterActiveModel {
    private String jumpUrl = "";
    private String commentId = "";
    private String replyId = "";
    private String bookName = "";
    private int chapterIndex;
    private boolean liked;

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);
        jumpUrl = getQurl();
        JSONObject data = obj == null ? null : obj.optJSONObject("data");
        if (data == null) {
            return;
        }
        jumpUrl = data.optString("qurl", jumpUrl);
        commentId = data.optString("commentId");
        replyId = data.optString("replyId");
        bookName = data.optString("bookName");
        chapterIndex = data.optInt("chapterIndex");
        liked = data.optBoolean("liked");
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
