package com.ixlefen.reader.framework.entity.reader;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import format.epub.view.ZLTextElementArea;

import java.util.ArrayList;
import java.util.List;

public class LinePosItem {

    private int startOffset;   //起始的字符偏移
    private int endOffset;     //结束的字符偏移

    private int columnIndex;   //这一行的列序号

    private int lineIndex;   //在lineinfo中是第几行
    private Rect rightRect;   //记录最右边的字矩形。
    private Rect leftRect;    //记录最左边的字矩形。
    private float[] charPositions; //每个字在当前行x轴方向的位置。
    private float extraSpacing = 0;   //文字平均间距，默认为0.

    /**
     * charRects and charPositions stay null until their setters run.
     */
    private Rect[] charRects; //每个文字的矩形。
    /**
     * Starts empty, but the setter replaces the reference and may store null.
     */
    private List<ZLTextElementArea> elementAreas = new ArrayList<>();

    public int getStartOffset() {
        return startOffset;
    }

    public @Nullable Rect getRightRect() {
        return rightRect;
    }

    public int getLeftX() {
        // Reads the field once into a local, so a concurrent setter cannot null it between the
        // check and the use.
        Rect rect = leftRect;
        // Returns 0 when no rect is set, which looks the same as a rect starting at x = 0.
        return rect == null ? 0 : rect.left;
    }
    public int getRightX() {
        Rect rect = rightRect;
        // Same fallback as getLeftX: an unset rect gives 0.
        return rect == null ? 0 : rect.right;
    }

    /** Left edge of the line: the left edge of its first character. */
    public int getLeft() {
        return getLeftX();
    }

    /** Right edge of the line: the right edge of its last character. */
    public int getRight() {
        return getRightX();
    }

    /** Top of the line: the higher top of its first and last character boxes (0 when unset). */
    public int getTop() {
        Rect l = leftRect;
        Rect r = rightRect;
        if (l == null) {
            return r == null ? 0 : r.top;
        }
        return r == null ? l.top : Math.min(l.top, r.top);
    }

    /** Bottom of the line: the lower bottom of its first and last character boxes (0 when unset). */
    public int getBottom() {
        Rect l = leftRect;
        Rect r = rightRect;
        if (l == null) {
            return r == null ? 0 : r.bottom;
        }
        return r == null ? l.bottom : Math.max(l.bottom, r.bottom);
    }

    public int getHeight() {
        return getBottom() - getTop();
    }

    /** The line's box, from the left of its first character to the right of its last. */
    public Rect getRect() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    public @Nullable Rect getLeftRect() {
        return leftRect;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public float getExtraSpacing() {
        return extraSpacing;
    }

    public Rect[] getCharRects() {
        return charRects;
    }

    public void setElementAreas(List<ZLTextElementArea> elementAreas) {
        this.elementAreas = elementAreas;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    public void setRightRect(Rect rightRect) {
        this.rightRect = rightRect;
    }

    public void setLeftRect(Rect leftRect) {
        this.leftRect = leftRect;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setCharPositions(float[] charPositions) {
        this.charPositions = charPositions;
    }

    public void setExtraSpacing(float extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    public void setCharRects(Rect[] charRects) {
        this.charRects = charRects;
    }
}
