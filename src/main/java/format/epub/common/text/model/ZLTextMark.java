/*
 * Position in the text given by paragraph, element and offset, ordered by paragraph and then by
 * element.
 */
package format.epub.common.text.model;

import androidx.annotation.NonNull;

public class ZLTextMark implements Comparable<ZLTextMark> {
    public int paragraph;
    public int element;
    public int offset;

    /**
     * Offset is not compared, so marks that differ only in offset order as equal. Example:
     * paragraph 2 element 5 against paragraph 2 element 7 gives -2.
     */
    @Override
    public int compareTo(ZLTextMark mark) {
        int i = this.paragraph - mark.paragraph;
        return i == 0 ? this.element - mark.element : i;
    }

    @Override
    @NonNull
    public String toString() {
        return this.paragraph + " " + this.element + " " + this.offset;
    }
}
