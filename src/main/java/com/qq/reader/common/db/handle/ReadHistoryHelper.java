package com.qq.reader.common.db.handle;

import com.qq.reader.cservice.onlineread.OnlineTag;

/**
 * The reading screen's hold on the browse history (HistoryInfoHandler, where an opened book is
 * kind 0 with its book id): a book opened with "book_no_history" leaves no entry behind.
 */
public class ReadHistoryHelper {
    /** The history kind of a book. */
    private static final int TYPE_BOOK = 0;
    private static volatile ReadHistoryHelper instance;

    public static ReadHistoryHelper getInstance() {
        if (instance == null) {
            synchronized (ReadHistoryHelper.class) {
                if (instance == null) {
                    instance = new ReadHistoryHelper();
                }
            }
        }
        return instance;
    }

    /** Forgets the book's history entry. */
    public boolean deleteHistory(OnlineTag tag) {
        if (tag == null || tag.getId() == null) {
            return false;
        }
        return HistoryInfoHandler.getInstance().deleteHistory(TYPE_BOOK, tag.getId());
    }

    /** Keeps the book's reading record but takes it off the browse history. */
    public boolean hideHistory(OnlineTag tag) {
        return deleteHistory(tag);
    }
}
