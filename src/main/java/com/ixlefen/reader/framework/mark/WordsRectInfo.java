package com.ixlefen.reader.framework.mark;

import android.graphics.Rect;

/** Rectangle of selected or marked words on one line, with the line's geometry around it. */
public class WordsRectInfo {
    public final Rect rect;
    public final int lineType;
    /** Space left below the text in the line's slot; the highlight ends that much above the slot. */
    public final float lineOffset;
    public final float bottomOffset;
    public boolean isParaStart;
    public boolean isParaEnd;
    public float lineTop;
    public float lineBottom;
    /** Height of the rect that is not text (slot height minus the text). */
    public float extraHeight;

    public WordsRectInfo(Rect rect, int lineType, float lineOffset, boolean isParaStart, boolean isParaEnd) {
        this.rect = rect;
        this.lineType = lineType;
        this.lineOffset = lineOffset;
        this.bottomOffset = lineOffset;
        this.extraHeight = lineOffset;
        this.isParaStart = isParaStart;
        this.isParaEnd = isParaEnd;
    }

    public WordsRectInfo(Rect rect, int lineType, float lineOffset, float lineTop, float lineBottom) {
        this(rect, lineType, lineOffset, false, false);
        this.lineTop = lineTop;
        this.lineBottom = lineBottom;
    }
}
