/*
 * Records where one laid-out element sits on a page. The text position, length, style and element
 * are fixed at construction. The top and bottom of the box can be moved later, and the line flags
 * are filled in afterwards by their setters. Touch lookup in ZLTextElementAreaArrayList walks
 * these areas and tests each one with contains.
 */
package format.epub.view;

import com.ixlefen.reader.engine.QTextPosition;

/**
 * Where one element (or part of a word) of a laid-out line sits on the page: its text position,
 * its box from (xStart, yStart) to (xEnd, yEnd), and flags of the line it belongs to.
 */
public class ZLTextElementArea {
    private final QTextPosition position;
    public final int length;
    public final boolean addHyphenationSign;
    public final boolean changeStyle;
    public final ZLTextStyle style;
    private final ZLTextElement element;
    private float xStart;
    private float xEnd;
    private float yStart;
    private float yEnd;
    private final long offset;

    private int areaType;
    private int unbreakableFlag;
    private int lineType;
    private boolean wordStart;
    private boolean special;
    private boolean lastLine;
    private boolean paragraphEnd;
    private boolean lineEnd;
    private int textType;

    /**
     * The box arguments come as xStart, xEnd, yStart, yEnd, with both x values first. Every flag
     * below starts at 0 or false until its setter runs.
     */
    public ZLTextElementArea(QTextPosition position, int length, boolean addHyphenationSign, boolean changeStyle,
                             ZLTextStyle style, ZLTextElement element, float xStart, float xEnd, float yStart,
                             float yEnd, long offset) {
        this.position = position;
        this.length = length;
        this.addHyphenationSign = addHyphenationSign;
        this.changeStyle = changeStyle;
        this.style = style;
        this.element = element;
        this.xStart = xStart;
        this.xEnd = xEnd;
        this.yStart = yStart;
        this.yEnd = yEnd;
        this.offset = offset;
    }

    public QTextPosition getPosition() { return position; }
    public QTextPosition getTextPosition() { return position; }
    /** Where the line after this area's line begins: this area's bottom. */
    public float getNextLineTop() { return yEnd; }
    public ZLTextElement getElement() { return element; }
    public long getOffset() { return offset; }
    /**
     * With no position, the element and char indices both read as 0, the same as an area at the
     * first character of the paragraph's first element.
     */
    public int getElementIndex() { return position != null ? position.getElementIndex() : 0; }
    public int getCharIndex() { return position != null ? position.getCharIndex() : 0; }

    public float getLeft() { return xStart; }
    public float getRight() { return xEnd; }
    public float getTop() { return yStart; }
    public float getBottom() { return yEnd; }
    /**
     * Only the vertical edges can change. Moving the bottom also moves getNextLineTop, since both
     * read yEnd.
     */
    public void setTop(float top) { this.yStart = top; }
    public void setBottom(float bottom) { this.yEnd = bottom; }

    /**
     * Edges are inclusive: an area spanning x 10 to 20 holds x = 20. A point on the border of two
     * touching areas therefore hits both, and a search in list order takes the earlier one.
     */
    public boolean contains(float x, float y) {
        return x >= xStart && x <= xEnd && y >= yStart && y <= yEnd;
    }

    public int getAreaType() { return areaType; }
    public void setAreaType(int areaType) { this.areaType = areaType; }
    public int getUnbreakableFlag() { return unbreakableFlag; }
    public void setUnbreakableFlag(int unbreakableFlag) { this.unbreakableFlag = unbreakableFlag; }
    public int getLineType() { return lineType; }
    public void setLineType(int lineType) { this.lineType = lineType; }
    public boolean isWordStart() { return wordStart; }
    public void setWordStart(boolean wordStart) { this.wordStart = wordStart; }
    public boolean isSpecial() { return special; }
    public void setSpecial(boolean special) { this.special = special; }
    public boolean isLastLine() { return lastLine; }
    public void setLastLine(boolean lastLine) { this.lastLine = lastLine; }
    /** The paragraph's last area: it stands on the paragraph's last line. */
    public void setParagraphTail(boolean paragraphTail) { setLastLine(paragraphTail); }
    /**
     * This is a flag of its own, separate from the last-line flag that setParagraphTail writes.
     */
    public boolean isParagraphEnd() { return paragraphEnd; }
    public void setParagraphEnd(boolean paragraphEnd) { this.paragraphEnd = paragraphEnd; }
    public boolean isLineEnd() { return lineEnd; }
    public void setLineEnd(boolean lineEnd) { this.lineEnd = lineEnd; }
    /** 1: the area is part of a pre block. */
    public int getTextType() { return textType; }
    /**
     * The area list joins neighbouring areas of type 1 into one touch region.
     */
    public void setTextType(int textType) { this.textType = textType; }
}
