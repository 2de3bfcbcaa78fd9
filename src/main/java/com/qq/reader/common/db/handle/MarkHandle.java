package com.qq.reader.common.db.handle;

import com.xx.reader.bookshelf.db.BookmarkHandle;
import com.xx.reader.bookshelf.model.Mark;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shelf marks by book id, as the reading screen looks them up while it reads an online book:
 * a map loaded from the shelf database (BookmarkHandle) on first use and again on reloadMarks;
 * saveMark writes through to the database and keeps the map current.
 */
public class MarkHandle {
    private static volatile MarkHandle instance;
    private Map<Long, Mark> marksByBookId;

    public static MarkHandle getInstance() {
        if (instance == null) {
            synchronized (MarkHandle.class) {
                if (instance == null) {
                    instance = new MarkHandle();
                }
            }
        }
        return instance;
    }

    /** Reads the shelf's marks again (after other code changed them). */
    public synchronized void reloadMarks() {
        Map<Long, Mark> map = new HashMap<Long, Mark>();
        List<Mark> marks = BookmarkHandle.getInstance().getAllMarks();
        if (marks != null) {
            for (Mark mark : marks) {
                if (mark != null && mark.getBookId() > 0 && !Mark.isTts(mark.getType())) {
                    map.put(mark.getBookId(), mark);
                }
            }
        }
        marksByBookId = map;
    }

    public synchronized Mark getMarkByBookId(String bookId) {
        if (marksByBookId == null) {
            reloadMarks();
        }
        try {
            return marksByBookId.get(Long.parseLong(bookId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The mark of this id (a local book's path or an online book's id). */
    public Mark queryMark(String id) {
        return BookmarkHandle.getInstance().getMark(id);
    }

    /** Writes the mark; with touch, it first becomes the book operated on last. */
    public synchronized boolean saveMark(Mark mark, boolean touch) {
        if (mark == null) {
            return false;
        }
        if (touch) {
            mark.setOperateTime(System.currentTimeMillis());
        }
        boolean ok = BookmarkHandle.getInstance().addMark(mark);
        if (ok && marksByBookId != null && mark.getBookId() > 0 && !Mark.isTts(mark.getType())) {
            marksByBookId.put(mark.getBookId(), mark);
        }
        return ok;
    }
}
