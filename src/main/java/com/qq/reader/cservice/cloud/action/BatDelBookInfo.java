/*
 * Pairs a book id with its resource type for batch deletion, and converts a bookshelf Mark into
 * that resource type.
 */
package com.qq.reader.cservice.cloud.action;

import com.xx.reader.bookshelf.model.Mark;

public class BatDelBookInfo {
    private long bookId;
    private int resType;

    // Maps a bookshelf mark type to the resource type sent to the cloud.
    public static int toResType(Mark mark) {
        // A null mark yields 0. Mark types 8, 9 and 10 map to 2, 3 and 5, and every other type
        // maps to 1, so 0 only ever comes from a null mark.
        int resType = 0;
        if (mark == null) {
            return resType;
        }

        switch (mark.getType()) {
            case 8:
                resType = 2;
                break;

            case 9:
                resType = 3;
                break;

            case 10:
                resType = 5;
                break;

            default:
                resType = 1;
                break;
        }
        return resType;
    }

    public long getBookId() {
        return this.bookId;
    }

    public int getResType() {
        return this.resType;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }
}
