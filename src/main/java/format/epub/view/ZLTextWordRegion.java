/*
 * A ZLTextElementRegion over element areas tied to one word; two regions are equal when they hold
 * the same word object.
 */
package format.epub.view;

import java.util.List;

public class ZLTextWordRegion extends ZLTextElementRegion {
    public final ZLTextWord word;

    ZLTextWordRegion(ZLTextWord word, List<ZLTextElementArea> areas, int index) {
        super(areas,index);
        this.word = word;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ZLTextWordRegion &&
                word == ((ZLTextWordRegion) o).word;
    }
}
