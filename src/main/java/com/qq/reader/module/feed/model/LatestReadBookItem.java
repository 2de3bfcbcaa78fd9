/*
 * Holds a privately stored book name that is exposed only through a read-only getter.
 */
package com.qq.reader.module.feed.model;

public class LatestReadBookItem {
    private String bookName;

    public String getBookName() {
        return this.bookName;
    }
}
