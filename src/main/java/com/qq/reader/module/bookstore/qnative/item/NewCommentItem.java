/*
 * Parses a comment's JSON into public fields, a user node and a list of ReplyItem objects, one for
 * each object in "replyList". Every parse clears the reply list first, so parsing again replaces
 * the replies instead of appending to them. Several ids are read from a lowercase key with a
 * camelCase fallback. Integer flags become booleans by comparing them with 1. uiLevel and expanded
 * are not read from JSON; callers set them.
 */
package com.qq.reader.module.bookstore.qnative.item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment (or paragraph note) with its user, counts, agree state and the replies shown under
 * it, read from the comment's JSON.
 */
public class NewCommentItem extends Item {

    /** A reply shown under the comment. */
    public static class ReplyItem {
        /**
         * fakeReplyId is not parsed; it changes only through its setter.
         */
        private String replyId = "";
        private String fakeReplyId = "";
        private String commentId = "";
        private String content = "";
        // 1 回复评论，2 回复某条回复
        private int replyType;
        private long createTime;
        private int isAuthor;
        /**
         * -10010 is the value both before parsing and when "showAuthorTag" is absent.
         */
        private int showAuthorTag = -10010;
        private UserNode user;
        // 被回复的人
        private UserNode replyedUser;
        private long replyedUin;

        public void parseData(JSONObject json) {
            // The lowercase key ("replyid", "commentid") is tried first, with the camelCase key as
            // the fallback.
            replyId = json.optString("replyid", json.optString("replyId"));
            commentId = json.optString("commentid", json.optString("commentId"));
            content = json.optString("content");
            // replyType is 1 when the key is absent.
            replyType = json.optInt("replyType", 1);
            createTime = json.optLong("createTime");
            isAuthor = json.optInt("isAuthor");
            showAuthorTag = json.optInt("showAuthorTag", -10010);
            // user is always a new node built from the "user" object, which may be null.
            // replyedUser stays null when "replyedUser" is absent.
            user = new UserNode(json.optJSONObject("user"));
            JSONObject replied = json.optJSONObject("replyedUser");
            replyedUser = replied == null ? null : new UserNode(replied);
            replyedUin = json.optLong("replyedUin");
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        /** The id a reply has locally until the server gives it its own. */
        public String getFakeReplyId() {
            return fakeReplyId;
        }

        public void setFakeReplyId(String fakeReplyId) {
            this.fakeReplyId = fakeReplyId;
        }

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getReplyType() {
            return replyType;
        }

        public void setReplyType(int replyType) {
            this.replyType = replyType;
        }

        public long getCreateTime() {
            return createTime;
        }

        /**
         * Only exactly 1 counts as the author; any other value, including 0 from a missing key,
         * gives false.
         */
        public boolean isAuthor() {
            return isAuthor == 1;
        }

        public void setIsAuthor(int isAuthor) {
            this.isAuthor = isAuthor;
        }

        public int getShowAuthorTag() {
            return showAuthorTag;
        }

        public void setShowAuthorTag(int showAuthorTag) {
            this.showAuthorTag = showAuthorTag;
        }

        public UserNode getUser() {
            return user;
        }

        public void setUser(UserNode user) {
            this.user = user;
        }

        public UserNode getReplyedUser() {
            return replyedUser;
        }

        public void setReplyedUser(UserNode replyedUser) {
            this.replyedUser = replyedUser;
        }

        public long getReplyedUin() {
            return replyedUin;
        }

        public void setReplyedUin(long replyedUin) {
            this.replyedUin = replyedUin;
        }
    }

    /**
     * user starts as an empty node so getUser returns a node even before parsing.
     */
    public UserNode user = new UserNode();
    public String commentId = "";
    public String replyId = "";
    public String paraReplyId = "";
    public long bid;
    public String content = "";
    public int agreeCount;
    // 0 未点赞，1 已点赞，-1 点踩
    public int agreeStatus;
    public int replyCount;
    public long createTime;
    public String timeText = "";
    public String repliedNick = "";
    public int originType;
    public int unionType;
    public int pkSide;
    public int authorityFlags;
    public boolean isHotNote;
    public int isBestNote;
    public boolean expanded;
    public String kols = "";
    public int reportEntranceType;
    private boolean isTopReply;
    private boolean highlighted;
    private int uiLevel;
    private int index;
    private final List<ReplyItem> replyList = new ArrayList<>();

    @Override
    public void parseData(JSONObject json) {
        if (json == null) {
            return;
        }
        // kols is copied from the new user node, so it changes with the user on each parse.
        user = new UserNode(json.optJSONObject("user"));
        kols = user.kols;
        commentId = json.optString("commentid", json.optString("commentId"));
        replyId = json.optString("replyid", json.optString("replyId"));
        paraReplyId = json.optString("paraReplyId");
        bid = json.optLong("bid");
        content = json.optString("content");
        agreeCount = json.optInt("agree");
        agreeStatus = json.optInt("agreestatus");
        replyCount = json.optInt("replyCount");
        createTime = json.optLong("createTime");
        timeText = json.optString("timeText");
        repliedNick = json.optString("repliedNick");
        originType = json.optInt("originType");
        unionType = json.optInt("unionType");
        pkSide = json.optInt("pkSide");
        authorityFlags = json.optInt("authorityFlags");
        // isHotNote, isTop and highlight become true only for the value 1. isBestNote keeps the
        // raw int.
        isHotNote = json.optInt("isHotNote") == 1;
        isBestNote = json.optInt("isBestNote");
        isTopReply = json.optInt("isTop") == 1;
        highlighted = json.optInt("highlight") == 1;
        index = json.optInt("index");
        // The list is cleared before filling, so a reparse replaces the replies; a missing
        // "replyList" leaves it empty.
        replyList.clear();
        JSONArray replies = json.optJSONArray("replyList");
        if (replies != null) {
            for (int i = 0; i < replies.length(); i++) {
                JSONObject r = replies.optJSONObject(i);
                // Array entries that are not objects are skipped, so the list can be shorter than
                // the array.
                if (r != null) {
                    ReplyItem item = new ReplyItem();
                    item.parseData(r);
                    replyList.add(item);
                }
            }
        }
    }

    public UserNode getUser() {
        return user;
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller show up in this item.
     */
    public List<ReplyItem> getReplyList() {
        return replyList;
    }

    public boolean isTopReply() {
        return isTopReply;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** The floor text of the comment ("3楼"); empty without a floor. */
    public String getIndexText() {
        // An index of 0 or below, including 0 from a missing key, gives the empty string; 12 gives
        // "12楼".
        return index > 0 ? index + "楼" : "";
    }

    public int getUiLevel() {
        return uiLevel;
    }

    /**
     * The only way uiLevel changes; parseData never sets it.
     */
    public void setUiLevel(int level) {
        uiLevel = level;
    }
}
