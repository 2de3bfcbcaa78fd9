package format.epub.view;

import java.util.ArrayList;

/**
 * The laid-out areas of an epub page, in reading order, and the touchable regions they form.
 */
public class ZLTextElementAreaArrayList extends ArrayList<ZLTextElementArea> {

    /** Text type of the areas of a pre block, which can be dragged sideways. */
    private static final int TEXT_TYPE_PRE = 1;

    /** True when the page holds an area that reacts to touch (a pre block). */
    public boolean isHaveActiveArea() {
        for (ZLTextElementArea area : this) {
            if (area.getTextType() == TEXT_TYPE_PRE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The region under (x, y): the area there, joined with its neighbours of the same element (the
     * parts of one word cut over lines) or, in a pre block, with the whole block. Null when nothing is there.
     */
    public ZLTextElementRegion searchClickedRegion(float x, float y) {
        for (int i = 0; i < size(); i++) {
            ZLTextElementArea area = get(i);
            if (!area.contains(x, y)) {
                continue;
            }
            int from = i;
            while (from > 0 && sameRegion(get(from - 1), area)) {
                from--;
            }
            ZLTextElementRegion region;
            ZLTextHyperlink hyperlink = area.style != null ? area.style.hyperlink : null;
            if (area.getElement() instanceof ZLTextImageElement) {
                region = new ZLTextImageRegion((ZLTextImageElement) area.getElement(), this, from);
            } else if (hyperlink != null && hyperlink.type != 0) {
                // a link spans every neighbouring area of the same link
                from = i;
                while (from > 0 && get(from - 1).style != null && get(from - 1).style.hyperlink == hyperlink) {
                    from--;
                }
                region = new ZLTextHyperlinkRegion(hyperlink, this, from);
                for (int j = from + 1; j < size() && get(j).style != null && get(j).style.hyperlink == hyperlink; j++) {
                    region.extend();
                }
                return region;
            } else {
                region = new ZLTextElementRegion(this, from);
            }
            for (int j = from + 1; j < size() && sameRegion(get(j), area); j++) {
                region.extend();
            }
            return region;
        }
        return null;
    }

    private static boolean sameRegion(ZLTextElementArea a, ZLTextElementArea b) {
        if (a.getElement() != null && a.getElement() == b.getElement()) {
            return true;
        }
        return a.getTextType() == TEXT_TYPE_PRE && b.getTextType() == TEXT_TYPE_PRE;
    }
}
