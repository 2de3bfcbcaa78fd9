/*
 * Holds one laid-out line of a paragraph. It keeps the paragraph cursor the line came from and
 * where the line starts, as an element index plus a char offset, stored both as ints and as start
 * and end ZLTextWordCursor objects. It also keeps the element areas placed on the line and the
 * sizes, indents, flags and style that layout code sets. Most members are plain fields that layout
 * writes and drawing reads back, and the second half renames many of them, so several names read
 * and write one field. Heights are derived on demand and cached. getLineRects turns the inherited
 * startIndices and lengths into one rectangle per run of areas and keeps the result.
 */
package format.epub.view;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.layout.LayoutSetting;

import java.util.ArrayList;
import java.util.List;

public class ZLTextLineInfo extends QTextLineInfo {

    /**
     * Both cursors are created once and bound to the paragraph in the constructor. The getters
     * return these objects themselves, not copies, so a caller that moves one moves this line's
     * cursor.
     */
    private final ZLTextWordCursor startCursor = new ZLTextWordCursor();
    private final ZLTextWordCursor endCursor = new ZLTextWordCursor();
    /**
     * startChar and endChar are the element index and char offset given at construction and never
     * change. equals and hashCode depend on them. lineStart, lineEnd, endIndex and startPos begin
     * with the same values and are then moved by setters.
     */
    private final int startChar;
    private final int endChar;
    /**
     * getElementAreas and getAreas return this list itself, so callers fill it directly;
     * getLineRects and toString read it.
     */
    private final List<ZLTextElementArea> areas = new ArrayList<>();
    private final ZLTextParagraphCursor paragraph;
    /**
     * The paragraph's element count, taken once at construction; isAtEnd, isEmptyLine and
     * getParagraphLength compare against or report this snapshot.
     */
    private final int totalElements;
    public byte lineKind = 0;
    public int lineNumber = 0;
    private ZLTextStyle style;
    private int lineStart;
    private int lineEnd;
    private int endIndex;
    private int startPos;
    private float extraSpace = 0;
    private int offsetX;
    private int maxWidth;
    private int indent;
    private float leftMargin;
    private float rightIndent;
    private boolean wrapped;
    private float height;
    private float spacing;
    private float wordSpacing;
    private int spaceCount;
    private int elementCount;
    private boolean visible = true;
    private boolean pendingBreak = false;
    private float baseline;
    private byte alignment;
    private int textAlign;
    private boolean endsParagraph = false;
    private byte breakType;
    private boolean highlighted = false;
    private boolean selected = false;
    private byte direction;
    private boolean hyphenated;
    private boolean trailingBreak = false;
    private boolean continuation = false;
    /**
     * -1 means not yet computed: getHeight fills contentHeight and getLineHeightNonNull fills
     * totalHeight on first use.
     */
    private float contentHeight = -1;
    private float totalHeight = -1;
    private float width;
    private int tagOffset;
    private boolean justify;

    /**
     * from is an element index and to a char offset within that element. The end fields start
     * equal to the start fields, so the end cursor is placed where the start cursor is. Later
     * setEndIndex or setStartPos calls change only the ints, not endCursor.
     */
    ZLTextLineInfo(ZLTextParagraphCursor cursor, int from, int to, ZLTextStyle style) {
        paragraph = cursor;
        totalElements = cursor.getSize();
        startChar = from;
        endChar = to;
        lineStart = from;
        lineEnd = to;
        endIndex = from;
        startPos = to;
        this.style = style;
        // setParagraph must come before moveTo: it binds the cursor and zeroes its offsets, and
        // moveTo does nothing on an unbound cursor.
        startCursor.setParagraph(paragraph);
        startCursor.moveTo(from, to);
        endCursor.setParagraph(paragraph);
        endCursor.moveTo(endIndex, startPos);
        // The engine line object starts with empty text and records the paragraph's index as its
        // range start.
        textLine = new QTextLine("");
        textLine.setRangeStart(paragraph.index);
    }

    /**
     * Only the paragraph, start position and style carry over; areas, sizes, flags and cached
     * heights start at their defaults again.
     */
    protected ZLTextLineInfo(ZLTextLineInfo info) {
        this(info.paragraph, info.startChar, info.endChar, info.style);
    }

