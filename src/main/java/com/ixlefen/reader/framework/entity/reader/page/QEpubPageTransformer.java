/*
 * Converts a laid-out EPUB page into a ReadPageInfo made of ReadLineInfo records that carry
 * per-character rectangles, characters and offsets. buildPage resets the per-page state, checks
 * whether any line ends a paragraph, and derives page bounds from both the cursors and the element
 * areas. It then calls buildReadLine for each line in order, firing the callback at page start,
 * for each line and at page end. buildReadLine leans on fields shared between calls: currentY
 * tracks the running top of non-highlighted lines, and lastElementLine, hasElementsSeen and
 * pendingLines let a line without element areas borrow offsets from an earlier line or, if none
 * came before it, from the page bounds once every line is built. For that reason setChapterIndex
 * must be called first, and builds for two pages must not interleave.
 */
package com.ixlefen.reader.framework.entity.reader.page;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.ParaItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.pageinfo.EpubReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.common.utils.EPubPosUtil;
import format.epub.view.ZLTextElement;
import format.epub.view.ZLTextElementArea;
import format.epub.view.ZLTextLineInfo;
import format.epub.view.ZLTextParagraphCursor;
import format.epub.view.ZLTextWord;
import format.epub.view.ZLTextWordCursor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class QEpubPageTransformer implements IQTextPageTransformer<QEPubPage> {

    private final YWReadBookInfo bookInfo;
    private final DrawStateManager drawStateManager;
    /**
     * True when any line on the current page ends a paragraph; highlighted lines are then not
     * shifted down by the top margin.
     */
    private boolean hasSpecialLine = false;
    /**
     * First argument of every position built with EPubPosUtil.makePosition; it stays 0 until
     * setChapterIndex is called.
     */
    private int chapterIndex;
    /**
     * Running top for the next non-highlighted line. buildPage resets it to the top margin; each
     * line then moves it down by its height, or for a highlighted line with areas, to the first
     * area's next-line top.
     */
    private int currentY = 0;

    /**
     * Lines with no element areas that come before any line with areas. buildPage fills in their
     * chapter offsets after the loop, from the page's element-based bounds.
     */
    private List<ReadLineInfo> pendingLines = new ArrayList<>();
    /**
     * Most recent line on the page that had element areas; later lines without areas copy its
     * chapter offsets.
     */
    private ReadLineInfo lastElementLine = null;
    /**
     * Becomes true at the page's first line with element areas, which ends the pending phase.
     */
    private boolean hasElementsSeen = false;

    public QEpubPageTransformer(YWReadBookInfo bookInfo, DrawStateManager drawStateManager) {
        this.bookInfo = bookInfo;
        this.drawStateManager = drawStateManager;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    /**
     * Builds one ReadLineInfo for an EPUB line. onLineCreated fires before any field is filled, so
     * the callback sees an empty record. The input must be a ZLTextLineInfo or the cast throws a
     * ClassCastException.
     */
    public ReadLineInfo buildReadLine(QTextLineInfo qTextLineInfo,
        TransformerCallback<QEPubPage> callback, int lineIdx, int lineCount) {
        ZLTextLineInfo info = (ZLTextLineInfo) qTextLineInfo;
        ReadLineInfo line = new ReadLineInfo(qTextLineInfo);
        if (callback != null) {
            callback.onLineCreated(line, qTextLineInfo.getTextLine(), lineIdx, lineCount);
        }
        StringBuilder pageTextBuilder = new StringBuilder();
        LinePosItem posItem = new LinePosItem();
        line.setPosItem(posItem);
        ZLTextParagraphCursor paragraphCursor = info.getParagraph();
        // The paragraph start and end flags come from the line's own start and end cursors.
        line.setParaStart(info.getStartCursor().isStart());
        line.setParaEnd(info.getEndCursor().isAtParagraphEnd());
        int paragraphIndex = paragraphCursor.index;
        int startIndex = info.getStartChar();
        int sC = info.getEndChar();
        // 右侧
        int eP = info.getEndIndex();
        int eE = info.getStartPos();
        if (ReadEngineConstants.logEnabled) {
            Logger.debug("QEpubPageTransformer",
                    "Line start:" + String.format("paragraphIndex:%s se:%s sc:%s", paragraphIndex, startIndex, sC));
            Logger.debug("QEpubPageTransformer",
                    "Line end :" + String.format("paragraphIndex:%s se:%s sc:%s", paragraphIndex, eP, eE));
        }

        List<ZLTextElementArea> areaList = info.getElementAreas();
        long startPos = EPubPosUtil.makePosition(chapterIndex, paragraphIndex, startIndex, sC);
        long endPos = EPubPosUtil.makePosition(chapterIndex, paragraphIndex, eP, eE);
        line.setAbsStart(startPos);
        line.setAbsEnd(endPos);
        // A line with element areas takes its chapter offsets from its first and last areas: the
        // first area's chapter offset goes to the raw start and chapterEndLong, the last area's to
        // chapterEnd and chapterEndOffset.
        if (areaList.size() > 0) {
            hasElementsSeen = true;
            line.setRawChapterStart(areaList.get(0).getPosition().getChapterOffset());
            line.setChapterEnd(areaList.get(areaList.size() - 1).getPosition().getChapterOffset());
            line.setChapterEndLong(areaList.get(0).getPosition().getChapterOffset());
            line.setChapterEndOffset(areaList.get(areaList.size() - 1).getPosition().getChapterOffset());
            lastElementLine = line;
        } else {
            // A line without areas that comes before any line with areas has nothing to copy yet,
            // so it waits in pendingLines.
            if (!hasElementsSeen) {
                // offsets are filled in once the whole page is known
                pendingLines.add(line);
            } else {
                // A line without areas that comes after a line with areas inherits that line's
                // four chapter offsets, so it maps to the same chapter span as the text line above
                // it.
                if (lastElementLine != null) {
                    line.setRawChapterStart(lastElementLine.getRawChapterStart());
                    line.setChapterEnd(lastElementLine.getChapterEndInt());
                    line.setChapterEndLong(lastElementLine.getChapterEndLong());
                    line.setChapterEndOffset(lastElementLine.getChapterEndOffset());
                }
            }
        }
        // Highlighted rectangles are moved down by the top margin, except on pages where some line
        // ends a paragraph, where the shift is 0. With a 40 px margin, an area at top 100 becomes
        // 140; with hasSpecialLine set, it stays at 100.
        int offsetY = drawStateManager.getMarginTop();
        if (hasSpecialLine) {
            offsetY = 0;
        }

        // Highlighted lines get full per-area data and are marked complete, which makes
        // ReadLineInfo.isSpecialLine true. The other lines only get thin edge rectangles in the
        // else branch.
        if (info.getHighlighted()) {
            info.setComplete(true);
            posItem.setElementAreas(areaList);
            Rect[] charRects = new Rect[areaList.size()];
            char[] chars = new char[areaList.size()];
            long[] absOffsets = new long[areaList.size()];
            long[] charOffsets = new long[areaList.size()];
            for (int i = 0; i < areaList.size(); i++) {
                ZLTextElementArea area = areaList.get(i);
                int top = (int) area.getTop() + offsetY;
                int bottom = (int) area.getBottom() + offsetY;
                // The shifted top and bottom are written back into the area itself, so the area
                // list stored on posItem carries the margin offset from here on.
                area.setTop(top);
                area.setBottom(bottom);
                // Horizontal coordinates get no shift.
                int start = (int) area.getLeft() + 0;
                int end = (int) area.getRight() + 0;
                Rect rect = new Rect();
                rect.set(start, top, end, bottom);
                charRects[i] = rect;
                // The first area fixes the line's draw position and posItem's left rect. Its top,
                // bottom and vertical middle go into lineIndex, startOffset and endOffset; for top
                // 140 and bottom 180, endOffset is 160.
                if (i == 0) {
                    line.setXPos(start);
                    line.setYPos(top);
                    posItem.setLeftRect(rect);
                    posItem.setLineIndex(top);
                    posItem.setStartOffset(bottom);
                    posItem.setEndOffset((bottom + top) / 2);
                    posItem.setColumnIndex(0);
                }
                if (i == areaList.size() - 1) {
                    posItem.setRightRect(rect);
                }
                ZLTextElement textElement = area.getElement();
                // A word contributes only its first character and any other element becomes a
                // space, so text and chars always hold one entry per area.
                if (textElement instanceof ZLTextWord) {
                    char data = ((ZLTextWord) textElement).getFirstChar();
                    pageTextBuilder.append(data);
                    chars[i] = data;
                } else {
                    pageTextBuilder.append(" ");
                    chars[i] = ' ';
                }
                absOffsets[i] = area.getPosition().getAbsoluteOffset();
                charOffsets[i] = area.getPosition().getChapterOffset();
            }
            posItem.setCharRects(charRects);
            posItem.setExtraSpacing(info.getHeight());
            // With no areas, the loop sets neither edge, so one page-wide rect is used for both.
            // It sits at the engine line's y plus the margin shift and is one line high.
            if (posItem.getLeftRect() == null) {
                Rect rect = new Rect();
                rect.left = drawStateManager.getPageRect().getLeft();
                rect.top = (int) (info.getTextLine().getLineY() + offsetY);
                rect.right = drawStateManager.getPageRect().getRight();
                rect.bottom = (int) (rect.top + qTextLineInfo.getTextLine().getLineHeight());
                posItem.setLeftRect(rect);
            }
            if (posItem.getRightRect() == null) {
                Rect rect = new Rect();
                rect.left = drawStateManager.getPageRect().getLeft();
                rect.top = (int) (info.getTextLine().getLineY() + offsetY);
                rect.right = drawStateManager.getPageRect().getRight();
                rect.bottom = (int) (rect.top + qTextLineInfo.getTextLine().getLineHeight());
                posItem.setRightRect(rect);
            }
            line.setText(pageTextBuilder.toString());
            // Highlighted lines get lineIndex 1, which ReadLineInfo.isFloating treats as floating.
            line.setLineIndex(1);
            line.setChars(chars);
            line.setAbsOffsets(absOffsets);
            line.setCharOffsets(charOffsets);
            ParaItem paraItem = new ParaItem(paragraphIndex);
            paraItem.setParaNo(paragraphIndex);
            paraItem.setParaStartIndex(info.getEndChar());
            paraItem.setParaEndIndex(info.getStartPos());
            line.setParaItem(paraItem);
            // The next non-highlighted line starts where the first area says the next line begins;
            // with no areas, currentY simply moves down by this line's height.
            if (areaList.size() > 0) {
                currentY = (int) areaList.get(0).getNextLineTop();
            } else {
                currentY = (int) (currentY + qTextLineInfo.getLineHeight());
            }
        } else {
            // Non-highlighted lines get 1 px wide rects at x 0 and at the page's right edge,
            // stacked by currentY. For currentY 200, line height 30 and a page right of 1080, left
            // is (0,200,1,230) and right is (1079,200,1080,230).
            Rect leftRect = new Rect(0, currentY, 1,
                    (int) (currentY + qTextLineInfo.getLineHeight()));
            Rect rightRect = new Rect(drawStateManager.getPageRect().getRight() - 1, currentY,
                    drawStateManager.getPageRect().getRight(),
                    (int) (currentY + qTextLineInfo.getLineHeight()));
            posItem.setLeftRect(leftRect);
            posItem.setRightRect(rightRect);
            posItem.setCharRects(new Rect[]{leftRect, rightRect});
            posItem.setEndOffset(leftRect.centerY());
            posItem.setStartOffset(leftRect.bottom);
            posItem.setLineIndex(leftRect.top);
            // Marked incomplete so that isSpecialLine reads false for this line.
            qTextLineInfo.setComplete(false);
            line.setYPos(currentY);
            // The line height is added with no margin shift, because currentY already began at the
            // top margin.
            currentY = (int) (currentY + qTextLineInfo.getLineHeight());
        }
        return line;
    }

    /**
     * Builds the ReadPageInfo for one EPUB page and returns it. It fires onPageStart before any
     * line is built and onPageEnd after every offset is filled in.
     */
    public ReadPageInfo<QEPubPage> buildPage(QEPubPage page, ReadPageLayoutPaintParams params,
        int pageIndex, int pageCount, TransformerCallback<QEPubPage> callback) {

        // Clears what the previous page left behind; without this, pending lines and the last
        // element line would carry over into this page.
        hasSpecialLine = false;
        pendingLines.clear();
        hasElementsSeen = false;
        lastElementLine = null;
        // A single paragraph-ending line anywhere on the page turns off the margin shift for every
        // highlighted line on it, including lines before it.
        for (ZLTextLineInfo info : page.getLineInfos()) {
            if (info.isParagraphEnd()) {
                hasSpecialLine = true;
                break;
            }
        }
        // Non-highlighted lines stack downward from the top margin.
        currentY = drawStateManager.getMarginTop();

        EpubReadPageInfo pageInfo = new EpubReadPageInfo(page, params, bookInfo);
        if (callback != null) {
            callback.onPageStart(pageInfo, pageIndex, pageCount);
        }
        ZLTextWordCursor zlTextWordCursor = page.getStartCursor();
        ZLTextWordCursor zlTextWordCursor2 = page.getEndCursor();
        int sP = zlTextWordCursor.getChapterIndex();
        int sP2 = zlTextWordCursor.getParagraphIndex();
        int sE = zlTextWordCursor.getElementIndex();

        int eC = zlTextWordCursor2.getChapterIndex();
        int eP = zlTextWordCursor2.getParagraphIndex();
        int eE = zlTextWordCursor2.getElementIndex();

        if (ReadEngineConstants.logEnabled) {
            Logger.debug("QEpubPageTransformer",
                    "Page start:" + String.format("sp:%s se:%s sc:%s", sP, sP2, sE));
            Logger.debug("QEpubPageTransformer",
                    "Page end:" + String.format("ep:%s ee:%s ec:%s", eC, eP, eE));
        }

        // The cursor's paragraph, element and char indices follow; the first argument is always the
        // chapterIndex field.
        long relStart = EPubPosUtil.makePosition(chapterIndex, sP2, sE, zlTextWordCursor.getCharIndex());
        long relEnd = EPubPosUtil.makePosition(chapterIndex, eP, eE, zlTextWordCursor2.getCharIndex());

        // the first and last element areas of the page override the cursor positions
        long paraOffset = relStart;
        long charOffset = relEnd;
        List<ZLTextLineInfo> pageLineInfos = page.getLineInfos();
        // The first line with areas gives the page's start chapter offset, and the last such line,
        // found by searching backwards, gives the end. A page with no areas keeps the packed
        // cursor positions as both bounds.
        if (pageLineInfos.size() > 0) {
            for (ZLTextLineInfo lineInfo : pageLineInfos) {
                final List<ZLTextElementArea> areaList = lineInfo.getElementAreas();
                if (areaList.size() > 0) {
                    paraOffset = areaList.get(0).getPosition().getChapterOffset();
                    break;
                }
            }
            for (int i = pageLineInfos.size() - 1; i >= 0; i--) {
                final List<ZLTextElementArea> areaList = pageLineInfos.get(i).getElementAreas();
                if (areaList.size() > 0) {
                    charOffset = areaList.get(areaList.size() - 1).getPosition().getChapterOffset();
                    break;
                }
            }
        }

        // The rel bounds, para offset and char offset get the element-based chapter offsets, while
        // the abs bounds keep the packed cursor positions.
        pageInfo.setParaOffset(paraOffset);
        pageInfo.setPageCharOffset(charOffset);

        pageInfo.setRelStart(paraOffset);
        pageInfo.setRelEnd(charOffset);

        pageInfo.setAbsStart(relStart);
        pageInfo.setAbsEnd(relEnd);

        List<ZLTextLineInfo> lineInfos = page.getLineInfos();
        Set<Integer> paraSet = new LinkedHashSet<>();
        int lineCount = lineInfos.size();
        for (int lineIdx = 0; lineIdx < lineCount; lineIdx++) {
            ZLTextLineInfo lineInfo = lineInfos.get(lineIdx);
            paraSet.add(lineInfo.getParagraph().index);
            // Lines are built in page order, which the carry-over state in buildReadLine depends
            // on. onLineEnd receives the line's own paragraph-start and paragraph-end flags as its
            // first and last flags, not the line's position on the page.
            ReadLineInfo line = buildReadLine(lineInfo, callback, lineIdx, lineCount);
            if (callback != null) {
                callback.onLineEnd(line, lineInfo.getStartCursor().isStart(),
                    lineInfo.getEndCursor().isAtParagraphEnd(), lineIdx, lineCount);
            }
            pageInfo.addLine(line);
        }
        // The page key is computed after every line is added.
        pageInfo.computePageKey();

        // The page bounds are only known now, so lines that had no areas and came before any line
        // with areas get the start offset as raw start and chapterEndLong, and the end offset as
        // chapterEnd and chapterEndOffset. onLineEnd and computePageKey ran before this point, so
        // they saw these lines without these offsets.
        if (pendingLines.size() > 0) {
            for (ReadLineInfo line : pendingLines) {
                line.setRawChapterStart(paraOffset);
                line.setChapterEnd(charOffset);
                line.setChapterEndLong(paraOffset);
                line.setChapterEndOffset(charOffset);
            }
        }

        // onPageEnd fires last, after the pending offsets are filled in.
        if (callback != null) {
            callback.onPageEnd(pageInfo, pageIndex, pageCount);
        }
        return pageInfo;
    }

}
