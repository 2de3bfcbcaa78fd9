package format.epub.view;

/**
 * One element of a paragraph: a word, a space, a style change, a mark. idName names the kind for
 * logs; offset is the element's character offset in its paragraph.
 */
public class ZLTextElement {
    private final String idName;
    private final int textLength;
    private int offset;
    private int index;

    public ZLTextElement(String idName) {
        this(idName, 0);
    }

    protected ZLTextElement(String idName, int textLength) {
        this.idName = idName;
        this.textLength = textLength;
    }

    public String getIdName() {
        return idName;
    }

    /** Characters of text the element stands for (0 for marks and style changes). */
    public int getTextLength() {
        return textLength;
    }

    public int getLength() {
        return getTextLength();
    }

    public int getCharCount() {
        return getTextLength();
    }

    /** Index of the element in its paragraph; negative for one that is not counted there. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return idName;
    }
}