    public float getExtraSpace() {
        return extraSpace;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte getBreakType() {
        return breakType;
    }

    public void setLineEnd(int lineEnd) {
        this.lineEnd = lineEnd;
    }

    public byte getDirection() {
        return direction;
    }

    public void setLineStart(int lineStart) {
        this.lineStart = lineStart;
    }

    public float getRightIndent() {
        return rightIndent;
    }

    public void setContentHeight(float contentHeight) {
        this.contentHeight = contentHeight;
    }

    public int getStartPos() {
        return startPos;
    }

    public void setElementCount(int number) {
        elementCount = number;
    }

    public ZLTextWordCursor getEndCursor() {
        return endCursor;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setStyle(ZLTextStyle style) {
        this.style = style;
    }

    public int getIndent() {
        return indent;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getWordSpacing() {
        return wordSpacing;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public int getSpaceCount() {
        return spaceCount;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public float getSpacing() {
        return spacing;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public ZLTextParagraphCursor getParagraph() {
        return paragraph;
    }

    public void setLeftMargin(float maxLeftMargin) {
        this.leftMargin = maxLeftMargin;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public byte getAlignment() {
        return alignment;
    }

    public int getLineEnd() {
        return lineEnd;
    }

    public int getLineStart() {
        return lineStart;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public int getElementCount() {
        return elementCount;
    }

    public int getTextAlign() {
        return this.textAlign;
    }

    public int getEndChar() {
        return endChar;
    }

    public ZLTextWordCursor getStartCursor() {
        return startCursor;
    }

    public int getStartChar() {
        return startChar;
    }

    public ZLTextStyle getStyle() {
        return style;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public float getBaseline() {
        return baseline;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public boolean getContinuation() {
        return continuation;
    }

    /**
     * Reads the paragraph cursor's flag, which load sets when the model paragraph ends with a
     * break; it does not read this line's endsParagraph field.
     */
    public boolean isParagraphEnd() {
        return paragraph.isParagraphEndFlag();
    }

    @Override
    public List<ZLTextElementArea> getElementAreas() {
        return areas;
    }

    /**
     * True once the end element index reaches the snapshot count, for example endIndex 12 in a
     * 12-element paragraph. For an empty paragraph built with from 0 it is true at once.
     */
    boolean isAtEnd() {
        return endIndex == totalElements;
    }

    @Override
    public float getLineHeight() {
        return height;
    }

    public boolean getEndsParagraph() {
        return endsParagraph;
    }

    /**
     * Compares the paragraph cursor by identity, plus startChar and endChar, and ignores every
     * other field. Each ZLTextParagraphCursor.create makes a new object, so lines built from two
     * cursors for the same paragraph index are not equal.
     */
    @Override
    public boolean equals(Object object) {
        ZLTextLineInfo info = (ZLTextLineInfo) object;
        return paragraph == info.paragraph && startChar == info.startChar && endChar == info.endChar;
    }

    @Override
    public float getLineHeightNonNull() {
        // Computed once and kept: setHeight resets contentHeight but not totalHeight. Example:
        // height 30 and spacing 6 give getHeight 24, and with a scale of 1.5 the result is 36.
        if (totalHeight == -1) {
            totalHeight = (getHeight()) * LayoutSetting.lineHeightScale;
        }
        return totalHeight;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public int hashCode() {
        // Uses the same three values that equals compares, so equal lines hash alike. 0xef is 239,
        // so startChar 3 and endChar 2 add 3 + 478 to the paragraph's hash.
        return paragraph.hashCode() + startChar + 0xef * endChar;
    }

    @Override
    public Rect[] getLineRects() {
        // Built once: skipped while startIndices is unset, and the stored rects are reused after
        // that. startIndices and lengths index the filtered list built below, not areas itself.
        if (rects == null && startIndices != null) {
            Rect[] selectedRegions = null;
            int size = 0;
            int lines = this.startIndices.length;
            List<ZLTextElementArea> areaList = new ArrayList<>();
            for (int i = 0; i < areas.size(); i++) {
                ZLTextElementArea area = areas.get(i);
                // Only areas whose element has an index of 0 or more take part in the positions.
                if (area.getElement().getIndex() >= 0) {
                    areaList.add(area);
                }
            }
            // With no such area, rects stays null and null is returned.
            if (areaList.size() > 0) {
                try {
                    selectedRegions = new Rect[lines];
                    for (int j = 0; j < lines; j++) {
                        int lineStart = startIndices[j];
                        int selectionLength = lengths[j];
                        // Each run spans lengths[j] areas starting at startIndices[j]. Left and
                        // top come from its first area, right and bottom from its last, and right
                        // is widened by one. Example: startIndices {0, 4} and lengths {4, 2} give
                        // one rectangle over areas 0 to 3 and one over areas 4 and 5. The float
                        // coordinates are truncated to int.
                        float left = areaList.get(lineStart).getLeft();
                        float top = areaList.get(lineStart).getTop();
                        float right = areaList.get(lineStart + selectionLength - 1).getRight() + 1;
                        float bottom = areaList.get(lineStart + selectionLength - 1).getBottom();
                        selectedRegions[size++] = new Rect((int) left, (int) top, (int) right, (int) bottom);
                    }
                    rects = selectedRegions;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return rects;
    }

    public boolean getWrapped() {
        return wrapped;
    }

    public void setBreakType(byte breakType) {
        this.breakType = breakType;
    }

    public void setContinuation(boolean isContinuation) {
        this.continuation = isContinuation;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    @Override
    public float getHeight() {
        // Cached until setHeight resets it to -1; setContentHeight can also set it directly and
        // bypass the subtraction.
        if (contentHeight == -1) {
            contentHeight = getLineHeight() - getSpacing();
        }
        return contentHeight;
    }

    public void setRightIndent(float rightIndent) {
        this.rightIndent = rightIndent;
    }

    public void setTrailingBreak(boolean b) {
        this.trailingBreak = b;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setWordSpacing(float wordSpacing) {
        this.wordSpacing = wordSpacing;
    }

    public void setEndsParagraph(boolean endsParagraph) {
        this.endsParagraph = endsParagraph;
    }

    public void setHyphenated(boolean hyphenated) {
        this.hyphenated = hyphenated;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Lists the placed areas when there are any. Otherwise it reads the paragraph's elements
        // from the real start index up to, but not including, the end index.
        if (areas.size() > 0) {
            for (ZLTextElementArea area : areas) {
                stringBuilder.append(area.getElement().toString());
            }
        } else {
            ZLTextParagraphCursor cursor = getParagraph();
            for (int index = getLineStart(), end = getEndIndex(); index < end; ++index) {
                stringBuilder.append(cursor.getElement(index));
            }
        }
        return "ZLTextLineInfo:" + stringBuilder;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Clearing contentHeight makes the next getHeight recompute from the new height and the
     * current spacing.
     */
    public void setHeight(float height) {
        this.height = height;
        this.contentHeight = -1;
    }

    public void setSpaceCount(int spaceCount) {
        this.spaceCount = spaceCount;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    /** First element of the line (the "from" given at construction). */
    public int getStartElementIndex() {
        return startChar;
    }

    /** First element laid out, after what the line skips at its start. */
    public int getRealStartElementIndex() {
        return lineStart;
    }

    public void setRealStartElementIndex(int index) {
        lineStart = index;
    }

    public int getEndElementIndex() {
        return endIndex;
    }

    public void setEndElementIndex(int index) {
        endIndex = index;
    }

    /** Width the line's elements take. */
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /** Shift of the line's tag (its first punctuation) by compression, in elements. */
    public int getTagOffset() {
        return tagOffset;
    }

    public void setTagOffset(int tagOffset) {
        this.tagOffset = tagOffset;
    }

    /** Whether the line is stretched to the full width. */
    public boolean isJustify() {
        return justify;
    }

    public void setJustify(boolean justify) {
        this.justify = justify;
    }

    // The layout names QEPubFormatter calls. Most hand on to the members above; the vertical
    // spaces, descents and line flags are the formatter's own state.
    private float spaceBefore;
    private float spaceAfter;
    private int firstLineIndent;
    private float maxBottom;
    private float descent;
    private float maxDescent;
    private boolean unbreakable;
    private boolean pageBreak;
    private boolean contentBefore;
    private int topInset;
    private boolean startsWithBreak;
    private boolean hasComment;
    private boolean hasText;
    private boolean fullWidthImage;
    private boolean lastOnPage;

    /**
     * Reports the element count snapshot from construction, not the paragraph's current size.
     */
    public int getParagraphLength() {
        return getTotalElements();
    }

    /**
     * The end char offset lives in startPos, the field the constructor seeds with the start char
     * offset.
     */
    public int getEndCharIndex() {
        return getStartPos();
    }

    public void setEndCharIndex(int endCharIndex) {
        setStartPos(endCharIndex);
    }

    /**
     * The real start char offset lives in lineEnd, so setLineEnd and setRealStartCharIndex write
     * the same value.
     */
    public int getRealStartCharIndex() {
        return getLineEnd();
    }

    public void setRealStartCharIndex(int realStartCharIndex) {
        setLineEnd(realStartCharIndex);
    }

    public int getLeftIndent() {
        return getIndent();
    }

    public void setLeftIndent(int leftIndent) {
        setIndent(leftIndent);
    }

    public boolean isVisible() {
        return getVisible();
    }

    public void setHasVisibleContent(boolean hasVisibleContent) {
        setVisible(hasVisibleContent);
    }

    public boolean isEndOfParagraph() {
        return isAtEnd();
    }

    public ZLTextParagraphCursor getParagraphCursor() {
        return getParagraph();
    }

    public List<ZLTextElementArea> getAreas() {
        return getElementAreas();
    }

    public boolean isJustified() {
        return isJustify();
    }

    public void setJustified(boolean justified) {
        setJustify(justified);
    }

    public int getControlCount() {
        return getTagOffset();
    }

    public void setControlCount(int controlCount) {
        setTagOffset(controlCount);
    }

    public ZLTextStyle getStartStyle() {
        return getStyle();
    }

    public void setStartStyle(ZLTextStyle startStyle) {
        setStyle(startStyle);
    }

    /**
     * setClearType and setClear both write breakType, the field getBreakType reads.
     */
    public byte getClearType() {
        return getBreakType();
    }

    public void setClearType(byte clearType) {
        setBreakType(clearType);
    }

    public void setClear(byte clear) {
        setBreakType(clear);
    }

    /**
     * Float type and direction share one field, so setting either changes the other.
     */
    public byte getFloatType() {
        return getDirection();
    }

    public void setFloatType(byte floatType) {
        setDirection(floatType);
    }

    /** The widest float offset of the float run this line belongs to or stands beside. */
    public float getFloatOffset() {
        return getLeftMargin();
    }

    /**
     * Float offset and left margin share one field, which getFloatPosition also tests.
     */
    public void setFloatOffset(float floatOffset) {
        setLeftMargin(floatOffset);
    }

    public boolean isFloatContinued() {
        return getContinuation();
    }

    public void setFloatContinued(boolean floatContinued) {
        setContinuation(floatContinued);
    }

    /** 1 for a text line laid beside a float (it has a float offset but is no float itself). */
    public int getFloatPosition() {
        // Example: float type 0 with offset 12.5 gives 1. Any nonzero float type gives 0, and so
        // does an offset of 0 or below.
        return getFloatType() == 0 && getFloatOffset() > 0 ? 1 : 0;
    }

    public float getSpaceBefore() {
        return spaceBefore;
    }

    public void setSpaceBefore(float spaceBefore) {
        this.spaceBefore = spaceBefore;
    }

    public float getSpaceAfter() {
        return spaceAfter;
    }

    public void setSpaceAfter(float spaceAfter) {
        this.spaceAfter = spaceAfter;
    }

    public int getFirstLineIndent() {
        return firstLineIndent;
    }

    public void setFirstLineIndent(int firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
    }

    public float getMaxBottom() {
        return maxBottom;
    }

    public void setMaxBottom(float maxBottom) {
        this.maxBottom = maxBottom;
    }

    public float getDescent() {
        return descent;
    }

    public void setDescent(float descent) {
        this.descent = descent;
    }

    public float getMaxDescent() {
        return maxDescent;
    }

    public void setMaxDescent(float maxDescent) {
        this.maxDescent = maxDescent;
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public boolean isPageBreak() {
        return pageBreak;
    }

    public boolean hasContentBefore() {
        return contentBefore;
    }

    public int getTopInset() {
        return topInset;
    }

    /** A paragraph with no elements lays out as one empty line. */
    public boolean isEmptyLine() {
        return totalElements == 0;
    }

    public void setStartsWithBreak(boolean startsWithBreak) {
        this.startsWithBreak = startsWithBreak;
    }

    public void setHasComment(boolean hasComment) {
        this.hasComment = hasComment;
    }

    public void setHasText(boolean hasText) {
        this.hasText = hasText;
    }

    public void setFullWidthImage(boolean fullWidthImage) {
        this.fullWidthImage = fullWidthImage;
    }

    public void setLastOnPage(boolean lastOnPage) {
        this.lastOnPage = lastOnPage;
    }
}
