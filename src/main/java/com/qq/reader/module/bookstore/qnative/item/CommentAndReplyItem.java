/*
 * Holds one reply of a comment thread, or the comment itself. parseData fills it from its JSON,
 * and the thread views read it through its fields and getters. Unlike BookItem, every key is read
 * without keeping the old value, so parsing again resets missing fields to 0, false or empty. Only
 * repliedReply keeps its earlier value when the new entry has none.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONObject;

/**
 * A reply of a comment thread (or the comment itself): its user, the reply it answers, counts,
 * agree state and times, read from the reply's JSON.
 */
public class CommentAndReplyItem extends Item {
    public UserNode user = new UserNode();
    public String replyId = "";
    public String commentId = "";
    public String bookId = "";
    public long bid;
    public String title = "";
    public String content = "";
    public int agreeCount;
    // 0 未点赞，1 已点赞，-1 点踩
    public int agreeStatus;
    public int replyCount;
    // 被回复的回复
    public ReplyItem repliedReply;
    public String repliedNick = "";
    public boolean repliedIsAuthor;
    public String repliedAuthorId = "";
    public String repliedUid = "";
    // 1 回复了某条回复
    public int replyLevel;
    public int replyType;
    public String replyUserName = "";
    public boolean replyIsAuthor;
    public String replyAuthorTag = "";
    public String replyUid = "";
    public int unionType;
    public int pkSide;
    public int level;
    public String timeText = "";
    public long publishTime;
    public String publishTimeText = "";
    public long createTime;
    public boolean expanded;
    public boolean hasPrizeEvent;
    private boolean top;
    private boolean hot;
    private int index;
    private int uiLevel;

    @Override
    public void parseData(JSONObject json) {
        // A null entry leaves every field as it was.
        if (json == null) {
            return;
        }
        // A fresh UserNode is made from the "user" object on each parse, even when the entry has
        // no such object.
        user = new UserNode(json.optJSONObject("user"));
        // The lower-case key wins: {"replyId":"7"} gives "7", while an entry with both "replyid"
        // and "replyId" takes "replyid". The comment id is read the same way.
        replyId = json.optString("replyid", json.optString("replyId"));
        commentId = json.optString("commentid", json.optString("commentId"));
        // The numeric bid and its string form both come from the same "bid" key.
        bid = json.optLong("bid");
        bookId = json.optString("bid");
        title = json.optString("title");
        content = json.optString("content");
        agreeCount = json.optInt("agree");
        agreeStatus = json.optInt("agreestatus");
        replyCount = json.optInt("replycount");
        // The answered reply is parsed into its own ReplyItem only when the entry nests one.
        JSONObject replied = json.optJSONObject("repliedReply");
        if (replied != null) {
            repliedReply = new ReplyItem();
            repliedReply.parseData(replied);
        }
        repliedNick = json.optString("repliednick");
        // Flags like this one arrive as ints; only 1 reads as true.
        repliedIsAuthor = json.optInt("repliedisauthor") == 1;
        repliedAuthorId = json.optString("repliedauthorid");
        repliedUid = json.optString("repliedUid");
        replyLevel = json.optInt("replylevel");
        replyType = json.optInt("replytype");
        replyUserName = json.optString("replyusername");
        replyIsAuthor = json.optInt("replyisauthor") == 1;
        replyAuthorTag = json.optString("replyAuthorTag");
        replyUid = json.optString("replyuid");
        unionType = json.optInt("unionType");
        pkSide = json.optInt("pkSide");
        level = json.optInt("level");
        timeText = json.optString("timeText");
        // publishTime and createTime both hold "createtime".
        publishTime = json.optLong("createtime");
        publishTimeText = json.optString("createtimeText");
        createTime = json.optLong("createtime");
        hasPrizeEvent = json.optInt("hasPrizeEvent") == 1;
        top = json.optInt("top") == 1;
        hot = json.optInt("hot") == 1;
        index = json.optInt("index");
        uiLevel = json.optInt("uiLevel");
    }

    public UserNode getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isHot() {
        return hot;
    }

    /** The floor text of the reply ("3楼"); empty without a floor. */
    public String getIndexText() {
        // A floor of 3 gives "3楼". A floor of 0, which is also the value when "index" is missing,
        // or any negative floor gives the empty string.
        return index > 0 ? index + "楼" : "";
    }

    public String getReplyId() {
        return replyId;
    }

    public int getUILevel() {
        return uiLevel;
    }
}
