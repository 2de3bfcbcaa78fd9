package format.epub.view;

import java.util.Collections;
import java.util.List;

/**
 * A run of laid-out areas of a page that act as one thing when touched (a word, an image, a link, a
 * pre block): the areas from fromIndex (inclusive) to toIndex (exclusive) of the page's area list.
 */
public class ZLTextElementRegion {
    private final List<ZLTextElementArea> list;
    private final int fromIndex;
    private int toIndex;

    protected ZLTextElementRegion(List<ZLTextElementArea> list, int fromIndex) {
        this.list = list;
        this.fromIndex = fromIndex;
        this.toIndex = fromIndex + 1;
    }

    /** Takes the next area of the list into the region. */
    void extend() {
        ++toIndex;
    }

    public List<ZLTextElementArea> getAreas() {
        if (list == null || fromIndex >= list.size()) {
            return Collections.emptyList();
        }
        return list.subList(fromIndex, Math.min(toIndex, list.size()));
    }

    public ZLTextElementArea getFirstArea() {
        List<ZLTextElementArea> areas = getAreas();
        return areas.isEmpty() ? null : areas.get(0);
    }

    public ZLTextElementArea getLastArea() {
        List<ZLTextElementArea> areas = getAreas();
        return areas.isEmpty() ? null : areas.get(areas.size() - 1);
    }

    /** True when one of the region's areas holds the point. */
    public boolean contains(float x, float y) {
        for (ZLTextElementArea area : getAreas()) {
            if (area.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
