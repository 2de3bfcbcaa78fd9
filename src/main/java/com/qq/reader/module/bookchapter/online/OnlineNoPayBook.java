/*
 * Holds one book's id with the verify chapters added to it in order, plus a chapter count and
 * timestamp that stay 0 until set. The chapter list starts empty and its getter returns the live
 * list, so changes made through it affect the book.
 */
package com.qq.reader.module.bookchapter.online;

import java.util.ArrayList;
import java.util.List;

public class OnlineNoPayBook {
    private String bookId;
    private List<OnlineVerifyChapter> chapters = new ArrayList<>();
    private long timestamp;
    private int chapterCount;

    public OnlineNoPayBook(String bookId) {
        this.bookId = bookId;
    }

    public void addChapter(OnlineVerifyChapter onlineChapter) {
        chapters.add(onlineChapter);
    }

    public String getBookId() {
        return bookId;
    }

    public int getChapterCount() {
        return chapterCount;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public List<OnlineVerifyChapter> getChapters() {
        return  chapters;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
