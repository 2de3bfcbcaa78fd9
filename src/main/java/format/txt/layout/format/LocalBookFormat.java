/*
 * Lays out a local file's chapter. The constructor loads a content holder with the text, its
 * encoding and its offset range. getPages passes that holder, the params, the earlier result, the
 * title matcher and the start index to the addable line breaker, then converts the output into
 * pages for the chapter id. Each getPages call runs the breaking again.
 */
package format.txt.layout.format;

import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.qtxt.QTxtPage;

import format.txt.layout.AddableLineBreaker;
import format.txt.layout.IChapterTitleMatcher;
import format.txt.layout.LineBreakContentHolder;
import format.txt.layout.LineBreakParams;
import format.txt.layout.LineBreakResult;

import java.util.List;

public class LocalBookFormat implements IQTxtFormat {
    private final LineBreakContentHolder contentHolder;
    private final LineBreakParams params;
    /**
     * Passed unchanged to the breaker on every getPages call; may hold an earlier result.
     */
    private LineBreakResult lineBreakResult;
    private final int startIndex;
    private final long chapterId;
    /**
     * Used by the breaker to spot chapter headings; the online format passes none.
     */
    private IChapterTitleMatcher titleMatcher;
    private final IReadSettingProvider settingProvider;

    public LocalBookFormat(String content, String textEncode, LineBreakParams params, LineBreakResult lineBreakResult, int startIndex, long chapterStartOffset, long fileLength, long chapterId, IChapterTitleMatcher titleMatcher, IReadSettingProvider settingProvider) {
        this.params = params;
        this.lineBreakResult = lineBreakResult;
        this.startIndex = startIndex;
        this.chapterId = chapterId;
        this.titleMatcher = titleMatcher;
        this.settingProvider = settingProvider;
        contentHolder = new LineBreakContentHolder();
        contentHolder.setText(content);
        contentHolder.setCharsetName(textEncode);
        contentHolder.setStartOffset(chapterStartOffset);
        // The file length is stored as the end offset of the content range.
        contentHolder.setEndOffset(fileLength);
        // Punctuation reflow is turned on only when fileLength is 0.
        contentHolder.setReflowPunctuation(fileLength == 0);
        // Line ends are kept as is here, whereas the online format trims them.
        contentHolder.setTrimLineEnds(false);
    }


    @Override
    public List<QTxtPage> getPages() {
        return LineBreakResultTransformer.transformResult(
                AddableLineBreaker.breakLines(
                        contentHolder,
                        params, lineBreakResult,
                        titleMatcher,
                        startIndex,
                        settingProvider), chapterId);

    }
}
