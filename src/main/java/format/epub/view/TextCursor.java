package format.epub.view;

import com.ixlefen.readbase.model.ReadPoint;
import com.qq.reader.readengine.fileparse.BookFileParser;
import com.qq.reader.readengine.fileparse.BookParser;
import com.qq.reader.readengine.kernel.BookCore;
import com.qq.reader.readengine.kernel.epublib.EpubBookParser;

/**
 * Walks the text of the chapter a read kernel (BookCore) stands in, by its paragraphs: the
 * chapter's text as its parser gives it, one paragraph a line. Places are the chapter's index and
 * the char offset in its text, as the parsers place points.
 */
public class TextCursor {

    private final BookCore core;

    public TextCursor(BookCore core) {
        this.core = core;
    }

    /**
     * The areas of a paragraph (index from 0) of the current chapter, in reading order; null when
     * the chapter has no such paragraph or no text is open.
     */
    public TextArea[] findParagraphAreas(int paragraphIndex) {
        if (paragraphIndex < 0 || core == null) {
            return null;
        }
        BookParser input = core.getInput();
        String text;
        int chapterIndex;
        if (input instanceof EpubBookParser) {
            EpubBookParser parser = (EpubBookParser) input;
            chapterIndex = parser.getCurrentChapterIndex();
            text = parser.getChapterText(chapterIndex);
        } else if (input instanceof BookFileParser) {
            BookFileParser parser = (BookFileParser) input;
            chapterIndex = parser.getCurrentChapterIndex();
            text = parser.getChapterText();
        } else {
            return null;
        }
        if (text == null) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < paragraphIndex; i++) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                return null;
            }
            start = end + 1;
        }
        if (start >= text.length() && paragraphIndex > 0) {
            return null;
        }
        ReadPoint point = new ReadPoint();
        point.setChapterPosition(chapterIndex, start);
        return new TextArea[]{new TextArea(point)};
    }
}
