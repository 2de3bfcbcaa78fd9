/*
 * Abstract per-line record that a page hands out: it wraps a QTextLine and adds word groupings,
 * words, flags, a chapter id and links to neighbouring lines. getLineRects turns the wrapped
 * line's word geometry plus the startIndices/lengths groupings into one rectangle per group, and
 * caches them in rects. Height reads come in a null-tolerant form (getLineHeight, getLineType) and
 * a form that requires a text line (getLineHeightNonNull, getHeight). getElementAreas, getLineKind
 * and reset supply defaults for subclasses to override.
 */
package com.ixlefen.reader.engine;

import android.graphics.Rect;

import format.epub.view.ZLTextElementArea;

import java.nio.charset.Charset;
import java.util.List;

public abstract class QTextLineInfo implements ILineAreaProvider {
    protected QTextLine textLine;
    protected int[] startIndices;
    protected int[] lengths;
    protected Rect[] rects;
    protected String[] words;

    protected boolean specialLine;
    protected boolean layerLine;
    private boolean fullScreen;
    protected boolean paragraphStart;

    protected long chapterId;
    private QTextLineInfo prevLine;
    private QTextLineInfo nextLine;

    private boolean complete;
    /**
     * Defaults to the platform charset until setCharsetName is called.
     */
    protected String charsetName = Charset.defaultCharset().name();

    public long getChapterId() {
        return this.chapterId;
    }

    /**
     * Returns 0 when no text line is attached, where getLineHeightNonNull would dereference null.
     */
    public float getLineHeight() {
        if (textLine != null) {
            return textLine.getLineHeight();
        }
        return 0;
    }

    public float getLineHeightNonNull() {
        return textLine.getLineHeight();
    }

    public int getLineType() {
        if (textLine != null) {
            return textLine.getLineType();
        }
        return 0;
    }

    /**
     * Built lazily and then cached: after the first success the same array is returned until rects
     * is cleared. First one rectangle per word is made from the text line's x (even slots of
     * wordPositions), lineY, word width and line height, truncated to int. Each group i then spans
     * from the left of word startIndices[i] to the right of word startIndices[i]+lengths[i]-1;
     * startIndices {0,3} with lengths {3,2} give one rect over words 0-2 and one over words 3-4.
     * Any exception during grouping, such as an index past the word count, leaves rects null, so
     * the next call tries again.
     */
    public Rect[] getLineRects() {
        // With no word groupings set there is nothing to build, and null is returned without
        // caching.
        if (this.rects == null) {
            if (this.startIndices == null) {
                return null;
            }
            int[] startIndices = this.startIndices;
            int[] lengths = this.lengths;
            int size = startIndices.length;
            QTextLine textLine = getTextLine();
            float lineY = textLine.getLineY();
            float height = textLine.getLineHeight();
            float[] wordWidths = textLine.getWordWidths();
            float[] wordPositions = textLine.getWordPositions();
            Rect[] wordRect = new Rect[wordWidths.length];
            for (int i = 0; i < wordWidths.length; i++) {
                Rect rect = new Rect();
                rect.left = (int) wordPositions[i * 2];
                rect.top = (int) lineY;
                rect.right = (int) (rect.left + wordWidths[i]);
                rect.bottom = (int) (rect.top + height);
                wordRect[i] = rect;
            }
            this.rects = new Rect[size];
            try {
                for (int i = 0; i < size; i++) {
                    int start = startIndices[i];
                    int len = lengths[i];
                    int left = wordRect[start].left;
                    int top = wordRect[start].top;
                    int right = wordRect[start + len - 1].right;
                    int bottom = wordRect[start + len - 1].bottom;
                    rects[i] = new Rect(left, top, right, bottom);
                }
            } catch (Exception e) {
                this.rects = null;
            }
        }
        return this.rects;
    }

    public String[] getWords() {
        return words;
    }

    public QTextLineInfo getPrevLine() {
        return prevLine;
    }

    public QTextLine getTextLine() {
        return textLine;
    }

    /**
     * Unlike getLineHeight, this throws when no text line is attached.
     */
    public float getHeight() {
        return this.getLineHeightNonNull();
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isParagraphStart() {
        return paragraphStart;
    }

    public boolean isLayerLine() {
        return layerLine;
    }

    /** A line of the page's text that a touch can land on (a layer line is a view over the page). */
    public boolean isLocatable() {
        return !isLayerLine();
    }

    public boolean isSpecialLine() {
        return this.specialLine;
    }

    public void setChapterId(long index) {
        this.chapterId = index;
    }

    @Override
    public String toString() {
        return "QTextLineInfo{"
                + "mTextLine=" + this.textLine
                + ", specialLine=" + this.specialLine
                + ", isLayerLine=" + this.layerLine + ", isFullScreenLine="
                + this.fullScreen + ", chapterId=" + this.chapterId + "}";
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setNextLine(QTextLineInfo nextLine) {
        this.nextLine = nextLine;
    }

    public void setPrevLine(QTextLineInfo prevLine) {
        this.prevLine = prevLine;
    }

    public void setTextLine(QTextLine textLine) {
        this.textLine = textLine;
    }

    /**
     * Subclasses that map lines to EPUB element areas override this; the base returns null.
     */
    public List<ZLTextElementArea> getElementAreas() {
        return null;
    }

    public String getLineKind() {
        return "NORMAL";
    }

    /**
     * 按需实现回收逻辑
     */
    public void reset(){};
}
