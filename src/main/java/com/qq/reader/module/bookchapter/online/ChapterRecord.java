package com.qq.reader.module.bookchapter.online;

/**
 * The chapter database's record of one chapter of an online book: whether the user paid for it.
 */
public class ChapterRecord {

    private final String bookId;
    private final long chapterId;
    private final boolean paid;

    public ChapterRecord(String bookId, long chapterId, boolean paid) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.paid = paid;
    }

    public String getBookId() {
        return bookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public boolean isPaid() {
        return paid;
    }
}
