package com.qq.reader.common.monitor.channel;

/**
 * Where a book was opened from: the book id and the qurl (the jump address) that led to it.
 */
public class ChannelInfo {

    private final String bookId;
    private final String qurl;

    public ChannelInfo(String bookId, String qurl) {
        this.bookId = bookId;
        this.qurl = qurl;
    }

    public String getBookId() {
        return bookId;
    }

    public String getQurl() {
        return qurl;
    }
}
