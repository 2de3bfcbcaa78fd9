/*
 * Holds the layout of one line of text: its source and display strings, word x/y positions and
 * widths, byte offsets, vertical placement and a set of flags. Most members are plain accessors.
 * The behaviour lives in setLineHeight, which seeds widthRatio once; in updateLineY, which moves
 * the line and every word's y slot together; and in copyFrom, which takes over another line's
 * range data. The alias methods near the end forward other names to these same fields, so
 * setOffset, setEndOffset and setDrawTop all land in updateLineY, while setTop only moves lineY.
 */
package com.ixlefen.reader.engine;

import com.ixlefen.reader.engine.layout.LayoutSetting;

import java.nio.charset.Charset;
import java.util.Arrays;

public class QTextLine {
    private float[] strRangePos = new float[3];
    private float baseline;
    private float lineHeight;
    /**
     * Word coordinates stored as interleaved pairs: index 2*i holds word i's x and 2*i+1 its y,
     * which is how updateLineY and QTextLineInfo.getLineRects read it.
     */
    private float[] wordPositions = new float[3];
    private float[] wordWidths = new float[2];
    private long[] wordByteOffsets = new long[2];
    private long[] extraOffsets = new long[0];
    /**
     * -1 is the "not yet set" sentinel that setLineHeight checks before deriving a ratio from the
     * height.
     */
    private float widthRatio = -1;
    private float lineY;
    private int lineType;
    private int style = 0x30;
    private String text;
    private String displayText;
    /**
     * Starts as the platform default charset until setCharsetName replaces it.
     */
    private String charsetName = Charset.defaultCharset().name();
    private boolean lastInParagraph;  //是否是段落末行
    private int rangeStart;           //范围的起始位置
    private boolean fullScreen;
    private boolean pendingLayout = false;
    private boolean measured = false;
    private boolean lastLine;
    private boolean special;

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setExtraOffsets(long[] extraOffsets) {
        this.extraOffsets = extraOffsets;
    }

