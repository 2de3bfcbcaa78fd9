/*
 * One laid-out EPUB page: the start and end word cursors that bound it, its lines, style nodes and
 * decorated styles, element areas, offsets, size, a state code and extra file info. Layout begins
 * with reset or setStartCursor, which take the start position, reset the end cursor, clear the
 * lines and styles, and set state 2. The getters return the page's own collections, so callers
 * that fill them change the page. finishLayout runs applyTopOffsets, which settles the decorated
 * bounding boxes once layout is done.
 */
package com.ixlefen.reader.engine.epublib;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;

import format.epub.common.utils.ZLStyleNodeList;
import format.epub.view.ZLStyleNode;
import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextElementAreaArrayList;
import format.epub.view.ZLTextLineInfo;
import format.epub.view.ZLTextWordCursor;
import format.epub.view.style.ZLTextDecoratedStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QEPubPage extends QTextPage {

    private final ZLTextWordCursor startCursor = new ZLTextWordCursor();
    private final ZLTextWordCursor endCursor = new ZLTextWordCursor();
    private final List<ZLTextLineInfo> lineInfos = new ArrayList<>();
    private final ZLStyleNodeList styleNodes = new ZLStyleNodeList();
    private final List<ZLTextDecoratedStyle> decoratedStyles = new ArrayList<>();
    private final ZLTextElementAreaArrayList elementAreas = new ZLTextElementAreaArrayList();
    private final Set<ZLTextDecoratedStyle> decoratedStyleSet = new HashSet<>();

    private float yOffset;
    private float xOffset;
    private float height;

    private int state = 0;

    private QEpubPageExInfo exInfo;

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    /**
     * Replaces the contents of the page's own list instead of keeping the caller's list, so later
     * changes to the argument do not reach the page.
     */
    public void setElementAreas(List<ZLTextElementArea> elementAreas) {
        this.elementAreas.clear();
        this.elementAreas.addAll(elementAreas);

    }

    public void setState(int state) {
        this.state = state;
    }


    @Override
    public int getLineCount() {
        return lineInfos.size();
    }

    @Nullable
    @Override
    public QTextLineInfo getLineInfo(int pos) {
        // Out-of-range positions, including negative ones, yield null instead of throwing.
        if (pos >= 0 && pos < getLineCount()) {
            return lineInfos.get(pos);
        }
        return null;
    }

    @Override
    public List<ZLTextLineInfo> getLineInfos() {
        return lineInfos;
    }

    public void applyTopOffsets() {
        // Walks the style nodes from last to first, and for each one follows its next chain. A
        // negative extra bottom on a non-empty box (left differs from right) moves the top down by
        // that amount: an extra bottom of -6 with top 100 gives top 106. Each box is then added to
        // its parent's style.
        for (int i = styleNodes.size() - 1; i >= 0; --i) {
            ZLStyleNode node = styleNodes.get(i);
            do {
                RectF rect = ((ZLTextDecoratedStyle) node.style).getBoundingBox();
                if (node.style.getExtraBottom() < 0 && rect != null && rect.left != rect.right) {
                    rect.top -= (float) node.style.getExtraBottom();
                }
                if (node.parent != null) {
                    ((ZLTextDecoratedStyle) node.parent.style).addRect(rect);
                }
                node = node.next;
            } while (node != null);
        }
    }

    public List<ZLTextDecoratedStyle> getDecoratedStyles() {
        return decoratedStyles;
    }

    public ZLTextWordCursor getEndCursor() {
        return endCursor;
    }


    public float getHeight() {
        return height;
    }

    public float getYOffset() {
        return yOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public ZLTextElementAreaArrayList getElementAreaList() {
        return elementAreas;
    }

    public int getState() {
        return state;
    }

    public ZLTextWordCursor getStartCursor() {
        return startCursor;
    }

    public ZLStyleNodeList getStyleNodes() {
        return styleNodes;
    }

    public boolean isEndOfPage() {
        ZLTextWordCursor end = endCursor;
        // An unbound end cursor counts as the end. Otherwise the page ends the book only when the
        // cursor sits at the end of the last paragraph.
        if (end == null || end.isUnbound()) {
            return true;
        }
        return endCursor.isAtParagraphEnd() && endCursor.getParagraph().isLast();
    }


    /**
     * Element areas, offsets, size, extra info and file index all survive a reset.
     */
    public void reset(ZLTextWordCursor cursor) {
        this.startCursor.copyFrom(cursor);
        this.endCursor.reset();
        this.lineInfos.clear();
        this.decoratedStyles.clear();
        this.decoratedStyleSet.clear();
        this.styleNodes.clear();
        this.state = 2;
    }

    public QEpubPageExInfo getExInfo() {
        return exInfo;
    }

    public void setExInfo(QEpubPageExInfo exInfo) {
        this.exInfo = exInfo;
    }

    public Set<ZLTextDecoratedStyle> getDecoratedStyleSet() {
        return decoratedStyleSet;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    // The names QEPubFormatter lays pages out with.
    private float width;
    private boolean hasCenteredImage;
    private boolean centeredImageHandled;

    public List<ZLTextLineInfo> getLines() {
        return getLineInfos();
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /** Where the page's content starts below the top margin. */
    public float getContentTop() {
        return getYOffset();
    }

    /** Ends a layout pass: decorated boxes take their final extents. */
    public void finishLayout() {
        applyTopOffsets();
    }

    public void setHasCenteredImage(boolean hasCenteredImage) {
        this.hasCenteredImage = hasCenteredImage;
    }

    public void setCenteredImageHandled(boolean centeredImageHandled) {
        this.centeredImageHandled = centeredImageHandled;
    }

    private int fileIndex;

    /** The index of the chapter file this page was laid out from. */
    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    /**
     * Runs the same test as isEndOfPage: true with an unbound end cursor, or at the end of the
     * last paragraph.
     */
    public boolean isLastPage() {
        return isEndOfPage();
    }

    /** Starts the page again at the cursor, ready to be laid out forward. */
    public void setStartCursor(ZLTextWordCursor cursor) {
        // Unlike a plain setter, this clears the lines and styles and sets state 2 through reset.
        reset(cursor);
    }
}
