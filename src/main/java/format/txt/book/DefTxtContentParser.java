/*
 * Default parser: wraps the whole string unchanged in a ChapterFormatInfo with paragraph mode off.
 */
package format.txt.book;

public class DefTxtContentParser implements TxtChapter.IFileParser {

    @Override
    public ChapterFormatInfo parse(String content) {
        ChapterFormatInfo chapterFormatInfo = new ChapterFormatInfo(false, content);
        return chapterFormatInfo;
    }
}
