package format.epub.view;

import com.ixlefen.reader.engine.ZLTextPosition;

import format.epub.common.text.model.ZLTextStyleEntry;

/**
 * A styled box of a page (a CSS block) from its style element to its style close. Boxes of the same
 * depth follow each other through prev/next; parent is the open box they sit in.
 */
public class ZLStyleNode {
    public final ZLTextWordCursor start = new ZLTextWordCursor();
    public final ZLTextWordCursor end = new ZLTextWordCursor();
    public ZLTextStyle style;
    public ZLTextStyleEntry entry;
    public ZLStyleNode parent;
    public ZLStyleNode prev;
    public ZLStyleNode next;
    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public ZLTextStyleEntry getEntry() {
        return entry;
    }

    public ZLTextPosition getStartPosition() {
        return start;
    }

    public ZLTextPosition getEndPosition() {
        return end;
    }

    /** Whether the position lies in the box: from its start up to its end (to the page's end while open). */
    public boolean contains(ZLTextPosition position) {
        if (start.isUnbound() || start.compareTo(position) > 0) {
            return false;
        }
        return !closed || end.isUnbound() || end.compareTo(position) > 0;
    }
}
