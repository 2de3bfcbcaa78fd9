/*
 * A link's region equals another only when both hold the same link object, whatever areas they
 * span.
 */
package format.epub.view;

import java.util.List;

/** The areas of a page that belong to one hyperlink. */
public class ZLTextHyperlinkRegion extends ZLTextElementRegion {
    public final ZLTextHyperlink hyperlink;

    ZLTextHyperlinkRegion(ZLTextHyperlink hyperlink, List<ZLTextElementArea> areas, int fromIndex) {
        super(areas, fromIndex);
        this.hyperlink = hyperlink;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLTextHyperlinkRegion && hyperlink == ((ZLTextHyperlinkRegion) o).hyperlink;
    }

    @Override
    public int hashCode() {
        // This matches equals, since ZLTextHyperlink keeps identity hashing.
        return hyperlink.hashCode();
    }
}
