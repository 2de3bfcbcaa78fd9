/*
 * Holds the values that one share card displays; the share builders fill it, and the card views
 * read it during binding. loadQrCode encodes shareUrl, publishTime is formatted for the date line,
 * and a mediaBean with a thumbnail URL makes the first card show an image instead of the quote
 * text. The user nickname can be set, but this class has no getter for it.
 */
package com.qq.reader.framework.note.note;

import com.xx.reader.api.bean.medialine.MediaTextImageBean;

public class ReadShareContent {

    private long bookId;
    private String author;
    private String bookName;
    private String source;
    /**
     * Can be null when set from anything other than Note.getComment. The second and third cards
     * pass it straight to emotion parsing.
     */
    private String comment;
    private long publishTime;
    private String quote;
    /**
     * Must be set before a card is built, because the card encodes it into the QR code during
     * construction.
     */
    private String shareUrl;
    private String avatarUrl;
    private String userNickname;
    private MediaTextImageBean mediaBean;

    public long getBookId() {
        return bookId;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookName() {
        return bookName;
    }

    public String getSource() {
        return source;
    }

    public String getComment() {
        return comment;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getQuote() {
        return quote;
    }

    public MediaTextImageBean getMediaBean() {
        return mediaBean;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setMediaBean(MediaTextImageBean mediaBean) {
        this.mediaBean = mediaBean;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
