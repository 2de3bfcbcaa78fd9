/*
 * Repeatedly underlines the line at lineIndex on the current page, stepping one word per run and
 * reposting itself on owner.handler every 200 ms. All shared state lives in the PageUnderLinerTest
 * owner, whose reader, engine view, book info and handler must be set before the first run. Each
 * run writes the line's first, last and current positions into the owner and advances the
 * counters. It turns the page when locateTextPoint reports AFTER_PAGE, then underlines from line
 * start to line end.
 */
package com.ixlefen.reader.framework.mark.view;

import com.ixlefen.reader.framework.contract.IPageUnderLiner;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import format.epub.view.ZLTextElementArea;

import java.util.ArrayList;
import java.util.List;

class CurrentLineUnderlineTask implements Runnable {
    private ReadPageInfo curPageInfo;
    private int lineIndex;
    private int wordIndex;
    PageUnderLinerTest owner;

    @Override
    public void run() {
        ReadPageInfo readPageInfo = owner.bookReader.getViewController().getCurrentPage();
        // A different page object resets both counters, so stepping restarts at the first word of
        // the first line.
        if (curPageInfo != readPageInfo) {
            curPageInfo = readPageInfo;
            lineIndex = 0;
            wordIndex = 0;
        }
        if (readPageInfo == null) {
            // Returning here, or at either empty check below, skips postDelayed, so the loop stops
            // until the task is posted again.
            return;
        }
        ArrayList<ReadLineInfo> lines = readPageInfo.getLines();
        if (lines.size() == 0) {
            return;
        }
        // After the last line ends, this clamp makes each later run underline the last line again.
        if (lineIndex > lines.size() - 1) {
            lineIndex = lines.size() - 1;
        }
        ReadLineInfo lineInfo1 = lines.get(lineIndex);
        List<ZLTextElementArea> rects = lineInfo1.getLineInfo().getElementAreas();
        if (rects.size() <= 0) {
            return;
        }
        owner.startPosition = rects.get(0).getTextPosition();
        owner.endPosition = rects.get(rects.size() - 1).getTextPosition();
        owner.currentPosition = rects.get(wordIndex).getTextPosition();
        owner.currentPosition.setRelativeOffset(owner.currentPosition.getChapterId(), owner.currentPosition.getChapterOffset() + 5L);
        String bookId = owner.bookInfo.getBookId();
        // 逐字推进，一行结束后进入下一行
        if (wordIndex < rects.size() - 1) {
            wordIndex++;
        } else {
            lineIndex++;
            wordIndex = 0;
        }
        IPageUnderLiner.PointLocation pointLocation = owner.engineView.locateTextPoint(bookId, owner.currentPosition);
        if (pointLocation == IPageUnderLiner.PointLocation.AFTER_PAGE) {
            owner.engineView.nextPage(0);
        }
        owner.engineView.addUnderline(bookId, owner.startPosition, owner.endPosition);
        owner.handler.postDelayed(this, 200L);
    }
}
