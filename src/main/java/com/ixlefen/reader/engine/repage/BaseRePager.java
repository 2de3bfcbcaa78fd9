/*
 * Splits a special line whose text still needs wrapping into one special-line copy per wrapped
 * line. breakSpecialLine runs the line's text through AddableLineBreaker, using the
 * LineBreakParams registered for the line's type. The params map and the page size given to the
 * constructor are kept in protected fields for subclasses. repageLines and justifyPages return
 * null here. TxtRePager overrides both of them, and EpubFormatHookInfo creates this class directly
 * only to call breakSpecialLine.
 */
package com.ixlefen.reader.engine.repage;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;

import format.txt.layout.AddableLineBreaker;
import format.txt.layout.LineBreakContentHolder;
import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseRePager<T extends QTextPage> implements IRePager<T> {

    /**
     * Line breaker settings keyed by line type; breakSpecialLine looks up the entry for the line's
     * own type.
     */
    protected Map<Integer, LineBreakParams> lineBreakParamsMap;
    protected PageSize pageSize;

    public BaseRePager(Map<Integer, LineBreakParams> paramsMap, PageSize size) {
        lineBreakParamsMap = paramsMap;
        this.pageSize = size;
    }

    @Override
    public InsertResult<T> repageLines(List<T> pages, int layoutMode) {
        return null;
    }

    @Override
    public InsertResult<T> justifyPages(List<T> pages) {
        return null;
    }

    @Override
    public List<QTextSpecialLineInfo> breakSpecialLine(QTextSpecialLineInfo info) {
        // The source line's baseline is kept so that the first wrapped line can take it over; a
        // zero baseline means nothing is carried over.
        float tmpLineHeight = info.getTextLine().getBaseline();
        // These byte offsets bound the text handed to the breaker: the start comes from the first
        // entry of the line's string range, and the end from its first word byte offset.
        long startOffset = (long) info.getTextLine().getStrRangePos()[0];
        long endOffset = info.getTextLine().getWordByteOffsets()[0];
        String charset = info.getTextLine().getCharsetName();
        int startIndex = info.getTextLine().getRangeStart();
        long chapterId = info.getChapterId();

        String lineText = info.getTextLine().getText();
        int lineType = info.getTextLine().getLineType();
        // With no entry for this type the lookup gives null; when logging is on that throws right
        // away, and otherwise null is passed on to the breaker.
        LineBreakParams breakerParams = lineBreakParamsMap.get(lineType);
        QTextSpecialLineInfo lineInfo = null;
        if (breakerParams == null && ReadEngineConstants.logEnabled) {
            throw new RuntimeException("特殊行的 lineBreakerParams 必须不为空才能支持断行:" +
                    "line type= " + lineType + " line txt=" + lineText);
        }

        LineBreakContentHolder holder = new LineBreakContentHolder();
        holder.setText(lineText);
        holder.setReflowPunctuation(true);
        holder.setCharsetName(charset);
        holder.setEndOffset(endOffset);
        holder.setStartOffset(startOffset);
        holder.setStartIndex(startIndex);
        holder.setTrimLineEnds(true);
        // Each QTextLine returned here becomes one sub-line below, in the order the breaker
        // returns them.
        List<QTextLine> lines = AddableLineBreaker.breakLines(holder, breakerParams, null, null, lineType).getLines();
        List<QTextSpecialLineInfo> newLines = new ArrayList<>();
        for (QTextLine line : lines) {
            try {
                // Zeroing tmpLineHeight after the first pass keeps every later wrapped line on the
                // baseline the breaker gave it.
                if (tmpLineHeight != 0) {
                    //需要继承行高，设置断行后的第一行
                    line.setBaseline(tmpLineHeight);
                    tmpLineHeight = 0;
                }
                // Each copy links back to the unbroken source through setOrigin and takes over the
                // source's chapter id, layout inheritance, page-end flag and insert action.
                lineInfo = info.copyWithLine(line);
                lineInfo.setOrigin(info);
                lineInfo.setChapterId(chapterId);
                lineInfo.setInheritLayout(info.isInheritLayout());
                lineInfo.setEndsPage(info.isEndsPage());
                lineInfo.setInsertAction(info.getInsertAction());

            } catch (Exception e) {
                e.printStackTrace();
                if (ReadEngineConstants.logEnabled) {
                    throw new RuntimeException("确认该特殊行是否有空的构造参数:" + info.getClass().getName(), e);
                }
            }
            if (lineInfo != null) {
                // The line type is set back on the wrapped line and the rebreak flag is cleared,
                // so a repage pass that meets these sub-lines does not break them again.
                line.setLineType(lineType);
                lineInfo.setTextLine(line);
                lineInfo.clearRebreak();
                newLines.add(lineInfo);
            }
        }

        if (newLines.size() > 0) {
            // The first sub-line is marked special. The last one ends the page and is flagged as
            // the last line whatever the source's endsPage was, while the others keep the copied
            // endsPage.
            QTextSpecialLineInfo first = newLines.get(0);
            first.getTextLine().setSpecial(true);

            //标记最后一行
            QTextSpecialLineInfo last = newLines.get(newLines.size() - 1);
            last.setEndsPage(true);
            last.getTextLine().setLastLine(true);
        }

        // An empty breaker result gives an empty list, which both TxtRePager passes treat as
        // keeping the source line itself.
        return newLines;

    }
}
