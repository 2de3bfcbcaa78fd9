/*
 * Holds one laid-out line of a page as a data record: the engine line it wraps, its text and
 * per-character arrays, absolute and chapter-relative offsets, paragraph flags and draw position.
 * The page transformers create one record per engine line, fill it through the setters and add it
 * to the page info, and later code reads it through the getters and is-checks. Beyond a few
 * derived flags and int casts it does no computation.
 */
package com.ixlefen.reader.framework.entity.reader.line;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.ParaItem;

/**
 * 一页中的一行数据
 *
 */
public class ReadLineInfo {

    /**
     * Set only by the constructor; isSpecialLine and isFloating read state from this engine line
     * rather than from fields of this record.
     */
    private QTextLineInfo lineInfo;
    private LinePosItem posItem;

    /**
     * Stays 0 unless setPageOffset is called.
     */
    private long pageOffset = 0;

    /**
     * Starts as an empty string, so getText gives a non-null value until setText is called.
     */
    private String text = "";
    /**
     * Line kind code: the TXT transformer copies the engine line type here and the EPUB
     * transformer sets 1 on highlighted lines. isTitleLine tests it against 2 and isFloating
     * against 1.
     */
    private int lineIndex;

    /**
     * Written by setRawChapterStart and read back by getRawChapterStart as an int.
     */
    private long rawOffset;
    private long chapterEndOffset;
    private long chapterEndLong;
    /**
     * Written only by setChapterEnd and read back by getChapterEndInt as an int.
     */
    private long chapterEndInt;
    private int lineType = 1;

    private boolean paraStart;
    private boolean paraEnd; // is last line in paragraph?

    private long absStart;
    private long absEnd;

    /**
     * When set by the transformers, this and the other per-character arrays have one entry per
     * character in chars; they may stay null.
     */
    @Nullable
    private long[] absOffsets;
    @Nullable
    private long[] charOffsets;

    /**
     * Writes chapterEndInt, not chapterEndOffset; the two are set and read separately.
     */
    public void setChapterEnd(long chapterEndInt) {
        this.chapterEndInt = chapterEndInt;
    }

    @Nullable
    private char[] chars;

    @Nullable
    private ParaItem paraItem;

    private float xPos;
    private float yPos;

    public ReadLineInfo(QTextLineInfo lineInfo) {
        this.lineInfo = lineInfo;
    }

    public void setAbsOffsets(long[] absOffsets) {
        this.absOffsets = absOffsets;
    }

    public void setCharOffsets(long[] charOffsets) {
        this.charOffsets = charOffsets;
    }

    public void setChars(char[] chars) {
        this.chars = chars;
    }

    public void setPosItem(LinePosItem posItem) {
        this.posItem = posItem;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setParaEnd(boolean paraEnd) {
        this.paraEnd = paraEnd;
    }

    public void setParaItem(ParaItem paraItem) {
        this.paraItem = paraItem;
    }

    public void setParaStart(boolean paraStart) {
        this.paraStart = paraStart;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public void setChapterEndOffset(long chapterEndOffset) {
        this.chapterEndOffset = chapterEndOffset;
    }

    public void setChapterEndLong(long chapterEndLong) {
        this.chapterEndLong = chapterEndLong;
    }

    public void setRawChapterStart(long offset) {
        this.rawOffset = offset;
    }

    public void setXPos(float pos) {
        this.xPos = pos;
    }

    public void setYPos(float pos) {
        this.yPos = pos;
    }

    /**
     * True when the engine line is marked complete. The EPUB transformer sets that mark on
     * highlighted lines and clears it on the others.
     */
    public boolean isSpecialLine() {
        return getLineInfo().isComplete();
    }

    public long getAbsEnd() {
        return absEnd;
    }

    public long getAbsStart() {
        return absStart;
    }

    public long getPageOffset() {
        return pageOffset;
    }

    public String getText() {
        return text;
    }

    public int getChapterEndInt() {
        return (int) chapterEndInt;
    }

    @Nullable
    public long[] getAbsOffsets() {
        return absOffsets;
    }

    @Nullable
    public long[] getCharOffsets() {
        return charOffsets;
    }

    @Nullable
    public char[] getChars() {
        return chars;
    }

    public LinePosItem getPosItem() {
        return posItem;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    @Nullable
    public ParaItem getParaItem() {
        return paraItem;
    }

    public int getLineType() {
        return lineType;
    }

    public long getChapterEndOffset() {
        return chapterEndOffset;
    }

    public long getChapterEndLong() {
        return chapterEndLong;
    }

    public QTextLineInfo getLineInfo() {
        return lineInfo;
    }

    public int getRawChapterStart() {
        return (int) rawOffset;
    }

    public float getYPos() {
        return yPos;
    }

    /**
     * Title lines are those whose lineIndex is 2.
     */
    public boolean isTitleLine() {
        return getLineIndex() == 2;
    }

    public boolean isParaEnd() {
        return paraEnd;
    }

    public boolean isParaStart() {
        return paraStart;
    }

    /**
     * A line counts as floating when its lineIndex is 1 or its engine text line reports itself as
     * measured.
     */
    public boolean isFloating() {
        return getLineIndex() == 1
                || getLineInfo().getTextLine().isMeasured();
    }

    public void setAbsEnd(long absEnd) {
        this.absEnd = absEnd;
    }

    public void setAbsStart(long absStart) {
        this.absStart = absStart;
    }

    public void setPageOffset(long pageOffset) {
        this.pageOffset = pageOffset;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Chapter (for a local TXT book: buffer) the line was laid out in. */
    private long chapterId;

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }
}
