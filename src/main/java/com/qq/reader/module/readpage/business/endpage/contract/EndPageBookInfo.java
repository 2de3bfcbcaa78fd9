package com.qq.reader.module.readpage.business.endpage.contract;

/**
 * The book whose end page is shown: its id on the server, its name, and whether it is a comic
 * (comic pages open their links directly).
 */
public class EndPageBookInfo {
    private long bookNetId;
    private String bookName;
    private boolean comic;

    public EndPageBookInfo(long bookNetId, String bookName, boolean comic) {
        this.bookNetId = bookNetId;
        this.bookName = bookName;
        this.comic = comic;
    }

    public long getBookNetId() {
        return bookNetId;
    }

    public String getBookName() {
        return bookName;
    }

    public boolean isComic() {
        return comic;
    }
}
