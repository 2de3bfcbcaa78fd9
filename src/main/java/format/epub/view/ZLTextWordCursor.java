/*
 * Marks a position as a paragraph cursor, an element index within it and a char offset within that
 * element. A cursor with no paragraph is unbound: moveTo and resetOffsets then do nothing, and the
 * paragraph steps return false. Stepping to another paragraph replaces the paragraph object with a
 * newly created one and returns to its start.
 */
package format.epub.view;

import com.ixlefen.reader.engine.ZLTextPosition;

public final class ZLTextWordCursor extends ZLTextPosition {
    private ZLTextParagraphCursor paragraph;
    private int elementIndex;
    private int charOffset;

    public ZLTextWordCursor() {
    }

    @Override
    public int getElementIndex() {
        return charOffset;
    }

    @Override
    public int getParagraphIndex() {
        return elementIndex;
    }

    @Override
    public int getChapterIndex() {
        // An unbound cursor reports 0, the same value as the first paragraph.
        ZLTextParagraphCursor paragraph = this.paragraph;
        return paragraph != null ? paragraph.index : 0;
    }

    public ZLTextParagraphCursor getParagraph() {
        return paragraph;
    }

    public boolean isAtParagraphEnd() {
        ZLTextParagraphCursor paragraph = this.paragraph;
        // The end is one past the last element; an unbound cursor is never at the end.
        return paragraph != null && this.elementIndex == paragraph.getSize();
    }

    public boolean isUnbound() {
        return paragraph == null;
    }

    public boolean isStart() {
        // Does not check the paragraph, so an unbound cursor also counts as being at the start.
        return elementIndex == 0 && charOffset == 0;
    }

    /**
     * i is clamped: a negative value becomes 0, and a value past the element count becomes the
     * count, with char offset 0. Example: with 4 elements, moveTo(9, 2) gives (4, 0). moveTo(-3,
     * 2) gives element 0 with offset 2, kept only if that element is a word of at least 2 chars.
     */
    public void moveTo(int i, int index) {
        if(!isUnbound()){
            if (i == 0 && index == 0) {
                elementIndex = 0;
                charOffset = 0;
                return;
            }

            int safeI = Math.max(0, i);
            int maxI = paragraph.getSize();
            if (safeI > maxI) {
                elementIndex = maxI;
                charOffset = 0;
                return;
            } else {
                elementIndex = safeI;
                setCharOffset(index);
            }
        }
    }

    public void resetOffsets() {
        if(!isUnbound()){
            elementIndex = 0;
            charOffset = 0;
        }
    }

    public boolean nextParagraph() {
        if (isUnbound() || this.paragraph.isLast()) {
            return false;
        } else {
            this.paragraph = this.paragraph.next();
            resetOffsets();
            return true;
        }
    }

    public boolean previousParagraph() {
        if (isUnbound() || this.paragraph.isFirst()) {
            return false;
        } else {
            this.paragraph = this.paragraph.previous();
            resetOffsets();
            return true;
        }
    }

    public void reset() {
        this.paragraph = null;
        elementIndex = 0;
        charOffset = 0;
    }

    /**
     * Needs a bound paragraph when i is above 0. The offset is kept only when the element is a
     * word and i is at most its length; otherwise it is 0. Example: a 5-char word keeps 3 but
     * turns 7 into 0.
     */
    public void setCharOffset(int i) {
        int safeIndex = Math.max(0, i);
        charOffset = 0;

        if (safeIndex > 0) {
            ZLTextElement elem = this.paragraph.getElement(this.elementIndex);
            if (elem instanceof ZLTextWord && safeIndex <= ((ZLTextWord) elem).length) {
                charOffset = safeIndex;
            }
        }
    }

    public void setParagraph(ZLTextParagraphCursor cursor) {
        this.paragraph = cursor;
        this.elementIndex = 0;
        this.charOffset = 0;
    }

    public ZLTextParagraphCursor getParagraphCursor() {
        return paragraph;
    }

    public void setParagraphCursor(ZLTextParagraphCursor cursor) {
        setParagraph(cursor);
    }

    /** Offset of the cursor in its word (0 at a word's start). */
    public int getCharIndex() {
        return charOffset;
    }

    public boolean isStartOfParagraph() {
        return isStart();
    }

    public boolean isEndOfParagraph() {
        return isAtParagraphEnd();
    }

    public void moveToParagraphStart() {
        resetOffsets();
    }

    /**
     * Compares paragraphs by identity, so cursors that reach the same paragraph through separate
     * next or previous calls are not the same position.
     */
    public boolean samePositionAs(ZLTextWordCursor cursor) {
        return cursor != null && paragraph == cursor.paragraph && elementIndex == cursor.elementIndex
                && charOffset == cursor.charOffset;
    }

    /**
     * Shares the paragraph object rather than creating a new one, so both cursors then compare as
     * the same position.
     */
    public void copyFrom(ZLTextWordCursor cursor) {
        this.paragraph = cursor.paragraph;
        this.elementIndex = cursor.elementIndex;
        this.charOffset = cursor.charOffset;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + this.paragraph + "," + this.elementIndex + "," + this.charOffset + ")";
    }

    public ZLTextWordCursor(ZLTextWordCursor cursor) {
        this.copyFrom(cursor);
    }

    public ZLTextWordCursor(ZLTextParagraphCursor cursor) {
        this.setParagraph(cursor);
    }

    public boolean isNull() {
        return isUnbound();
    }
}
