/*
 * Keeps book marks grouped by chapter id and turns each mark into per-page line rectangles for
 * drawing and hit-testing. A caller sets the book id and loads a chapter's marks from the
 * IBookMarkLineManager through reloadMarks. It then calls refreshMarkLines with the laid-out
 * pages, so that buildMarkLineRects can attach a BaseMarkLineRect for each page to each mark.
 * getMarkLineRects returns the rectangles for one page, and findMarksAt returns the marks whose
 * rectangles contain a touch point. Positions are compared either as absolute offsets or as
 * chapter-relative offsets, depending on the type of the mark's start position.
 */
package com.ixlefen.reader.framework.mark;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.callback.IBookMarkLineManager;
import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.BaseMarkLineRect;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MarkLineController {

    /**
     * Source of marks for reloadMarks and receiver of change notifications from refreshMarkLines;
     * when it is null, both loading and notifying are skipped.
     */
    protected IBookMarkLineManager markLineManager;
    /**
     * Marks keyed by chapter id; reloadMarks never stores a null or empty list, so a chapter
     * without marks has no entry.
     */
    protected Map<Long, List<BaseBookMark>> markMap = new ConcurrentHashMap<>();
    /**
     * Passed to the manager when marks are loaded, so setBookId should be called before
     * reloadMarks.
     */
    private String bookId;

    public MarkLineController(IBookMarkLineManager markLineManager) {
        this.markLineManager = markLineManager;
    }

    /**
     * Inclusive at both ends; for example, both 5 and 9 count as inside the range 5 to 9.
     */
    private boolean isInRange(long pos, long start, long end) {
        return pos >= start && pos <= end;
    }

    /**
     * Returns null only when pageInfo is null; otherwise it returns a possibly empty list of the
     * marks that have a rectangle under the point, and each hit mark has its current line rect set
     * to the matching line.
     */
    public List<BaseBookMark> findMarksAt(int localX, int localY, ReadPageInfo pageInfo) {
        if (pageInfo == null) {
            return null;
        }
        List<BaseBookMark> bookMarks = new ArrayList<>();
        if (markMap != null && markMap.size() > 0) {
            for (Map.Entry<Long, List<BaseBookMark>> markEntry : markMap.entrySet()) {
                List<BaseBookMark> marks = markEntry.getValue();
                for (BaseBookMark mark : marks) {
                    // Cleared for every mark first, so a mark that was hit on an earlier call does
                    // not keep a stale current line.
                    mark.setCurrentLineRect(null);
                    long pageStart;
                    long pageEnd;
                    long currentStart;
                    long currentEnd;
                    QTextPosition startPos = mark.startPos;
                    QTextPosition endPos = mark.endPos;
                    if (QTextPosition.hasAbsolutePos(startPos.getPosType())) {
                        // 绝对偏移量处理
                        currentStart = startPos.getAbsoluteOffset();
                        currentEnd = endPos.getAbsoluteOffset();
                        pageStart = pageInfo.getAbsStart();
                        pageEnd = pageInfo.getAbsEnd();
                    } else {
                        // 相对偏移量处理
                        if (startPos.getChapterId() != pageInfo.getChapterId()) {
                            // Chapter-relative offsets can only be compared within one chapter, so
                            // marks from other chapters are skipped.
                            continue;
                        }
                        currentStart = startPos.getChapterOffset();
                        currentEnd = endPos.getChapterOffset();
                        pageStart = pageInfo.getRelStart();
                        pageEnd = pageInfo.getRelEnd();
                    }
                    // The four inclusive checks detect any overlap between the mark span and the
                    // page span, including one span containing the other; for example, a mark from
                    // 100 to 300 on a page from 150 to 250 matches on the first check, because 150
                    // lies between 100 and 300.
                    if (isInRange(pageStart, currentStart, currentEnd) ||
                            isInRange(pageEnd, currentStart, currentEnd) ||
                            isInRange(currentStart, pageStart, pageEnd) ||
                            isInRange(currentEnd, pageStart, pageEnd)) {
                        List<BaseMarkLineRect> markLines = mark.getLineRects();
                        for (BaseMarkLineRect markLine : markLines) {
                            if (markLine == null) {
                                continue;
                            }
                            for (WordsRectInfo wordsRectInfo : markLine.getRects()) {
                                // This is an identity comparison: the line must belong to this
                                // exact page object, not to an equal one.
                                if (wordsRectInfo.rect.contains(localX, localY) && pageInfo == markLine.getPageInfo()) {
                                    mark.setCurrentLineRect(markLine);
                                    bookMarks.add(mark);
                                }
                            }
                        }
                    }
                }
            }
        }
        return bookMarks;
    }

    /**
     * Unlike findMarksAt, this assumes pageInfo is not null, and it returns a new list on each
     * call.
     */
    public List<BaseMarkLineRect> getMarkLineRects(final ReadPageInfo pageInfo) {
        final List<BaseMarkLineRect> list = new ArrayList<BaseMarkLineRect>();
        for (Map.Entry<Long, List<BaseBookMark>> markEntry : markMap.entrySet()) {
            List<BaseBookMark> marks = markEntry.getValue();
            for (BaseBookMark mark : marks) {
                List<BaseMarkLineRect> markLines = mark.getLineRects();
                if (markLines == null) {
                    continue;
                }
                final int startPosType = mark.startPos.getPosType();
                // 起始位置为绝对位置
                if (QTextPosition.hasAbsolutePos(startPosType)) {
                    final long startPos = mark.startPos.getAbsoluteOffset();
                    final long endPos = mark.endPos.getAbsoluteOffset();
                    final long currentStart = pageInfo.getAbsStart();
                    final long currentEnd = pageInfo.getAbsEnd();
                    // Uses the same overlap test as findMarksAt, with the mark and page spans
                    // swapped in the calls.
                    if (isInRange(startPos, currentStart, currentEnd) ||
                            isInRange(endPos, currentStart, currentEnd) ||
                            isInRange(currentStart, startPos, endPos) ||
                            isInRange(currentEnd, startPos, endPos)) {
                        // 进入以下for循环
                    } else {
                        continue;
                    }
                }
                // This check runs separately from the absolute one, so a start type that reports
                // both kinds of position must pass both filters.
                if (QTextPosition.hasRelativePos(startPosType)
                        && mark.startPos.getChapterId() != pageInfo.getChapterId()) {
                    continue;
                }
                for (BaseMarkLineRect markLine : markLines) {
                    if (markLine == null) {
                        continue;
                    }
                    // Only rectangles built for this same page object are returned; the mark's
                    // line rects on other pages are left out.
                    if (markLine.getPageInfo() != pageInfo) {
                        continue;
                    }
                    list.add(markLine);
                }
            }
        }
        return list;
    }

    /**
     * For each non-null page, collects the character rectangles the mark covers and appends at
     * most one BaseMarkLineRect for that page to the mark. Existing rects are not removed here;
     * clearMarkLineRects does that.
     */
    protected void buildMarkLineRects(final BaseBookMark mark, final List<ReadPageInfo> pages) {
        // 制作每个分割后的标记线
        for (int i = 0; i < pages.size(); i++) {
            long currentStart, currentEnd, textPageStart;
            long textPageEnd;
            ReadPageInfo textPage = pages.get(i);
            if (textPage == null) {
                continue;
            }
            QTextPosition startPos = mark.startPos;
            QTextPosition endPos = mark.endPos;
            // Overwrites the mark's author with the page's book id on every page visited.
            mark.author = textPage.getBookInfo().getBookId();
            int posType = startPos.getPosType();
            ArrayList<WordsRectInfo> markRects = new ArrayList<WordsRectInfo>();
            if (QTextPosition.hasAbsolutePos(posType)) {
                // 绝对偏移量计算
                currentStart = endPos.getAbsoluteOffset();
                currentEnd = startPos.getAbsoluteOffset();
                textPageStart = textPage.getAbsStart();
                textPageEnd = textPage.getAbsEnd();

            } else {
                // 相对偏移量计算
                long cp = startPos.getChapterId();
                currentStart = endPos.getChapterOffset();
                currentEnd = startPos.getChapterOffset();
                if (textPage.getChapterId() != cp) {
                    continue;
                }
                textPageStart = textPage.getRelStart();
                textPageEnd = textPage.getRelEnd();
            }
            // Skips pages that do not overlap the mark, meaning the page starts after the mark
            // ends or ends before the mark starts.
            if (textPageStart > currentStart || textPageEnd < currentEnd) {
                continue;
            }
            ArrayList<ReadLineInfo> lines = textPage.getLines();
            for (int j = 0; j < lines.size(); j++) {
                ReadLineInfo line = lines.get(j);
                line.getLineInfo().getLineRects();
                long startLineIndex;
                long endLineIndex;
                if (QTextPosition.hasAbsolutePos(posType)) {
                    // 绝对偏移量
                    startLineIndex = line.getAbsStart();
                    endLineIndex = line.getAbsEnd();
                } else {
                    // 相对偏移量
                    startLineIndex = line.getChapterEndLong();
                    endLineIndex = line.getChapterEndOffset();
                }
                boolean isPageLine = line.getLineInfo().isLocatable();
                // Skips lines that end before the mark starts, and lines whose info is not
                // locatable.
                if (endLineIndex < currentEnd || !isPageLine) {
                    continue;
                }
                // Skips lines that start after the mark ends, so only lines overlapping the mark
                // reach the rectangle step.
                if (startLineIndex > currentStart) {
                    continue;
                }
                Rect[] rects = line.getPosItem().getCharRects();
                if (rects == null) {
                    continue;
                }
                // Index k here is read together with index k of the offset array below; null rects
                // leave null slots, which the loops skip.
                WordsRectInfo[] rectInfos = new WordsRectInfo[rects.length];
                for (int k = 0; k < rects.length; k++) {
                    Rect r = rects[k];
                    if (r != null) {
                        // Makes a copy, so the mark's rectangle and the line's layout rect are
                        // separate objects.
                        rectInfos[k] = new WordsRectInfo(new Rect(r), line.getLineType(), PageInfoUtil
                                .getRemainingLineHeight(line), line.getPosItem().getTop(), line.getPosItem().getBottom());
                    }
                }
                // The mark starts inside this line, so only characters whose offsets lie between
                // the mark's start and end are taken; for example, a mark from 25 to 60 on a line
                // spanning 20 to 40 keeps offsets 25 through 40.
                if (isInRange(currentEnd, startLineIndex, endLineIndex)) {
                    long[] offsets;
                    if (QTextPosition.hasAbsolutePos(posType)) {
                        offsets = line.getAbsOffsets();
                    } else {
                        offsets = line.getCharOffsets();
                    }
                    for (int k = 0; k < offsets.length; k++) {
                        if (isInRange(offsets[k], currentEnd, currentStart) && rectInfos[k] != null) {
                            markRects.add(rectInfos[k]);
                        }
                    }

                } else if (isInRange(currentStart, startLineIndex, endLineIndex)) {
                    long[] offsets;
                    if (QTextPosition.hasAbsolutePos(posType)) {
                        offsets = line.getAbsOffsets();
                    } else {
                        offsets = line.getCharOffsets();
                    }
                    for (int k = 0; k < offsets.length; k++) {
                        if (isInRange(offsets[k], currentEnd, currentStart) && rectInfos[k] != null) {
                            markRects.add(rectInfos[k]);
                        }
                    }
                } else if (isInRange(startLineIndex, currentEnd, currentStart) &&
                        isInRange(endLineIndex, currentEnd, currentStart)) {

                    Rect[] readRects = line.getPosItem().getCharRects();
                    WordsRectInfo[] wordsRects = new WordsRectInfo[readRects.length];
                    for (int k = 0; k < readRects.length; k++) {
                        Rect r = readRects[k];
                        WordsRectInfo info = new WordsRectInfo(new Rect(r), line.getLineType(),
                                PageInfoUtil.getRemainingLineHeight(line),
                                line.getPosItem().getTop(), line.getPosItem().getBottom());
                        wordsRects[k] = info;
                    }
                    for (int k = 0; k < wordsRects.length; k++) {
                        WordsRectInfo wordsRect = wordsRects[k];
                        if (wordsRect != null) {
                            markRects.add(wordsRect);
                        }
                    }
                }

            }
            // A page where no character matched gets no line rect.
            if (markRects.size() > 0) {
                BaseMarkLineRect markLineRect = buildMarkLineRect(textPage, markRects, mark);
                mark.addLineRect(markLineRect);
            }
        }
    }

    /**
     * Only the marks stored under this chapter lose their rectangles; marks of other chapters keep
     * theirs.
     */
    private void clearMarkLineRects(long chapterId) {
        Logger.debug("MarkLineController", "removeMarkLineRectItems " + chapterId);
        if (markMap == null || markMap.isEmpty()) {
            return;
        }
        List<BaseBookMark> list = markMap.get(chapterId);
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            BaseBookMark bookMark = list.get(i);
            if (bookMark == null) {
                continue;
            }
            bookMark.getLineRects().clear();
        }
    }


    /**
     * Does nothing when list is null. Otherwise it clears this chapter's rects, rebuilds rects for
     * every stored mark of every chapter against the given pages, and then notifies the manager
     * once per chapter entry with that entry's marks.
     */
    public void refreshMarkLines(long chapterId, List<ReadPageInfo> list) {
        if (list == null) {
            return;
        }

        // 清除该章节的标记线
        clearMarkLineRects(chapterId);

        // 标记线处理
        if (markMap == null || markMap.size() <= 0) {
            return;
        }
        // markMap是键值对集合，这里对所有标记重新制作标记线
        for (Map.Entry<Long, List<BaseBookMark>> markEntry : markMap.entrySet()) {
            List<BaseBookMark> marks = markEntry.getValue();
            for (BaseBookMark mark : marks) {
                buildMarkLineRects(mark, list);
            }
            // 通知标记线管理器
            IBookMarkLineManager manager = markLineManager;
            if (manager != null) {
                manager.onMarkLinesChanged(marks);
            }
        }
    }

    /**
     * The start rect is the first non-empty one and stays unset if all are empty, while the end
     * rect is always the last entry, empty or not. The list must not be empty, because reading its
     * last element would then throw; the only caller checks this first.
     */
    private BaseMarkLineRect buildMarkLineRect(ReadPageInfo readPageInfo, ArrayList<WordsRectInfo> rects, BaseBookMark baseBookMark) {
        BaseMarkLineRect changeableBookMarkRect = new BaseMarkLineRect(baseBookMark);
        changeableBookMarkRect.setPageInfo(readPageInfo);
        for (int j = 0; j < rects.size(); j++) {
            WordsRectInfo wordsRectInfo = rects.get(j);
            if (!wordsRectInfo.rect.isEmpty()) {
                changeableBookMarkRect.setStartRect(wordsRectInfo);
                break;
            }
        }
        changeableBookMarkRect.setEndRect(rects.get(rects.size() - 1));
        changeableBookMarkRect.setRects(rects);
        return changeableBookMarkRect;
    }


    /**
     * Removes the chapter's entry first, so when the manager is missing or returns no marks the
     * chapter ends up with no marks at all; otherwise the returned list replaces the entry.
     */
    public void reloadMarks(long chapterId) {
        // 更新标注
        markMap.remove(chapterId);
        IBookMarkLineManager marksRepo = markLineManager;
        if (marksRepo != null) {
            List<BaseBookMark> unitBookMark = marksRepo.getBookMarks(bookId, chapterId);
            if (unitBookMark == null || unitBookMark.isEmpty()) {
                return;
            }
            markMap.put(chapterId, unitBookMark);
        }
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

}
