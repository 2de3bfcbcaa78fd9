/*
 * Appends lines to a QTxtPage while keeping its used height, paragraph index and full flag
 * consistent. addLine runs canAddLine first and reports where the line's top went; removeLastLine
 * undoes an addition by recomputing the used height from the new last line.
 */
package com.ixlefen.reader.engine.qtxt;

import android.graphics.Rect;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;

import java.util.List;

public class QTxtPageAdder {
    public QTxtPageAdder() {
    }

    public static QTxtPageAdder.AddLineResult addLine(QTxtPage page, QTextLineInfo lineInfo, int[] windowSize, Rect margins) {
        if(page.canAddLine(lineInfo, windowSize, margins)) {
            float top = page.getUsedHeight();
            float result = lineInfo.getLineHeight();
            page.getLineInfos().add(lineInfo);
            // Makes paraIndex non-zero, so canAddLine adds the baseline for every later line.
            page.setParaIndex(page.getLineCount() + 1);
            // Style 80 closes the page and places the line so its bottom sits at the window height
            // minus the bottom margin.
            if(lineInfo.getTextLine().getStyle() == 80) {
                page.setFull(true);
                top = (float)(windowSize[1] - margins.bottom) - lineInfo.getTextLine().getLineHeight();
                page.setUsedHeight(result + top);
            } else {
                page.setFull(false);
                page.setUsedHeight(page.getUsedHeight() + result);
                // The baseline is skipped only for a first ordinary line; e.g. usedHeight 40,
                // height 30, baseline 8 on a second line give top 48 and usedHeight 78.
                if(page.getLineCount() != 1 || lineInfo.getTextLine().isSpecialLineType()) {
                    page.setUsedHeight(page.getUsedHeight() + lineInfo.getTextLine().getBaseline());
                    top += lineInfo.getTextLine().getBaseline();
                }

                if(page.getUsedHeight() >= (float)windowSize[1]) {
                    page.setFull(true);
                }
            }

            return new QTxtPageAdder.AddLineResult(true, top);
        } else {
            // A rejected line closes the page and reports the top margin as offset.
            page.setFull(true);
            return new QTxtPageAdder.AddLineResult(false, (float)margins.top);
        }
    }

    public static boolean endsWithSpecialLine(QTxtPage page) {
        if(page.isFull()) {
            List<QTextLineInfo> list = page.getLineInfos();
            if(list.size() > 0) {
                QTextLineInfo info = list.get(list.size() - 1);
                if(info instanceof QTextSpecialLineInfo) {
                    return ((QTextSpecialLineInfo)info).isParagraphStart2();
                }
            }
        }

        return false;
    }

    public static QTextLineInfo removeLastLine(QTxtPage page) {
        List<QTextLineInfo> list = page.getLineInfos();
        if(list.size() > 0) {
            // Goes through the overriding remove(int), so a special line also leaves specialLines.
            QTextLineInfo info = list.remove(list.size() - 1);
            if(list.size() == 0) {
                page.setUsedHeight(0.0F);
                page.setParaIndex(0);
            } else {
                QTextLine line = list.get(list.size() - 1).getTextLine();
                // usedHeight becomes the bottom of the new last line; an emptied page returns to 0
                // with paraIndex 0.
                page.setUsedHeight(line.getLineY() + line.getLineHeight());
                page.setParaIndex(list.size());
            }

            return info;
        } else {
            return null;
        }
    }

    public static class AddLineResult {
        public boolean success;
        public float offset;

        public AddLineResult(boolean success, float offset) {
            this.success = success;
            this.offset = offset;
        }
    }
}
