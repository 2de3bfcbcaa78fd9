/*
 * Holds one note or idea entry and its reply chain, filled from JSON by Gson through the
 * @SerializedName keys. The is- getters turn the payload's integer flags into booleans, each by
 * its own rule. Only the original text and the reply text can be changed after parsing, through
 * the two setters.
 */
package com.qq.reader.module.bookstore.qnative.model;

import com.google.gson.annotations.SerializedName;

public class SingleNoteIdeaEntity {
    @SerializedName("agree")
    private long agree;
    @SerializedName("bookChapterName")
    private String bookChapterName;
    @SerializedName("createTime")
    private String createTime;
    /**
     * Kept as an int; isDelOriginal reads any nonzero value as true.
     */
    @SerializedName("delOriginal")
    private int delOriginal;
    @SerializedName("icon")
    private String icon;
    @SerializedName("nick")
    private String nick;
    @SerializedName("originalContent")
    private String originalContent;
    @SerializedName("paraCmtId")
    private String paraCmtId;
    /**
     * Kept as an int; isPub reads it with the opposite sense to delOriginal.
     */
    @SerializedName("pub")
    private int pub;
    @SerializedName("repedUid")
    private String repedUid;
    @SerializedName("replyContent")
    private String replyContent;
    @SerializedName("replyCount")
    private long replyCount;
    @SerializedName("replyedAuthor")
    private boolean replyedAuthor;
    @SerializedName("replyedAuthorId")
    private String replyedAuthorId;
    @SerializedName("replyedNick")
    private String replyedNick;
    @SerializedName("replyedReplayAuthor")
    private boolean replyedReplayAuthor;
    @SerializedName("replyedReplayAuthorId")
    private String replyedReplayAuthorId;
    @SerializedName("replyedReplayNick")
    private String replyedReplayNick;
    @SerializedName("replyedReplayedUin")
    private String replyedReplayedUin;
    /**
     * Kept as an int; isShowAuthorTag treats only the exact value 1 as true.
     */
    @SerializedName("showAuthorTag")
    private int showAuthorTag;

    public long getAgree() {
        return this.agree;
    }

    public String getBookChapterName() {
        return this.bookChapterName;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getNick() {
        return this.nick;
    }

    public String getOriginalContent() {
        return this.originalContent;
    }

    public String getParaCmtId() {
        return this.paraCmtId;
    }

    public String getReplyedAuthorId() {
        return this.replyedAuthorId;
    }

    public String getReplyContent() {
        return this.replyContent;
    }

    public long getReplyCount() {
        return this.replyCount;
    }

    public String getRepedUid() {
        return this.repedUid;
    }

    public String getReplyedNick() {
        return this.replyedNick;
    }

    public String getReplyedReplayAuthorId() {
        return this.replyedReplayAuthorId;
    }

    public String getReplyedReplayedUin() {
        return this.replyedReplayedUin;
    }

    public String getReplyedReplayNick() {
        return this.replyedReplayNick;
    }

    public boolean isDelOriginal() {
        // Any nonzero value counts as deleted, so 1, 2 and -1 all give true and only 0 gives
        // false.
        return this.delOriginal != 0;
    }

    public boolean isPub() {
        // True only when pub is 0, so a payload value of 1 gives false; when the key is absent,
        // Gson leaves the field at 0 and this returns true.
        return this.pub == 0;
    }

    public boolean isReplyedAuthor() {
        return this.replyedAuthor;
    }

    public boolean isReplyedReplayAuthor() {
        return this.replyedReplayAuthor;
    }

    /**
     * The two text setters let callers replace parsed text in place; every other field stays as
     * Gson set it.
     */
    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public boolean isShowAuthorTag() {
        // Only exactly 1 shows the tag, so 0, 2 or a missing key (default 0) all give false.
        return this.showAuthorTag == 1;
    }
}
