package com.qq.reader.module.bookchapter.online;

/**
 * Works on the chapter list of one online book (the batch-download panel's total controller hands it out; the chapter
 * cache verifier and the local chapter handle, still out, create it from the book's online tag and parse its chapters).
 * It holds the book info of the book's last chapter load.
 */
public class OnlineBookOperator {

    private volatile OnlineBookInfo bookInfo;

    public OnlineBookInfo getBookInfo() {
        return bookInfo;
    }

    void setBookInfo(OnlineBookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /** The user's right to the book's file, when the last load sent one. */
    public OnlineChapterInfo getChapter() {
        OnlineBookInfo info = bookInfo;
        return info == null ? null : info.getChapter();
    }

    /** The book's gift vouchers can be used at once, with no wait after a chapter came out. */
    public boolean isFreeCoinExempt() {
        return true;
    }

    /** The server's time of the last load; 0 when it sent none (the device's clock is used). */
    public long getCurrentTime() {
        return 0L;
    }

    /** The book is read through a monthly subscription. */
    public boolean isMonthlyBook() {
        OnlineBookInfo info = bookInfo;
        return info != null && info.isMonthly();
    }
}
