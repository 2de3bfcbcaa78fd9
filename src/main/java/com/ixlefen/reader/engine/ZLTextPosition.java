/*
 * Abstract position ordered and compared by the triple chapter index, paragraph index and element
 * index, which subclasses supply. compareTo orders lexicographically by subtraction, chapter
 * first; equals and isSamePosition test the same triple. hashCode mixes the three with shifts, so
 * positions such as (0,1,0) and (0,0,256) both hash to 256; equals still tells them apart.
 */
package com.ixlefen.reader.engine;

public abstract class ZLTextPosition implements Comparable<ZLTextPosition> {
    public abstract int getParagraphIndex();

    public abstract int getElementIndex();

    public abstract int getChapterIndex();

    @Override
    public int compareTo(ZLTextPosition another) {
        // Each level returns the raw difference, so only the sign is meaningful, not its size.
        int diff = getChapterIndex() - another.getChapterIndex();
        if (diff != 0) {
            return diff;
        }
        diff = getParagraphIndex() - another.getParagraphIndex();
        if (diff != 0) {
            return diff;
        }
        return getElementIndex() - another.getElementIndex();
    }

    public boolean isSamePosition(ZLTextPosition another) {
        return getChapterIndex() == another.getChapterIndex()
                && getParagraphIndex() == another.getParagraphIndex()
                && getElementIndex() == another.getElementIndex();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ZLTextPosition)) {
            return false;
        }

        ZLTextPosition pos = (ZLTextPosition) o;
        return getChapterIndex() == pos.getChapterIndex()
                && getParagraphIndex() == pos.getParagraphIndex()
                && getElementIndex() == pos.getElementIndex();
    }

    @Override
    public int hashCode() {
        // Chapter shifted by 16 and paragraph by 8 overlap once a paragraph or element index
        // exceeds 255, so distinct positions can share a hash.
        return (getChapterIndex() << 16) + (getParagraphIndex() << 8) + getElementIndex();
    }
}
