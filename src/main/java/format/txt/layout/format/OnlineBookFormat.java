/*
 * Lays out a downloaded chapter's formatted content. It builds a content holder with trimmed line
 * ends and the chapter's indent and punctuation flags, then chooses line-break params. It breaks
 * the text from scratch and converts the result into pages keyed by the chapter id.
 */
package format.txt.layout.format;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.qtxt.QTxtPage;

import format.txt.book.TxtChapter;
import format.txt.layout.AddableLineBreaker;
import format.txt.layout.LineBreakContentHolder;
import format.txt.layout.LineBreakParams;
import format.txt.layout.LineBreakResult;

import java.util.List;
import java.util.Map;

public class OnlineBookFormat implements IQTxtFormat {

    private final TxtChapter chapter;
    @Nullable
    private final Map<Integer, LineBreakParams> defaultParams;
    private IReadSettingProvider settingProvider;

    public OnlineBookFormat(TxtChapter chapter, @Nullable Map<Integer, LineBreakParams> defaultParams, IReadSettingProvider settingProvider) {
        this.chapter = chapter;
        this.defaultParams = defaultParams;
        this.settingProvider = settingProvider;
    }

    @Override
    public List<QTxtPage> getPages() {

        long startTime = System.currentTimeMillis();

        String content = chapter.chapterFormatInfo.getContent();
        LineBreakContentHolder contentHolder = new LineBreakContentHolder();
        contentHolder.setTrimLineEnds(true);
        contentHolder.setFirstPageIndent(chapter.chapterFormatInfo.firstPageIndent);
        contentHolder.setReflowPunctuation(chapter.chapterFormatInfo.reflowPunctuation);

        LineBreakParams layoutParams = chapter.chapterFormatInfo.getLineBreakParams();

        // The chapter's own params take priority; defaultParams.get(1) is consulted only when they
        // are null.
        if (layoutParams == null) {
            if (defaultParams != null) {
                layoutParams = defaultParams.get(1);
            }
        }
        // Without params no layout happens, and getPages returns null rather than an empty list.
        if (layoutParams != null) {
            contentHolder.setText(content);
            // There is no earlier result, no title matcher and start index 0, so the whole chapter
            // is broken fresh.
            LineBreakResult lineBreakResult = AddableLineBreaker.breakLines(contentHolder, layoutParams, null, null, 0, settingProvider);

            // Logs the time from entry to the end of line breaking.
            ReadLog.logInfoFlagged("Transform", "breakPage" + (System.currentTimeMillis() - startTime), false);

            return LineBreakResultTransformer.transformResult(lineBreakResult, chapter.chapterId);

        }
        return null;
    }

}
