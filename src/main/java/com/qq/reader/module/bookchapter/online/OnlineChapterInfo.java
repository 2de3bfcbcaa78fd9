package com.qq.reader.module.bookchapter.online;

/**
 * The download right of an online book's file as the chapter database keeps it: the answer's
 * status (1 bought, 5 lent until the expire time), its expire time and when it was recorded.
 * A record time of 0 means the record was never saved.
 */
public class OnlineChapterInfo {

    public static final int STATUS_BOUGHT = 1;
    public static final int STATUS_LENT = 5;

    private final String bookId;
    private int status;
    private long expireTime;
    private long time;

    public OnlineChapterInfo(String bookId) {
        this.bookId = bookId;
        this.time = 0;
    }

    public String getBookId() {
        return bookId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The end of the right, in milliseconds; 0 for none. */
    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** Bought, or lent and not expired yet. */
    public boolean isBought() {
        if (status == STATUS_BOUGHT) {
            return true;
        }
        return status == STATUS_LENT && expireTime > System.currentTimeMillis();
    }
}
