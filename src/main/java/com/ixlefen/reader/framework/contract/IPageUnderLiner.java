/*
 * Contract for marking the text between two positions with an underline under a given id and for
 * clearing all underlines, plus an enum of where a point falls relative to book, chapter and page.
 */
package com.ixlefen.reader.framework.contract;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.QTextPosition;

public interface IPageUnderLiner {
    enum PointLocation{
        ERROR_POS, NOT_BOOK, NOT_CHAPTER, BEFORE_PAGE, IN_PAGE, AFTER_PAGE
    }
    void addUnderline(@NonNull  String id, @NonNull QTextPosition start, @NonNull QTextPosition end);
    void clearUnderlines();

}
