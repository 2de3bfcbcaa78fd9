/*
 * Holds one reply on a post's second page: plain fields for counts, floor, level, time and device,
 * plus a nullable author, a nullable reply-to user and an optional quoted reply in the nested
 * QuoteReplyPost. Only setFloorIndex and hasAuthor do more than store or return a field. Fields
 * are protected, so subclasses and classes in this package can read them directly; agreeStr,
 * noteLevel, status, visitor and timeText have setters but no getters here.
 */
package com.qq.reader.module.post.secondpage;

import androidx.annotation.Nullable;

/**
 * des 回复
 */
public class ReplyPost {

    /**
     * Quoted reply shown inside a reply: its writer, the user it answered and its text. replyTo
     * may be null, so readers of getReplyTo must check it.
     */
    public static class QuoteReplyPost {
        private PostUser author;
        private @Nullable
        PostUser replyTo;
        private String content;

        public String getContent() {
            return content;
        }

        public PostUser getAuthor() {
            return author;
        }

        public @Nullable
        PostUser getReplyTo() {
            return replyTo;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setAuthor(PostUser author) {
            this.author = author;
        }

        public void setReplyTo(@Nullable PostUser replyTo) {
            this.replyTo = replyTo;
        }
    }

    protected boolean deleted;//是否被删除
    /**
     * Numeric id; replyId below carries the server's string form separately, and neither setter
     * derives one from the other.
     */
    protected int id;//回复的id
    protected String content;
    protected int agreeCount;//赞的数量
    protected boolean agreed;//是否点赞过
    /**
     * Never negative once set through setFloorIndex, which clamps to 0.
     */
    protected int floorIndex;//楼层
    protected int replyCount;//回复的数量
    protected int level;//层级
    protected String location;//位置
    protected String deviceName;//设备名
    protected String timeText;//时间格式化
    protected long time;//时间戳
    protected String replyId;//回复的id（服务端字符串id）
    protected boolean visitor;//是否游客
    protected String agreeStr;//点赞数的展示文字
    protected int noteLevel;
    protected int status;
    protected int showMode;
    /**
     * May be null; hasAuthor guards it, but getAuthor returns it as is, so callers must handle
     * null.
     */
    @Nullable
    private PostUser author;
    /**
     * Null when the reply quotes nothing; getQuote passes the null through.
     */
    @Nullable
    private QuoteReplyPost quote;
    /**
     * May be null; getReplyTo returns it as is.
     */
    @Nullable
    private PostUser replyTo;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getAgreeCount() {
        return agreeCount;
    }

    public String getLocation() {
        return location;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public PostUser getAuthor() {
        return author;
    }

    public QuoteReplyPost getQuote() {
        return quote;
    }

    public PostUser getReplyTo() {
        return replyTo;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public int getLevel() {
        return level;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public boolean isDeleted() {
        return deleted;
    }


    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public void setAgreeStr(String agreeStr) {
        this.agreeStr = agreeStr;
    }

    public void setNoteLevel(int noteLevel) {
        this.noteLevel = noteLevel;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getShowMode() {
        return showMode;
    }

    /** Whether the reply's user is the book's author. */
    public boolean hasAuthor() {
        // A null author gives false, so callers need no null check of their own.
        return author != null && author.isAuthor();
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setAgreeCount(int agreeCount) {
        this.agreeCount = agreeCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setAuthor(PostUser author) {
        this.author = author;
    }

    public void setQuote(QuoteReplyPost quote) {
        this.quote = quote;
    }

    public void setReplyTo(PostUser replyTo) {
        this.replyTo = replyTo;
    }

    public void setFloorIndex(int floorIndex) {

        // Negative input is clamped: setFloorIndex(-3) stores 0, while 5 stays 5. The parameter is
        // reassigned before the store, so this setter never leaves a negative value in the field.
        if (floorIndex < 0)
            floorIndex = 0;

        this.floorIndex = floorIndex;
    }
}
