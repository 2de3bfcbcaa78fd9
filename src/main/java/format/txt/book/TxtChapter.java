/*
 * Chapter record for the txt engine holding identity, raw content, its parsed ChapterFormatInfo,
 * load status and charset, plus the parser contract that builds that info.
 */
package format.txt.book;

import com.ixlefen.reader.engine.model.Chapter;

public class TxtChapter extends Chapter {
    public long chapterId;
    public String bookId;
    public int position;
    public String content;
    public ChapterFormatInfo chapterFormatInfo;
    public boolean success;
    public String charset;
    public int buffLen;

    public interface IFileParser {
        ChapterFormatInfo parse(String content);
    }

}
