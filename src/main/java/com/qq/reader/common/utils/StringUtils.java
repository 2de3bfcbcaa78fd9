package com.qq.reader.common.utils;

import com.xx.reader.bookshelf.db.BookmarkHandle;

/**
 * Book id checks of the reading screen.
 */
public class StringUtils {

    /** A book id of the server: digits only and above 0. */
    public static boolean isValidBookId(String bookId) {
        if (bookId == null || bookId.length() == 0 || bookId.length() > 18) {
            return false;
        }
        for (int i = 0; i < bookId.length(); i++) {
            if (!Character.isDigit(bookId.charAt(i))) {
                return false;
            }
        }
        return Long.parseLong(bookId) > 0;
    }

    /** True when the book of this id is on the shelf. */
    public static boolean isBookAdded(String bookId) {
        return isValidBookId(bookId) && BookmarkHandle.getInstance().getMark(bookId) != null;
    }
}
