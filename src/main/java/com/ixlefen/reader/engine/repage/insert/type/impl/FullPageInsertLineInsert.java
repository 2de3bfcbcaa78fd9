/*
 * Puts each special line alone on a new full-screen text page. That page goes before, after or in
 * place of the page its FullPageInsertAction names. Lines are handled in list order, and a running
 * count of added pages shifts each original page index into the growing list. A line may first
 * copy layout from the target page's lines. An insert is skipped when the neighbouring page fails
 * isSplittable. The caller's list is changed in place, and its size before any insertion goes into
 * the result.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;

import format.txt.layout.LineBreakParams;

import java.util.List;
import java.util.Map;

public class FullPageInsertLineInsert extends BaseTxtLineInsert<QTextSpecialLineInfo> {

    public FullPageInsertLineInsert(Map<Integer, LineBreakParams> lineBreakParams, PageSize size) {
        super(lineBreakParams, size);
    }

    @Nullable
    private boolean isSplittable(QTxtPage page) {
        if(page.hasLines()){

            QTextLineInfo  endLineInfo = page.getLineInfo(page.getLineCount() - 1);
            if (endLineInfo instanceof QTextSpecialLineInfo) {
                return ((QTextSpecialLineInfo) endLineInfo).isEndsPage();
            }
        }

        return true;
    }



    @Override
    public InsertResult<QTxtPage> insertSpecialLines(List<QTxtPage> pages,
            List<QTextSpecialLineInfo> specialLines, boolean defferedRepage) {
        //这里有个问题，先插入的必然导致后面的可能会有插入点的偏移
        int preInsertCount = pages.size();
        int inserCount = 0;
        for (QTextSpecialLineInfo lineInfo : specialLines) {
            // Every special line must carry a FullPageInsertAction, or this cast throws
            // ClassCastException.
            FullPageInsertAction action = (FullPageInsertAction) lineInfo.getInsertAction();
            int pageIndex = action.pageIndex;
            int type = action.type;

            QTxtPage page = new QTxtPage();
            page.setStartOffset(lineInfo.getChapterId());

            // An out-of-range shifted index skips the line before any of its flags change.
            if (inserCount + pageIndex < 0 || inserCount + pageIndex >= pages.size()) {
                continue;
            }
            List<QTextLineInfo> oldLineInfos = pages.get(inserCount + pageIndex).getLineInfos();
            // Layout is inherited only when the target page has lines and the special line asks
            // for it.
            if (!oldLineInfos.isEmpty() && lineInfo.isInheritLayout()) {
                if (type == InsertAction.ACTION_AFTER) {
                    // AFTER scans the target's lines from last to first, stopping at the first
                    // complete text line. BEFORE and REPLACE scan forward from the first line.
                    for (int i = oldLineInfos.size() - 1; i >= 0; i--) {
                        QTextLineInfo oldLine = oldLineInfos.get(i);
                        // 继承的时候一定要注意理是否已经结束，如果是前面还有一段，后面一部分的话
                        lineInfo.getTextLine().append(oldLine.getTextLine());
                        if (oldLine.getTextLine().isComplete()) {
                            lineInfo.getTextLine().append(oldLine.getTextLine());
                            break;
                        }
                    }
                } else {
                    for (QTextLineInfo oldLine : oldLineInfos) {
                        lineInfo.getTextLine().append(oldLine.getTextLine());
                        if (oldLine.getTextLine().isComplete()) {
                            lineInfo.getTextLine().append(oldLine.getTextLine());
                            break;
                        }
                    }
                }
            }
            // These flags are set for every line that passed the bounds check, even when the
            // insert below is skipped.
            lineInfo.setInFullScreen(true);
            List<QTextLineInfo> newPageLineInfos = page.getLineInfos();
            lineInfo.setFullScreen(true);
            if (lineInfo.getTextLine().getHeight() == 0.f) {
                lineInfo.getTextLine().setHeight(0.f);
            }
            newPageLineInfos.add(lineInfo);

            if (type == InsertAction.ACTION_BEFORE) {
                if (pageIndex < pages.size() && pageIndex >= 0) {
                    int newPageIndex = inserCount + pageIndex;
                    // BEFORE is inserted unless a previous page exists and fails isSplittable.
                    // Example: for [A,B] with a BEFORE at 1, if A ends in a non-ending special
                    // line the new page is dropped and the count stays. At index 0 there is no
                    // previous page, so the page is always inserted.
                    if (newPageIndex - 1 >= 0 && newPageIndex - 1 < pages.size()) {
                        if(isSplittable(pages.get(newPageIndex - 1))){
                            pages.add(newPageIndex, page);
                            inserCount++;
                        }
                    } else {
                        pages.add(newPageIndex, page);
                        inserCount++;
                    }
                }
            } else if (type == InsertAction.ACTION_AFTER) {
                if (pageIndex < pages.size() && pageIndex >= 0) {
                    int newPageIndex = inserCount + pageIndex;
                    // AFTER checks the target page itself instead of the one before it.
                    if (newPageIndex >= 0 && newPageIndex<pages.size() && isSplittable(pages.get(newPageIndex))) {
                        pages.add(newPageIndex + 1, page);
                        inserCount++;
                    }
                }
            } else if (type == InsertAction.ACTION_REPLACE) {
                if (pageIndex < pages.size() && pageIndex >= 0) {
                    int newPageIndex = inserCount + pageIndex;
                    // REPLACE uses the same previous-page check as BEFORE, and set leaves the size
                    // and the count unchanged.
                    if (newPageIndex -1 >=0 && newPageIndex -1 < pages.size()) {
                        if(isSplittable(pages.get(newPageIndex -1))){
                            pages.set(newPageIndex, page);
                        }
                    } else {
                        pages.set(newPageIndex, page);
                    }
                    // 替换的话，不用记录在这里。

                }

            }
        }
        // preInsertCount is the list size before any insertion.
        return new InsertResult(preInsertCount, pages);
    }


}
