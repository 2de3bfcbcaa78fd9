/*
 * Re-paginates TXT pages from the earliest insert index among the given special lines, so that
 * lines anchored to a page number and line position land there. insertSpecialLines finds that
 * index, and insertAtPageIndex does the work: pages before it are kept, every line from it onward
 * is flattened into one queue, and pages are refilled line by line. Page-index anchors are grouped
 * by a "page_offset" key and released when the page being filled reaches that page count and line.
 * Their lines then pass through a FormatLineInfoCache and are pushed to the front of the queue.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.qtxt.QTxtPageAdder;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;
import com.ixlefen.reader.engine.repage.insert.type.PageIndexAnchorInsertAction;

import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inserter for special lines whose action carries a page index and a line offset; break parameters
 * and page size come through the base class constructor.
 */
public class PageIndexInsertLineInsert extends BaseTxtLineInsert<QTextSpecialLineInfo> {

    public PageIndexInsertLineInsert(Map<Integer, LineBreakParams> breakParams, PageSize pageSize) {
        super(breakParams, pageSize);
    }

    /**
     * Returns the input list untouched when pageIndex is null or -1; otherwise it builds and
     * returns a new page list. Anchor infos found in the pages are appended to insertPageIndexs,
     * which is the caller's holders list, so the grouping below sees both the new holders and
     * anchors already placed.
     */
    private List<QTxtPage> insertAtPageIndex(List<QTxtPage> pages,Integer pageIndex, List<QTextSpecialLineInfo> insertPageIndexs, PageSize pageSize) {
        if(pageIndex == null || pageIndex == -1) return pages;
        List<QTxtPage> pageIndexPages = new ArrayList<>();
        List<QTextLineInfo> newLineInfos = new ArrayList<>();
        int headerRightWidth = pageSize.headerRight;
        int footerRightWidth = pageSize.footerRight;
        // Bundled header and footer right widths, passed unchanged to every fit check and line add
        // below.
        int[] headerFootRightWidth = new int[]{headerRightWidth, footerRightWidth};
        Rect textArea = new Rect(pageSize.contentLeft, pageSize.contentTop
                , pageSize.contentRight, pageSize.contentBottom);
        // Pages before pageIndex are reused as they are. The size of pageIndexPages later serves
        // as the number of the page being filled in anchor keys.
        for(int index=0; index<pageIndex;index++){
            pageIndexPages.add(pages.get(index));
        }
        // Most recent content line seen so far, used as the layout source for special lines that
        // inherit layout.
        QTextLineInfo header = null;
        for(int i=pageIndex;i<pages.size();i++){
            QTxtPage page = pages.get(i);
            List<QTextLineInfo> lineInfos = page.getLineInfos();
            for (QTextLineInfo lineInfo : lineInfos) {
                if(lineInfo.getTextLine().isContentLine()) {
                    header = lineInfo;
                }
                // Already-placed special lines are handled three ways. Page-index anchors are kept
                // out of the queue and placed again from their key. Lines pending a rebreak are
                // replaced by the lines breakSpecialLine returns. The rest are queued as they
                // stand.
                if(lineInfo instanceof QTextSpecialLineInfo){
                    QTextSpecialLineInfo qTextSpecialLineInfo = (QTextSpecialLineInfo) lineInfo;
                    InsertAction insertAction = qTextSpecialLineInfo.getInsertAction();
                    if(insertAction instanceof PageIndexAnchorInsertAction) {
                        // PageIndexAnchor直接重排即可
                        insertPageIndexs.add(qTextSpecialLineInfo);
                    } else if(qTextSpecialLineInfo.isRebreakPending()){
                        List<QTextSpecialLineInfo> reBreakLineInfos = breakSpecialLine(qTextSpecialLineInfo);
                        for(QTextSpecialLineInfo info: reBreakLineInfos){
                            if(header != null && info.isInheritLayout()) {
                                info.getTextLine().inheritLayout(header.getTextLine());
                            }
                            newLineInfos.add(info);
                            info.setInserted(true);
                        }
                        // The original line is marked inserted but not queued; only its rebroken
                        // pieces are.
                        qTextSpecialLineInfo.setInserted(true);
                    } else {
                        if(header != null && qTextSpecialLineInfo.isInheritLayout()) {
                            lineInfo.getTextLine().inheritLayout(header.getTextLine());
                        }
                        newLineInfos.add(lineInfo);
                        qTextSpecialLineInfo.setInserted(true);
                    }
                } else {
                    newLineInfos.add(lineInfo);
                }
            }
        }
        // 按页码与行偏移分组
        Map<String, List<QTextSpecialLineInfo>> indexPointLineInfos = new HashMap<>();
        // Example: anchors with pageIndex 3 and offset 5 share the key "3_5". Several anchors on
        // one key keep their list order and are released together.
        for(QTextSpecialLineInfo info: insertPageIndexs) {
            PageIndexAnchorInsertAction insertAction = (PageIndexAnchorInsertAction) info.getInsertAction();
            String key = insertAction.pageIndex +"_"+ insertAction.offset;
            List<QTextSpecialLineInfo> values = indexPointLineInfos.get(key);
            if(values == null) {
                values = new ArrayList<>();
                indexPointLineInfos.put(key, values);
            }
            values.add(info);
        }
        // Collects the lines released for one key, sorted by insert action type into beforeLines,
        // lines and afterLines; it is cleared after each release.
        FormatLineInfoCache cache = new FormatLineInfoCache();
        QTxtPage page = new QTxtPage();
        if(!newLineInfos.isEmpty()) {
            // The first page's start offset is taken from the chapter id of the first queued line;
            // with an empty queue it is left unset.
            page.setStartOffset(newLineInfos.get(0).getChapterId());
        }
        QTextLineInfo head = null;
        QTextLineInfo tail = null;
        // Each pass either places the front line, or prepends released anchor lines and continues,
        // in which case the same front line is tried again later. The loop ends when the queue is
        // empty.
        while (newLineInfos.size() > 0) {
            QTextLineInfo lineInfo = newLineInfos.get(0);
            // True when no line has been placed yet, when the last placed line is an ordinary
            // line, or when it is a special line that ends a page. When false, the front line is
            // added directly with no fit check or anchor lookup.
            boolean specialLineAdded = (tail instanceof QTextSpecialLineInfo) ? ((QTextSpecialLineInfo) tail).isEndsPage() : true;
            if(lineInfo.getTextLine().isContentLine()) {
                head = lineInfo;
            }
            if(specialLineAdded) {
                final boolean canAdd = page.canAddLine(lineInfo, headerFootRightWidth, textArea);
                final boolean isEmptyPage = page.getLineInfos().isEmpty();
                // Anchors on a line offset are checked only when the front line still fits and the
                // page already has lines. Example: with 2 finished pages and 4 lines on the
                // current page, the key is "2_3", the index of the page's last line.
                if (canAdd && !isEmptyPage) {
                    int lineIndex = page.getLineCount() - 1;
                    final String key = pageIndexPages.size() + "_" + lineIndex;
                    // Removing the key means each group fires once, so the continue below cannot
                    // repeat the same release.
                    final List<QTextSpecialLineInfo> removedInfos = indexPointLineInfos.remove(key);
                    if(removedInfos != null && removedInfos.size() > 0) {
                        // 根据换行的内容先对齐PageIndex
                        for (QTextSpecialLineInfo removedInfo : removedInfos) {
                            if(removedInfo != null) {
                                if(removedInfo.isRebreakPending()){
                                    List<QTextSpecialLineInfo> reBreakLineInfos = breakSpecialLine(removedInfo);
                                    for(QTextSpecialLineInfo info: reBreakLineInfos) {
                                        if (head != null && removedInfo.isInheritLayout()) {
                                            info.getTextLine().inheritLayout(head.getTextLine());
                                        }
                                        info.setInserted(true);
                                        cache.add(info, removedInfo.getInsertAction().type);
                                    }
                                } else {
                                    if (head != null && removedInfo.isInheritLayout()) {
                                        removedInfo.getTextLine().inheritLayout(head.getTextLine());
                                    }
                                    cache.add(removedInfo, removedInfo.getInsertAction().type);
                                }
                                removedInfo.setInserted(true);
                            }
                        }
                        // All anchors of the key are flushed together, in list order. The queue
                        // order is head, replacement, tail, then the waiting line.
                        List<QTextLineInfo> flushAfter = cache.lines;
                        List<QTextLineInfo> head2 = cache.beforeLines;
                        List<QTextLineInfo> tail2 = cache.afterLines;
                        if(!tail2.isEmpty()) {
                            newLineInfos.addAll(0, tail2);
                        }
                        // The page's last line is dropped once before the replacement lines are
                        // queued, so they take its place.
                        if(!flushAfter.isEmpty()) {
                            QTxtPageAdder.removeLastLine(page);
                            newLineInfos.addAll(0, flushAfter);
                        }
                        if(!head2.isEmpty()) {
                            newLineInfos.addAll(0, head2);
                        }
                        cache.clear();
                        // Skips setting tail and keeps lineInfo at the queue's front, so it is
                        // tried after the released lines.
                        continue;
                    }
                    // ProcessNewLine2Page may start a new page when the line does not fit. The
                    // finished page is then appended and filling continues on the returned page.
                    ProcessNewLine2Page processNewLine2Page = new ProcessNewLine2Page(headerFootRightWidth, textArea, page, lineInfo).addLine();
                    newLineInfos.remove(lineInfo);
                    if(processNewLine2Page.page != page) {
                        pageIndexPages.add(page);
                        page = processNewLine2Page.page;
                    }
                } else{
                    // A line that does not fit closes the page: it is marked full and appended. A
                    // special line ending that page is moved to the new page, taking the offset
                    // reported by QTxtPageAdder.addLine before reset.
                    if (!canAdd) {
                        page.setFull(true);
                        pageIndexPages.add(page);
                        QTxtPage newPage = new QTxtPage();
                        newPage.setStartOffset(lineInfo.getChapterId());
                        boolean endsWithSpecial = QTxtPageAdder.endsWithSpecialLine(page);
                        if(endsWithSpecial) {
                            QTextLineInfo lastLineInfo = QTxtPageAdder.removeLastLine(page);
                            if (lastLineInfo != null) {
                                QTxtPageAdder.AddLineResult bakResult = QTxtPageAdder.addLine(newPage, lastLineInfo, headerFootRightWidth, textArea);
                                lastLineInfo.getTextLine().setOffset(bakResult.offset);
                                lastLineInfo.reset();
                            }
                        }
                        page = newPage;
                    }
                    // On an empty or newly started page, anchors with NO_INDEX for this page
                    // number are released, placing them at the page start. Example: with 5
                    // finished pages, the key is "5_" followed by NO_INDEX.
                    final String key = pageIndexPages.size() + "_" + PageIndexAnchorInsertAction.NO_INDEX;
                    final List<QTextSpecialLineInfo> removedInfos = indexPointLineInfos.remove(key);
                    if(removedInfos != null && removedInfos.size() > 0) {
                        for (QTextSpecialLineInfo removedInfo : removedInfos) {
                            if(removedInfo != null) {
                                if(removedInfo.isRebreakPending()){
                                    List<QTextSpecialLineInfo> reBreakLineInfos = breakSpecialLine(removedInfo);
                                    for(QTextSpecialLineInfo info: reBreakLineInfos) {
                                        if (head != null && removedInfo.isInheritLayout()) {
                                            info.getTextLine().inheritLayout(head.getTextLine());
                                        }
                                        info.setInserted(true);
                                        cache.add(info, removedInfo.getInsertAction().type);
                                    }
                                } else {
                                    cache.add(removedInfo, removedInfo.getInsertAction().type);
                                    if (head != null && removedInfo.isInheritLayout()) {
                                        removedInfo.getTextLine().inheritLayout(head.getTextLine());
                                    }
                                }
                                removedInfo.setInserted(true);
                            }
                        }
                        // Prepending in reverse leaves the queue as before lines, replacement
                        // lines and after lines, then the waiting line. Unlike the line-offset
                        // case, no line is removed from the page.
                        newLineInfos.addAll(0, cache.afterLines);
                        newLineInfos.addAll(0, cache.lines);
                        newLineInfos.addAll(0, cache.beforeLines);
                        cache.clear();
                        continue;
                    } else{
                        ProcessNewLine2Page processNewLine2Page = new ProcessNewLine2Page(headerFootRightWidth, textArea, page, lineInfo).addLine();
                        newLineInfos.remove(lineInfo);
                        if(processNewLine2Page.page != page) {
                            pageIndexPages.add(page);
                            page = processNewLine2Page.page;
                        }
                    }
                }
            } else {
                // After a special line that does not end a page, the next line is added without an
                // anchor check.
                ProcessNewLine2Page processNewLine2Page = new ProcessNewLine2Page(headerFootRightWidth, textArea, page, lineInfo).addLine();
                newLineInfos.remove(lineInfo);
                if(processNewLine2Page.page != page) {
                    pageIndexPages.add(page);
                    page = processNewLine2Page.page;
                }
            }
            // Only lines actually placed become tail; the continue paths skip this.
            tail = lineInfo;
        }
        // The page in progress is appended at the end unless it was already added or has no lines.
        // Groups whose key was never reached remain in the map, and their lines are not placed.
        if(!pageIndexPages.contains(page) && page.hasLines()){
            pageIndexPages.add(page);
        }
        return pageIndexPages;
    }

    /**
     * Null pages give a result with index 0 and the null list. Otherwise the reflow starts at the
     * smallest action index among the holders, capped at the page count. Example: 10 pages with
     * holder indexes 4 and 7 start at 4; no holders start at 10, which only copies the pages.
     */
    @Override
    public InsertResult<QTxtPage> insertSpecialLines(List<QTxtPage> pages, List<QTextSpecialLineInfo> holders, boolean checkSpecialLineAdded) {
        if(pages == null){
            return new InsertResult<>(0, pages);
        }
        int pageIndex = pages.size();
        for(QTextSpecialLineInfo info: holders){
            final int index = info.getInsertAction().index;
            pageIndex = Math.min(pageIndex, index);
        }
        List<QTxtPage> newPageList = insertAtPageIndex(pages, pageIndex, holders, pageSize);
        // The result is built on the input list; then its pages are replaced by the new list and
        // insertedCount is set to the start index.
        InsertResult<QTxtPage> rePageResult = new InsertResult<>(pageIndex, pages);
        rePageResult.insertedCount = pageIndex;
        rePageResult.pages = newPageList;
        return rePageResult;
    }
}