    /**
     * Only the first call while widthRatio is still -1 derives the ratio, as lineHeight /
     * LayoutSetting.lineSpacingScale; if that scale were 1.5, a height of 60 gives 40. Later
     * height changes, or a ratio set earlier through setWidthRatio, leave the ratio untouched.
     */
    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        if (this.widthRatio == -1) {
            this.widthRatio = this.lineHeight / LayoutSetting.lineSpacingScale;
        }
    }

    /**
     * Array setters here store the caller's reference, so later writes to the array by either side
     * show up in this line.
     */
    public void setStrRangePos(float[] strRangePos) {
        this.strRangePos = strRangePos;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public void setLastLine(boolean lastLine) {
        this.lastLine = lastLine;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    public void setWordByteOffsets(long[] wordByteOffsets) {
        this.wordByteOffsets = wordByteOffsets;
    }

    public void setWordPositions(float[] wordPositions) {
        this.wordPositions = wordPositions;
    }

    public void setWordWidths(float[] wordWidths) {
        this.wordWidths = wordWidths;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setLastInParagraph(boolean lastInParagraph) {
        this.lastInParagraph = lastInParagraph;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setLineY(float lineY) {
        this.lineY = lineY;
    }

    public void setMeasured(boolean measured) {
        this.measured = measured;
    }

    /**
     * The display text starts out identical to the source text and diverges only through
     * setDisplayText.
     */
    public QTextLine(String text) {
        this.text = text;
        this.displayText = text;
    }

    /**
     * Takes only the range start, string range positions and word byte offsets, sharing the same
     * arrays with q; height, word positions and widths, and flags stay as they were.
     */
    public void copyFrom(QTextLine q) {
        if (q != null) {
            setRangeStart(q.getRangeStart());
            setStrRangePos(q.getStrRangePos());
            setWordByteOffsets(q.getWordByteOffsets());
        } else {
            // With no source line, the range data falls back to zeroed arrays (three positions,
            // two offsets) and range start 0.
            setStrRangePos(new float[]{0f, 0f, 0});
            setWordByteOffsets(new long[]{0, 0});
            setRangeStart(0);
        }
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public long[] getExtraOffsets() {
        return extraOffsets;
    }

    public int getStyle() {
        return this.style;
    }
    
    public float getLineHeight() {
        return lineHeight;
    }

    public float[] getStrRangePos() {
        return strRangePos;
    }

    public String getText() {
        return text;
    }

    /**
     * 获取行类型
     */
    public int getLineType() {
        return lineType;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    /**
     * 获取行上所有单词的字节偏移数组
     */
    public long[] getWordByteOffsets() {
        return wordByteOffsets;
    }

    /**
     * 获取行上所有单词的坐标数组
     */
    public float[] getWordPositions() {
        return wordPositions;
    }

    /**
     * 获取行上所有单词的的宽度数组
     */
    public float[] getWordWidths() {
        return wordWidths;
    }

    public float getBaseline() {
        return baseline;
    }

    public String getDisplayText() {
        return displayText;
    }

    public float getLineY() {
        return lineY;
    }

    public boolean isPendingLayout() {
        return pendingLayout;
    }

    public boolean isLastLine() {
        return lastLine;
    }

    public boolean isSpecial() {
        return special;
    }

    public boolean isLastInParagraph() {
        return lastInParagraph;
    }

    @Override
    public String toString() {
        return "QTextLine{"
                + "mLineStrRangePos=" + Arrays.toString(strRangePos)
                + ", mLineWordsByteOffset=" + Arrays.toString(wordByteOffsets) 
                + ", mTextLineType=" + lineType 
                + ", mLineH=" + lineHeight 
                + ", mY=" + lineY + "}";
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isMeasured() {
        return measured;
    }

    /**
     * Only lineType 2 counts as a special line type; isContentLine is its negation.
     */
    public boolean isSpecialLineType() {
        return this.lineType == 2;
    }

    /**
     * Sets the line top and writes that same value into the y slot of every word pair; for
     * example, positions {10,0,50,0} become {10,120,50,120} after updateLineY(120). A trailing odd
     * element is skipped, because the loop runs over length / 2 pairs.
     */
    public void updateLineY(float lineTop) {
        lineY = lineTop;
        // The word y slots receive the line top itself, not the baseline field.
        final float baseline = lineTop;
        for (int i = 0, length = wordPositions.length / 2; i < length; i++) {
            wordPositions[i * 2 + 1] = baseline;
        }
    }

    /** Top of the line on its page. */
    public float getTop() {
        return lineY;
    }

    public float getHeight() {
        return lineHeight;
    }

    /** Places the line at the y offset its page gave it when the line was added. */
    public void setEndOffset(float offset) {
        updateLineY(offset);
    }

    public void setPendingLayout(boolean pendingLayout) {
        this.pendingLayout = pendingLayout;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    /** Whether this line begins a buffer of a local TXT book (its first line after a load). */
    private boolean buffBegin;

    public boolean isBuffBegin() {
        return buffBegin;
    }

    public void setBuffBegin(boolean buffBegin) {
        this.buffBegin = buffBegin;
    }

    // The names QEPubFormatter places special lines with.
    /** The gap kept above the line (see QTxtPage). */
    public float getMarginTop() {
        return getBaseline();
    }

    /**
     * Moves only lineY; the word y slots keep their old values, unlike setDrawTop.
     */
    public void setTop(float top) {
        setLineY(top);
    }

    public void setDrawTop(float top) {
        updateLineY(top);
    }

    // The names the special-line inserters (repage/insert/type/impl) use.
    /** Takes the text layout of the given line (see copyFrom). */
    public void append(QTextLine line) {
        copyFrom(line);
    }

    public void inheritLayout(QTextLine line) {
        copyFrom(line);
    }

    /** The line ends its paragraph. */
    public boolean isComplete() {
        return isLastInParagraph();
    }

    public boolean isParagraphEnd() {
        return isLastInParagraph();
    }

    /** The first line of a paragraph is marked special when lines are broken. */
    public boolean isParagraphStart() {
        return isSpecial();
    }

    /** Text of the book, not an inserted special line. */
    public boolean isContentLine() {
        return !isSpecialLineType();
    }

    /**
     * Reports rangeStart, the same value copyFrom carries over from another line.
     */
    public int getParagraphIndex() {
        return getRangeStart();
    }

    /**
     * Goes through setLineHeight, so it can also seed widthRatio on the first call.
     */
    public void setHeight(float height) {
        setLineHeight(height);
    }

    public void setOffset(float offset) {
        setEndOffset(offset);
    }
}
