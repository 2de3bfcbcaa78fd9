/*
 * Plain data holder for a user note on a book passage. It holds the book and chapter identity, the
 * quoted text or media, the user's comment, author and avatar details, and the publish time.
 * ReadNoteShareBuilder copies these values into a ReadShareContent. It also uses the book id,
 * chapter id, paragraph offset and ugc id to build the share link that the cards encode as a QR
 * code.
 */
package com.qq.reader.framework.note.note;

import com.xx.reader.api.bean.medialine.MediaTextImageBean;

public class Note {

    // 书籍名字
    private String bookName = null;
    // author
    private String author;
    // 章节名称
    private String chapterName = null;
    // 书籍ID
    private long bookId;
    // 书籍ViewTitle
    private String shareTitle = null;
    // 笔记评论
    private String comment = null;
    // 书籍集content
    private String quote = null;
    // 笔记创建时间
    private long publishTime;
    // UGC Id
    private String ugcId;

    /**
     * Stays -1 unless set, and that value is then written as is into the share link's
     * paragraphOffset parameter.
     */
    private int paragraphOffset = -1;
    /**
     * When this is non-null and has a thumbnail URL, the first share card shows this image instead
     * of the quoted text.
     */
    private MediaTextImageBean mediaBean;
    private long chapterId;
    private String source;
    private String avatarUrl;
    private String userNickname;

    public String getAuthor() {
        return author;
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getComment() {
        // Null is returned as an empty string, so share content built from a note never gets a
        // null comment.
        return comment == null ? "" : comment;
    }

    public String getUgcId() {
        return ugcId;
    }

    public int getParagraphOffset() {
        return paragraphOffset;
    }

    public MediaTextImageBean getMediaBean() {
        return mediaBean;
    }

    public long getChapterId() {
        return chapterId;
    }

    public String getSource() {
        return source;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getQuote() {
        return quote;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setUgcId(String ugcId) {
        this.ugcId = ugcId;
    }

    public void setParagraphOffset(int paragraphOffset) {
        this.paragraphOffset = paragraphOffset;
    }

    public void setMediaBean(MediaTextImageBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    private int shareType = 1;

    private int style = 0; // 样式

    private long createTime = 0; // 记录创建时间

    private int likeCount = 0; // "赞"的总数

    private long updateTime = 0; // 记录更新的时间

    private int status = 0; // 审核状态

    private boolean isPrivate = false; // 是否是私密
    private boolean isDeleted = false; // 是否已经删除
    private boolean isVisible = true;

    private boolean isPublic = true; //设为仅自己可见笔记

    private int version = 2;
}
