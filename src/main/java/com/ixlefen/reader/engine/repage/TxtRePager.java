/*
 * Lays a plain-text chapter's lines out again across pages, either filling pages from the top or
 * stacking lines upward from the bottom, and can spread lines to fill a page's height. repageLines
 * picks the pass by layoutMode. Both passes first flatten every page's lines. On the way they
 * break special lines that still await a rebreak into sub-lines with the inherited
 * breakSpecialLine, and copy layout from the latest measured line. The top-down pass lets
 * QTxtPageAdder decide whether a line fits, while the bottom-up pass measures fit itself from
 * PageSize. Line objects get new y positions and reset() in place and end up on the returned
 * pages.
 */
package com.ixlefen.reader.engine.repage;

import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.qtxt.QTxtPageAdder;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TxtRePager extends BaseRePager<QTxtPage> {

    public TxtRePager(Map<Integer, LineBreakParams> lineBreakParamsMap, PageSize size) {
        super(lineBreakParamsMap, size);
    }

    /**
     * Walks the flattened lines from last to first, so the last line sits at the bottom of the
     * last page and each new page is inserted at the front; pages and their line lists therefore
     * come out in reading order.
     */
    private List<QTxtPage> layoutBottomUp(List<QTxtPage> pages) {
        int paddingTop = pageSize.paddingTop;
        int paddingBottom = pageSize.paddingBottom;
        int screenHeight = pageSize.height;
        List<QTxtPage> newPages = new ArrayList<>();

        List<QTextLineInfo> tmpLineInfos = new ArrayList<>();
        // Most recent line whose text line is measured; special lines that inherit layout copy
        // their text line layout from it.
        QTextLineInfo lastMeasured = null;
        for (QTxtPage page : pages) {
            List<QTextLineInfo> lineInfos = page.getLineInfos();
            for (QTextLineInfo info : lineInfos) {
                if (info.getTextLine().isMeasured()) {
                    lastMeasured = info;
                }

                if (info instanceof QTextSpecialLineInfo) {
                    //断句的行，在插入前完成断句
                    QTextSpecialLineInfo spLine = (QTextSpecialLineInfo) info;
                    if (spLine.isRebreakPending()) {
                        List<QTextSpecialLineInfo> broken = breakSpecialLine(spLine);
                        for (QTextSpecialLineInfo subLine : broken) {
                            tmpLineInfos.add(subLine);
                            // Sub-lines copy layout when the source line inherits it and a
                            // measured line has already been seen; before any measured line they
                            // keep the breaker's layout.
                            if (spLine.isInheritLayout() && lastMeasured != null) {
                                subLine.getTextLine().copyFrom(lastMeasured.getTextLine());
                            }
                        }
                        // The source line is replaced by its sub-lines, if there are any, and is
                        // then not added itself.
                        if (!broken.isEmpty()) {
                            continue;
                        }
                    }

                    // A special line that was not replaced also copies the measured line's layout,
                    // if it inherits layout.
                    if (spLine.isInheritLayout()) {
                        if (lastMeasured != null) {
                            info.getTextLine().copyFrom(lastMeasured.getTextLine());
                        }
                    }
                }
                tmpLineInfos.add(info);
            }
        }

        QTxtPage currentPage = null;
        float currentPageHeight = 0;
        for (int i = tmpLineInfos.size() - 1; i >= 0; i--) {
            QTextLineInfo info = tmpLineInfos.get(i);
            QTextLine line = info.getTextLine();
            float lineHeight = line.getLineHeight();
            // The first line visited opens the last page, whose start offset is set from the
            // line's chapter id.
            if (currentPage == null) {
                currentPage = new QTxtPage();
                currentPage.setStartOffset(info.getChapterId());
                newPages.add(0, currentPage);
                currentPageHeight = 0;
            }

            float newLineHeight = lineHeight;
            // Measured body lines are checked for fit with their height scaled by lineHeightScale
            // and divided by titleSpacingScale for a paragraph's last line, or by lineSpacingScale
            // otherwise. Unmeasured body lines use their raw height. Special lines use the info's
            // height, which is zero for hidden ones.
            if (!line.isSpecialLineType()) {
                //正文行，调整成调整后的行高
                if (line.isMeasured()) {
                    if (line.isLastInParagraph()) {
                        newLineHeight = LayoutSetting.lineHeightScale * line.getLineHeight() / LayoutSetting.titleSpacingScale;
                    } else {
                        newLineHeight = LayoutSetting.lineHeightScale * line.getLineHeight() / LayoutSetting.lineSpacingScale;
                    }
                }
            } else {
                //特殊行，用行信息保存的行高
                newLineHeight = info.getLineHeight();
            }

            //计算排入该行后的页面高度
            float nextSum = paddingTop + currentPageHeight + paddingBottom + newLineHeight;
            // Example: height 1000, both paddings 40, 880 already stacked and a new height of 50
            // give 1010 > 1000, so the line opens a new page in front.
            if (nextSum > screenHeight) {

                //产生下一页
                currentPage = new QTxtPage();
                currentPage.setStartOffset(info.getChapterId());
                newPages.add(0, currentPage);

                float offset = 0;
                //放置行位置
                float bottomLineY = screenHeight - (paddingBottom + lineHeight + offset);
                line.updateLineY(bottomLineY);
                info.reset();
                currentPage.getLineInfos().add(0, info);
                // The new page's stacked height starts at this line's raw height, which later
                // placements offset by.
                currentPageHeight = lineHeight + offset;

            } else {
                // Placement and the running height use the raw line height; the scaled height only
                // enters the fit check above.
                float offset = currentPageHeight;
                //放置行位置
                float bottomLineY = screenHeight - (paddingBottom + lineHeight + offset);
                line.updateLineY(bottomLineY);
                info.reset();
                currentPage.getLineInfos().add(0, info);
                currentPageHeight += lineHeight;
            }
        }

        return newPages;
    }

    /**
     * Feeds each flattened line, in reading order, to addLineToPage, which returns the page that
     * the next line should go to.
     */
    private List<QTxtPage> layoutTopDown(List<QTxtPage> pages) {
        int startX = pageSize.paddingLeft;
        int startY = pageSize.paddingTop;
        int endX = pageSize.paddingRight;
        int endY = pageSize.paddingBottom;

        // indentation carries the page width and height, and the Rect carries the four paddings in
        // its left, top, right and bottom fields; both go to QTxtPageAdder.addLine unchanged.
        int[] indentation = {pageSize.width, pageSize.height};
        Rect paddingTextRange = new Rect(startX, startY, endX, endY);

        QTxtPage currentPage = null;

        ArrayList<QTxtPage> newPages = new ArrayList<>();

        QTextLineInfo lastMeasured = null;
        for (QTxtPage page : pages) {
            List<QTextLineInfo> lineInfos = page.getLineInfos();
            for (QTextLineInfo info : lineInfos) {
                if (info.getTextLine().isMeasured()) {
                    lastMeasured = info;
                }

                // Unlike the bottom-up pass, a special line that needs no rebreak is placed here
                // without copying the measured line's layout.
                if (info instanceof QTextSpecialLineInfo) {
                    //断句的行，在插入前完成断句
                    QTextSpecialLineInfo spLine = (QTextSpecialLineInfo) info;
                    if (spLine.isRebreakPending()) {
                        List<QTextSpecialLineInfo> breakedLines = breakSpecialLine(spLine);
                        if (!breakedLines.isEmpty()) {
                            for (QTextSpecialLineInfo subLine : breakedLines) {
                                // Each sub-line decides by its own inheritLayout flag, which
                                // breakSpecialLine copied from the source.
                                if (lastMeasured != null) {
                                    if (subLine.isInheritLayout()) {
                                        subLine.getTextLine().copyFrom(lastMeasured.getTextLine());
                                    }
                                }
                                currentPage = addLineToPage(indentation, paddingTextRange, newPages, currentPage,
                                        subLine);
                            }
                            // A non-empty list of sub-lines replaces the source; an empty result
                            // falls through and places the source line itself.
                            continue;
                        }
                    }
                }
                currentPage = addLineToPage(indentation, paddingTextRange, newPages, currentPage, info);
            }
        }
        return newPages;
    }

    /**
     * Adds one line to page, opening new pages as needed, and returns the page the line ended on.
     * A null page gets a fresh page, which is appended to newPages only once a line fits on it or
     * a later page opens.
     */
    @NonNull
    private QTxtPage addLineToPage(int[] indentation, Rect paddingTextRange, ArrayList<QTxtPage> newPages,
                                   QTxtPage page, QTextLineInfo lineInfo) {
        QTxtPage newPage = page;
        if (newPage == null) {
            newPage = new QTxtPage();
            newPage.setStartOffset(lineInfo.getChapterId());
        }
        QTxtPageAdder.AddLineResult result = QTxtPageAdder.addLine(newPage, lineInfo, indentation, paddingTextRange);
        if (!result.success) {
            // When the line does not fit, it moves to a fresh page appended to newPages.
            QTxtPage previousPage = newPage;
            //产生下一页
            newPage = new QTxtPage();

            newPage.setStartOffset(lineInfo.getChapterId());
            newPages.add(newPage);

            // A special line at the end of the full page is taken off it and placed first on the
            // new page, with its y set from the adder's offset, before the current line is added
            // after it.
            if (QTxtPageAdder.endsWithSpecialLine(previousPage)) {
                //移除上一页的最后一个特殊行，放在这一页
                QTextLineInfo removed = QTxtPageAdder.removeLastLine(previousPage);
                if (removed != null) {
                    QTxtPageAdder.AddLineResult removeRe = QTxtPageAdder.addLine(newPage, removed, indentation, paddingTextRange);
                    removed.getTextLine().updateLineY(removeRe.offset);
                    removed.reset();
                }
            }

            result = QTxtPageAdder.addLine(newPage, lineInfo, indentation, paddingTextRange);
            // If the line still does not fit, for example after the moved special line, one more
            // page is opened and the line is added there; the success of this third result is not
            // checked.
            if (!result.success) {
                //产生下一页
                newPage = new QTxtPage();
                newPage.setStartOffset(lineInfo.getChapterId());
                newPages.add(newPage);
                //文本处理器增加行
                result = QTxtPageAdder.addLine(newPage, lineInfo, indentation, paddingTextRange);
            }
        } else {
            // contains keeps a page from being appended twice, since the page passed in may
            // already be in the list.
            if (!newPages.contains(newPage)) {
                newPages.add(newPage);
            }
        }

        // The line's y comes from the offset of the last addLine call, and reset() is called after
        // each y change, as everywhere in this class.
        lineInfo.getTextLine().updateLineY(result.offset);
        lineInfo.reset();
        return newPage;
    }

    @Override
    public InsertResult<QTxtPage> justifyPages(List<QTxtPage> pages) {
        // The list is copied, but the pages and lines inside are the same objects and are shifted
        // in place.
        List<QTxtPage> newPages = new ArrayList<>(pages);
        int paddingTop = pageSize.paddingTop;
        int paddingBottom = pageSize.paddingBottom;
        int screenHeight = pageSize.height;
        int bodyHeight = screenHeight - paddingBottom - paddingTop;
        if (newPages.size() > 0) {
            for (QTxtPage page : newPages) {
                List<QTextLineInfo> lineInfos = page.getLineInfos();
                // Pages with zero or one line are left as they are, since the spread divides by
                // the line count minus one.
                if (lineInfos.size() > 1) {
                    QTextLineInfo firstLineInfo = lineInfos.get(0);
                    QTextLineInfo lastLineInfo = lineInfos.get(lineInfos.size() - 1);
                    float pageTop = firstLineInfo.getTextLine().getLineY();
                    float pageBottom = lastLineInfo.getTextLine().getLineY() + lastLineInfo.getLineHeightNonNull();
                    float pageContentHeight = pageBottom - pageTop;

                    // Pages whose content spans less than two thirds of the body height keep their
                    // spacing; with a body of 900 the cutoff is 600.
                    if (pageContentHeight < 2 * bodyHeight / 3f) {
                        //内容太少时不撑满
                        continue;
                    }

                    // The leftover height is split over the gaps between lines. Body 900, content
                    // 800 and 5 lines give 25 per gap, so line i moves down by 25*i and the last
                    // line's bottom lands at top plus 900. Content taller than the body gives a
                    // negative shift that pulls lines together.
                    float shifY = (bodyHeight - pageContentHeight) / (lineInfos.size() - 1);

                    float lastOffset = shifY;
                    for (int i = 0; i < lineInfos.size(); i++) {
                        if (i > 0) {
                            QTextLineInfo lineInfo = lineInfos.get(i);
                            lineInfo.getTextLine().updateLineY(lineInfo.getTextLine().getLineY() + lastOffset);
                            lineInfo.reset();
                            lastOffset += shifY;
                        }
                    }
                }
            }
        }
        return new InsertResult<>(0, newPages);
    }

    @Override
    public InsertResult<QTxtPage> repageLines(List<QTxtPage> pages, int layoutMode) {
        // Any layoutMode other than 1 or 2 returns the input pages unchanged, with insertedCount
        // 0.
        InsertResult<QTxtPage> result = new InsertResult<>(0, pages);
        if (layoutMode == 1) {
            List<QTxtPage> newPages = layoutTopDown(pages);
            result.pages = newPages;
        } else if (layoutMode == 2) {
            List<QTxtPage> newPages = layoutBottomUp(pages);
            result.pages = newPages;
        }
        return result;
    }


}
