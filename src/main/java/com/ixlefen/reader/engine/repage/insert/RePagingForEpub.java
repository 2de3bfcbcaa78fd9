/*
 * Lays out EPUB pages again after special lines are registered, then splices full-screen pages
 * into the result. insertSpecialLines registers the special lines as anchors on a format hook and
 * finds the first page they affect. It drops that page and every page after it, then resumes
 * chapter layout from the end cursor of the last kept line. The rebuilt pages are appended, and
 * insertFullPageLines places a new one-line page before, after or in place of the page that each
 * FullPageInsertAction names. Both steps change the caller's page list in place, and page 0's
 * extra info supplies the chapter model and render config.
 */
package com.ixlefen.reader.engine.repage.insert;

import com.ixlefen.reader.engine.epublib.EpubSpecialLineWrapper;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.epublib.QEpubPageExInfo;
import com.ixlefen.reader.engine.repage.BaseRePager;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;

import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.chapter.QEPubPageBuilder;
import format.epub.view.ZLTextLineInfo;
import format.epub.view.ZLTextWordCursor;
import format.txt.layout.LineBreakParams;

import java.util.List;
import java.util.Map;

public class RePagingForEpub extends BaseRePager<QEPubPage> implements
        ILineInsert<QEPubPage, QTextSpecialLineInfo> {


    public RePagingForEpub(Map<Integer, LineBreakParams> lineBreakParamsMap, PageSize pageSize) {
        super(lineBreakParamsMap, pageSize);
    }

    @Override
    public InsertResult<QEPubPage> repageLines(List<QEPubPage> pages, int startPage) {
        return null;
    }

    @Override
    public InsertResult<QEPubPage> justifyPages(List<QEPubPage> pages) {
        return null;
    }

    /**
     * Special lines are handled in list order, and only those carrying a FullPageInsertAction are
     * used. inserCount counts pages added so far, so each pageIndex, which refers to the list
     * before any insertion, is shifted to the current list. Example: with [A,B,C], a BEFORE at 1
     * inserts at 1, giving [A,N,B,C] with a count of 1. An AFTER at 2 then looks up 2+1=3, which
     * is C, and inserts at 4.
     */
    private InsertResult<QEPubPage> insertFullPageLines(List<QEPubPage> pages,
            List<QTextSpecialLineInfo> specialLines) {
        int inserCount = 0;
        for (QTextSpecialLineInfo lineInfo : specialLines) {
            InsertAction action = lineInfo.getInsertAction();
            if (action instanceof FullPageInsertAction) {
                int pageIndex = ((FullPageInsertAction) action).pageIndex;
                int type = action.type;

                // The line is flagged full-screen and given the page height before the bounds
                // check, so a line skipped below still keeps these changes.
                lineInfo.setRebreakPending(false);
                lineInfo.setFullScreen(true);
                lineInfo.getTextLine().setLineHeight(pageSize.height);

                if (inserCount + pageIndex < 0 || inserCount + pageIndex >= pages.size()) {
                    continue;
                }
                QEPubPage page = pages.get(inserCount + pageIndex);
                List<ZLTextLineInfo> oldLineInfos = page.getLineInfos();

                QEPubPage newPage = new QEPubPage();
                // Every inserted page shares the first page's extra info, and so the same chapter
                // model and config.
                newPage.setExInfo(pages.get(0).getExInfo());
                lineInfo.setRebreakPending(true);
                newPage.setXOffset(lineInfo.getLineHeight());
                lineInfo.onPageAttached(newPage);
                if (type == InsertAction.ACTION_BEFORE) {
                    if (pageIndex < pages.size() && pageIndex >= 0) {
                        // BEFORE wraps the first line of the target page, so the target must hold
                        // at least one line or get(0) throws.
                        ZLTextLineInfo textLine = oldLineInfos.get(0);
                        newPage.getLineInfos().add(
                                new EpubSpecialLineWrapper(lineInfo, textLine));
                        // Inserting at the shifted index pushes the target page one place later,
                        // and the count keeps later indices aligned.
                        pages.add(pageIndex + inserCount, newPage);
                        inserCount++;

                        // The new page spans from the target page's start to the end of its first
                        // line.
                        newPage.getStartCursor().copyFrom(page.getStartCursor());
                        newPage.getEndCursor().copyFrom(textLine.getEndCursor());
                    }
                } else if (type == InsertAction.ACTION_AFTER) {
                    if (pageIndex < pages.size() && pageIndex >= 0) {
                        // AFTER wraps the target page's last line.
                        ZLTextLineInfo textLine = oldLineInfos.get(oldLineInfos.size() - 1);
                        newPage.getLineInfos().add(
                                new EpubSpecialLineWrapper(lineInfo, textLine));
                        // The +1 places the new page right after the target.
                        pages.add(pageIndex + inserCount + 1, newPage);
                        inserCount++;

                        // The new page spans from the last line's start to the target page's end.
                        newPage.getStartCursor().copyFrom(textLine.getStartCursor());
                        newPage.getEndCursor().copyFrom(page.getEndCursor());
                    }
                } else if (type == InsertAction.ACTION_REPLACE) {
                    if (pageIndex < pages.size() && pageIndex >= 0) {

                        ZLTextLineInfo textLine = oldLineInfos.get(0);
                        newPage.getLineInfos().add(
                                new EpubSpecialLineWrapper(lineInfo, textLine));
                        // Replacing keeps the list size unchanged, so inserCount is not
                        // incremented.
                        pages.set(pageIndex + inserCount, newPage);

                        // The replaced page's whole cursor range is kept, so positions after it
                        // still line up.
                        newPage.getStartCursor().copyFrom(page.getStartCursor());
                        newPage.getEndCursor().copyFrom(page.getEndCursor());
                    }
                }

            }
        }
        return new InsertResult(Integer.MAX_VALUE, pages);
    }

    //每一章重排完了之后，拿出来anchor内容，重新布局
    @Override
    public InsertResult<QEPubPage> insertSpecialLines(List<QEPubPage> pages,
            List<QTextSpecialLineInfo> specialLines, boolean defferedRepage) {
        // 1 找到相应的chapter
        if (pages == null || pages.isEmpty()) {
            // Null or empty input is returned as is, since there is no page to supply the chapter
            // info.
            return new InsertResult<>(0, pages);
        }

        // Page 0's extra info is used for the whole relayout.
        QEpubPageExInfo exInfo = pages.get(0).getExInfo();
        XHtmlFileModel bookMode = exInfo.getXhtmlModel();

        EpubFormatHookInfo extraProcessor = new EpubFormatHookInfo();
        // The same hook object goes to layoutPages below, so layout sees the registered anchors.
        extraProcessor.registerAnchors(specialLines, lineBreakParamsMap, pageSize);
        // 2 找到相应的page
        int firstPageIndex = extraProcessor.findFirstAffectedPage(pages);
        if (firstPageIndex == EpubFormatHookInfo.NO_INDEX) {
            // When no page is affected, the list is left untouched.
            return new InsertResult<>(pages.size(), pages);
        }

        QEPubPageBuilder builder = new QEPubPageBuilder(exInfo.getRenderConfig());
        // Clearing the sublist removes the first affected page and all later pages from the
        // caller's list. Example: with 10 pages and a first affected index of 4, pages 0 to 3
        // remain.
        pages.subList(firstPageIndex, pages.size()).clear();
        // The zeros make layout start at the chapter's beginning when no page remains or the last
        // kept page has no lines.
        int paragraphIndex = 0;
        int elementIndex = 0;
        int charOffset = 0;
        if (pages.size() > 0) {
            List<ZLTextLineInfo> lineInfos = pages.get(pages.size() - 1).getLineInfos();
            if (lineInfos != null && lineInfos.size() > 0) {
                // The end cursor of the last kept line gives the paragraph, element and char
                // index, so new layout continues exactly where the kept text stops.
                ZLTextWordCursor end = lineInfos.get(lineInfos.size() - 1).getEndCursor();
                charOffset = end.getCharIndex();
                elementIndex = end.getElementIndex();
                paragraphIndex = end.getParagraphIndex();
            }
        }
        // The arguments are passed in the order char offset, element index, paragraph index.
        List<QEPubPage> newPages = builder
                .layoutPages(bookMode, charOffset, elementIndex, paragraphIndex,
                        lineBreakParamsMap,
                        extraProcessor);
        // 3 重新布局一遍
        pages.addAll(newPages);

        // 4 利用原先的算法，把数据插入
        return insertFullPageLines(pages, specialLines);
    }
}
