package com.qq.reader.module.bookstore.qnative;

/**
 * A server page that pages by cursor: the cursor of its next page and whether there is one
 * (hasNext 1).
 */
public interface ServerPageCursorLoader {
    String getCursor();

    int getHasNext();
}
