package format.epub.common.utils;

import format.epub.view.ZLStyleNode;
import format.epub.view.ZLTextWordCursor;

import java.util.ArrayList;

/** The style boxes of a page, one entry per chain of same-depth boxes, outer before inner. */
public class ZLStyleNodeList extends ArrayList<ZLStyleNode> {

    /** The last box of the chain at index (null when there is none). */
    public ZLStyleNode getRightNode(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }
        ZLStyleNode node = get(index);
        while (node.next != null) {
            node = node.next;
        }
        return node;
    }

    /** The innermost box that holds the cursor, or null. */
    public ZLStyleNode searchNode(ZLTextWordCursor cursor) {
        for (int i = size() - 1; i >= 0; i--) {
            for (ZLStyleNode node = get(i); node != null; node = node.next) {
                if (node.contains(cursor)) {
                    return node;
                }
            }
        }
        return null;
    }

    /** The box that starts at the cursor (its style element), or null. */
    public ZLStyleNode searchNodeByStyleElementCursor(ZLTextWordCursor cursor) {
        for (int i = size() - 1; i >= 0; i--) {
            for (ZLStyleNode node = get(i); node != null; node = node.next) {
                if (!node.start.isUnbound() && node.start.isSamePosition(cursor)) {
                    return node;
                }
            }
        }
        return null;
    }
}
