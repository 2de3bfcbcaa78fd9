package com.qq.reader.module.bookstore.qweb.fragment;

import com.xx.reader.bookshelf.model.Mark;

/**
 * Handles taps on a bookmark row (BookmarkListAdapter): a tap opens the mark, a long press offers
 * its actions.
 */
public interface MarkClickHandler {

    void onMarkClick(Mark mark);

    void onMarkLongClick(Mark mark);
}
