package format.epub.view;

import java.util.List;

/** The area of an image on a page, as a tap finds it. */
public class ZLTextImageRegion extends ZLTextElementRegion {
    public final ZLTextImageElement imageElement;

    ZLTextImageRegion(ZLTextImageElement imageElement, List<ZLTextElementArea> areas, int fromIndex) {
        super(areas, fromIndex);
        this.imageElement = imageElement;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLTextImageRegion && imageElement == ((ZLTextImageRegion) o).imageElement;
    }

    @Override
    public int hashCode() {
        return imageElement.hashCode();
    }
}
