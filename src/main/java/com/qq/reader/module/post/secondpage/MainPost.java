/*
 * Holds the data of one main post and its crowdfunding block. PostSecondMainModel.parseResponse
 * fills it from the noteInfo and crowdfunding JSON objects, and PostSecondMainModel.agree later
 * changes agreed and agreeCount in place for optimistic likes.
 */
package com.qq.reader.module.post.secondpage;

/**
 * des 主帖
 */
public class MainPost {

    /**
     * Parsed from the crowdfunding fid; the model rejects a parse that leaves it at 0.
     */
    private long fid;
    /**
     * An empty or null value makes parseResponse return false.
     */
    private String commentId;//该帖子的评论id
    /**
     * Stays 0 when the response has no crowdfunding object; it is sent with like requests.
     */
    private long bid;
    private String noteId;
    private String content;
    private String desc;//说明
    private int replyCount;//回复数量
    /**
     * True only when the note's isVisitor is 1; the main card's avatar click does nothing while
     * this is false.
     */
    private boolean visitor;
    /**
     * Set from isAgree == 0 in the note JSON, so a missing key means not agreed.
     */
    private boolean agreed;//true: 已赞过
    private int agreeCount;//点赞数量
    private String url;
    private PostUser user;//发帖人

    public int getAgreeCount() {
        return agreeCount;
    }

    public long getBid() {
        return bid;
    }

    public String getCommentId() {
        return commentId;
    }

    public long getFid() {
        return fid;
    }

    public String getNoteId() {
        return noteId;
    }

    public String getContent() {
        return content;
    }

    public PostUser getUser() {
        return user;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public boolean isVisitor() {
        return visitor;
    }


    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public void setBid(long bid) {
        this.bid = bid;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUser(PostUser user) {
        this.user = user;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }
}
