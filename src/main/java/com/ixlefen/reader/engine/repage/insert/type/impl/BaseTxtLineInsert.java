/*
 * Text-page inserter whose repaging, justifying and special-line breaking all go to a TxtRePager
 * built from the same line-break parameters and page size. Subclasses override insertSpecialLines.
 * Two helpers serve them. FormatLineInfoCache sorts the special lines found for one original line
 * into before, after and replace buckets, then emits them around that line in order.
 * ProcessNewLine2Page adds a line to a current page. When the line does not fit, it opens a new
 * page, carries along a trailing special line, and exposes the page it ended on.
 */
package com.ixlefen.reader.engine.repage.insert.type.impl;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.qtxt.QTxtPageAdder;
import com.ixlefen.reader.engine.repage.IRePager;
import com.ixlefen.reader.engine.repage.InsertResult;
import com.ixlefen.reader.engine.repage.TxtRePager;
import com.ixlefen.reader.engine.repage.insert.ILineInsert;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.InsertAction;

import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseTxtLineInsert<T extends QTextSpecialLineInfo> implements ILineInsert<QTxtPage, T>, IRePager<QTxtPage> {

    /**
     * This delegate serves the three rePager calls below.
     */
    private final IRePager rePager;
    protected Map<Integer, LineBreakParams> lineBreakParams;
    protected PageSize pageSize;

    public BaseTxtLineInsert(
            Map<Integer, LineBreakParams> lineBreakParams, PageSize pageSize) {
        this.lineBreakParams = lineBreakParams;
        this.pageSize = pageSize;
        rePager = new TxtRePager(lineBreakParams, pageSize);
    }

    @Override
    public InsertResult<QTxtPage> insertSpecialLines(List<QTxtPage> pages,
            List<T> specialLines, boolean defferedRepage) {
        return null;
    }

    @Override
    public InsertResult<QTxtPage> justifyPages(List<QTxtPage> pages) {
        return rePager.justifyPages(pages);
    }

    @Override
    public List<QTextSpecialLineInfo> breakSpecialLine(QTextSpecialLineInfo line) {
        return rePager.breakSpecialLine(line);
    }

    @Override
    public InsertResult<QTxtPage> repageLines(List<QTxtPage> pages, int startPage) {
        return rePager.repageLines(pages, startPage);
    }

    /**
     * A buffer reused across lines: call add for each match, then collectLines, then clear before
     * the next line. empty tells whether anything has been added since the last clear.
     */
    public static class FormatLineInfoCache {

        public List<QTextLineInfo> lines = new ArrayList<>();
        public List<QTextLineInfo> beforeLines = new ArrayList<>();
        public List<QTextLineInfo> afterLines = new ArrayList<>();

        public boolean empty = true;

        public void clear() {
            lines.clear();
            afterLines.clear();
            beforeLines.clear();
            empty = true;
        }

        /**
         * Type 1 goes to afterLines and 2 to beforeLines; any other value, including replace 3,
         * goes to lines.
         */
        public void add(QTextLineInfo specialLineInfo, int insertType) {
            if (insertType == InsertAction.ACTION_AFTER) {
                afterLines.add(specialLineInfo);
            } else if (insertType == InsertAction.ACTION_BEFORE) {
                beforeLines.add(specialLineInfo);
            } else {
                lines.add(specialLineInfo);
            }
            empty = false;
        }

        public void collectLines(List<QTextLineInfo> outputLines, QTextLineInfo currentLine,
                QTextLineInfo prevLine) {
            // && binds tighter than ||, so a line counts as normal when it is not a special line
            // at all, which includes null, or when it is a special line that ends its page.
            // Example: prevLine null at a page start gives true.
            boolean isPrevLineUserInfo =
                    prevLine instanceof QTextSpecialLineInfo && ((QTextSpecialLineInfo) prevLine)
                            .isEndsPage()
                            || !(prevLine instanceof QTextSpecialLineInfo);
            boolean isCurrentLineUserInfo =
                    currentLine instanceof QTextSpecialLineInfo && ((QTextSpecialLineInfo) currentLine)
                            .isEndsPage()
                            || !(currentLine instanceof QTextSpecialLineInfo);

            // Before lines are emitted only after a normal previous line, so they are dropped when
            // the previous line is a special line that does not end its page.
            if (isPrevLineUserInfo) {
                outputLines.addAll(beforeLines);
            }
            // Replace lines take the current line's place. The current line is emitted only when
            // there are none, and the replacements are also dropped after a non-ending special
            // line.
            if (!lines.isEmpty()) {
                if (isPrevLineUserInfo) {
                    outputLines.addAll(lines);
                }
            } else {
                outputLines.add(currentLine);
            }

            // After lines follow only when the current line counts as normal by the same test.
            if (isCurrentLineUserInfo) {
                outputLines.addAll(afterLines);
            }


        }

    }


    /**
     * Adds one line, spilling onto fresh pages when needed. page is public so the caller can read
     * the page the line landed on, and addLine returns this.
     */
    public static class ProcessNewLine2Page {

        private final int[] padding;
        private final Rect bounds;
        public QTxtPage page;
        private final QTextLineInfo line;

        public ProcessNewLine2Page(int[] padding, Rect bounds, QTxtPage page, QTextLineInfo line) {
            this.padding = padding;
            this.bounds = bounds;
            this.page = page;
            this.line = line;
        }

        public ProcessNewLine2Page addLine() {
            boolean addSuccess;
            // The first attempt uses the current page.
            QTxtPageAdder.AddLineResult addLineResult = QTxtPageAdder.addLine(page, line, padding, bounds);
            addSuccess = addLineResult.success;
            if (!addSuccess) {
                QTxtPage oldPage = page;
                QTxtPage newPage = new QTxtPage();
                page = newPage;
                // A new page starts at the chapter id of the incoming line.
                newPage.setStartOffset(line.getChapterId());
                // move the last line of the full page onto the new page
                if (QTxtPageAdder.endsWithSpecialLine(oldPage)) {
                    QTextLineInfo lastAddedLine = QTxtPageAdder.removeLastLine(oldPage);
                    if (lastAddedLine != null) {
                        QTxtPageAdder.AddLineResult lineResult = QTxtPageAdder
                                .addLine(page, lastAddedLine, padding, bounds);
                        lastAddedLine.getTextLine().setEndOffset(lineResult.offset);
                        lastAddedLine.reset();
                    }
                }
                addLineResult = QTxtPageAdder.addLine(page, line, padding, bounds);
                addSuccess = addLineResult.success;
                // If the line still does not fit, a second fresh page is opened, leaving the moved
                // special line alone on the first new page. The third attempt's result is used as
                // it is.
                if (!addSuccess) {
                    QTxtPage newPage2 = new QTxtPage();
                    page = newPage2;
                    newPage2.setStartOffset(line.getChapterId());
                    addLineResult = QTxtPageAdder.addLine(page, line, padding, bounds);
                }
            }
            // The end offset comes from whichever attempt ran last.
            line.getTextLine().setEndOffset(addLineResult.offset);
            line.reset();
            return this;
        }
    }


}
