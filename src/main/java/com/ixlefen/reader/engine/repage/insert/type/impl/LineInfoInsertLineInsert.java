/*
 * Inserts special lines beside, or in place of, the text line each one is anchored to, then
 * optionally repages. The scan starts at the smallest insert index among the special lines, used
 * as a page index, and rebuilds each page's line list. A special line is removed from the caller's
 * list once its anchor is met. Matches for one original line are gathered in a FormatLineInfoCache
 * and emitted around that line. With deferred repaging, pages from the start index on are repaged
 * and joined back after the leading pages that were not scanned.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction;

import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LineInfoInsertLineInsert extends BaseTxtLineInsert<QTextSpecialLineInfo> {

    public LineInfoInsertLineInsert(Map<Integer, LineBreakParams> lineBreakParams,
            PageSize pageSize) {
        super(lineBreakParams, pageSize);
    }

    @Override
    public InsertResult<QTxtPage> insertSpecialLines(List<QTxtPage> pages,
            List<QTextSpecialLineInfo> specialLines, boolean defferedRepage) {
        // The start is capped at pages.size(), so an empty list of special lines scans nothing.
        // Example: indices 5 and 3 with 8 pages give a start of 3.
        int fromPageIndex = pages.size();
        for (QTextSpecialLineInfo specialLine : specialLines) {
            fromPageIndex = Math.min(fromPageIndex, specialLine.getInsertAction().index);
        }

        FormatLineInfoCache cache = new FormatLineInfoCache();
        for (int k = fromPageIndex; k < pages.size(); k++) {
            QTxtPage page = pages.get(k);
            List<QTextLineInfo> newLineInfo = new ArrayList<>();
            List<QTextLineInfo> oldLineInfos = page.getLineInfos();
            // The scan stops once every special line has been consumed.
            if (specialLines.isEmpty()) {
                break;
            }
            // prevLine is null at each page start, so collectLines treats the first line's
            // predecessor as a normal line.
            QTextLineInfo prevLine = null;
            for (QTextLineInfo line : oldLineInfos) {
                Iterator<QTextSpecialLineInfo> iterator = specialLines.iterator();
                while (iterator.hasNext()) {
                    QTextSpecialLineInfo specialLineInfo = iterator.next();
                    // Every special line must carry a LineInfoAnchorInsertAction.
                    LineInfoAnchorInsertAction action = (LineInfoAnchorInsertAction) specialLineInfo
                            .getInsertAction();
                    // All special lines anchored to the same line are collected in this one pass
                    // over the iterator.
                    if (action.anchorLine.equals(line)) {
                        iterator.remove();
                        // A line pending rebreak is split by breakSpecialLine, and each piece is
                        // cached with the same type. Pieces that inherit layout take the anchor's
                        // text line.
                        if (specialLineInfo.isRebreakPending()) {
                            List<QTextSpecialLineInfo> rebreakedLines = breakSpecialLine(
                                    specialLineInfo);
                            for (QTextSpecialLineInfo r : rebreakedLines) {
                                if (r.isInheritLayout()) {
                                    r.getTextLine().append(line.getTextLine());
                                }
                                cache.add(r, action.type);
                            }
                        } else {
                            if (specialLineInfo.isInheritLayout()) {
                                specialLineInfo.getTextLine().append(line.getTextLine());
                            }
                            cache.add(specialLineInfo, action.type);
                        }
                        // Every consumed line ends up marked pending rebreak, whichever branch
                        // ran.
                        specialLineInfo.setRebreakPending(true);
                    }
                }

                // A line with no matches is copied over unchanged.
                if (!cache.empty) {
                    cache.collectLines(newLineInfo, line, prevLine);
                    cache.clear();
                } else {
                    newLineInfo.add(line);
                }

                prevLine = line;
            }
            // The page keeps its own list object, whose contents are swapped for the rebuilt
            // lines.
            page.getLineInfos().clear();
            page.getLineInfos().addAll(newLineInfo);

        }

        InsertResult result = new InsertResult(fromPageIndex, pages);
        // Deferred: pages before the start are copied out and removed, the rest are repaged
        // starting at page 1, then the two parts are joined. Example: with 8 pages and a start of
        // 3, pages 0 to 2 are kept and pages 3 to 7 are repaged.
        if (defferedRepage) {
            List<QTxtPage> newPages = new ArrayList<>();
            for (int i = 0; i < fromPageIndex; i++) {
                newPages.add(pages.get(i));
            }
            pages.subList(0, fromPageIndex).clear();
            // 需要从新的page重新来分割
            result = repageLines(pages, 1);

            newPages.addAll(result.pages);
            result.pages = newPages;
        } else {
            result.pages = pages;
        }
        // insertedCount holds the start index in both branches.
        result.insertedCount = fromPageIndex;
        return result;
    }


}
