/*
 * Turns a line breaker result into reader pages. Each visual page's inclusive line range is
 * wrapped as line-info objects tagged with the chapter id.
 */
package format.txt.layout.format;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.VisualPage;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.qtxt.QLineInfoTxt;
import com.ixlefen.reader.engine.qtxt.QTxtPage;

import format.txt.layout.LineBreakResult;

import java.util.ArrayList;
import java.util.List;

public class LineBreakResultTransformer {

    //将断行结果转换为页面列表
    public static List<QTxtPage> transformResult(LineBreakResult result, long chapterId) {
        long startTime = System.currentTimeMillis();

        List<QTxtPage> tempPageInfoList = new ArrayList<>();

        // A null result yields an empty list, not null.
        if (result == null) {
            return tempPageInfoList;
        }

        List<QTextLine> lines = result.getLines();
        List<VisualPage> pages = result.getPages();
        for (int j = 0; j < pages.size(); j++) {
            QTxtPage pageInfo = new QTxtPage();
            // The page's start offset receives the chapter id.
            pageInfo.setStartOffset(chapterId);
            pageInfo.setFull(pages.get(j).isLast());
            pageInfo.setParaIndex(pages.get(j).getCount());
            VisualPage p = pages.get(j);
            int startIndex = p.getStartIndex();
            int endIndex = p.getEndIndex();
            for (int i = startIndex; i <= endIndex; i++) {
                QTextLine textLine = lines.get(i);
                QTextLineInfo lineInfo = new QLineInfoTxt(
                        textLine,
                        chapterId);
                // Every wrapped line is marked complete and inherits the source line's charset
                // name.
                lineInfo.setComplete(true);
                lineInfo.setCharsetName(textLine.getCharsetName());
                pageInfo.getLineInfos().add(lineInfo);
            }
            // Pages that end up without lines are dropped, so the returned list can be shorter
            // than the pages list.
            if (pageInfo.hasLines()) {
                tempPageInfoList.add(pageInfo);
            }
        }

        // Logs the elapsed milliseconds for the conversion.
        ReadLog.logInfoFlagged("Transform", "transform=" + (System.currentTimeMillis() - startTime), false);
        return tempPageInfoList;
    }
}
