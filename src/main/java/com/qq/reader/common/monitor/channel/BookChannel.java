package com.qq.reader.common.monitor.channel;

/**
 * The channel a book came to the user by: the book id and the origin (the place it was found,
 * as reports name it).
 */
public class BookChannel {

    private final String bookId;
    private final String origin;

    public BookChannel(String bookId, String origin) {
        this.bookId = bookId;
        this.origin = origin;
    }

    public String getBookId() {
        return bookId;
    }

    public String getOrigin() {
        return origin;
    }
}
