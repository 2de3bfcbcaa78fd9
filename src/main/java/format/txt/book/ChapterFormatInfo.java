package format.txt.book;

import androidx.annotation.Nullable;

import format.txt.layout.LineBreakParams;

/**
 * Holds one chapter's text and its formatting state. The content is fixed at construction; the
 * flags and line-break params can change later.
 */
public class ChapterFormatInfo {
    private final String content;
    public boolean paragraphMode;
    public boolean complete;
    /** Whether the chapter starts with its title lines (see LineBreakContentHolder). */
    public boolean firstPageIndent;
    /** Whether punctuation may be moved between lines when the text is broken. */
    public boolean reflowPunctuation;
    @Nullable
    private LineBreakParams lineBreakParams;

    public ChapterFormatInfo(boolean paragraphMode, String content) {
        this.paragraphMode = paragraphMode;
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Null until setLineBreakParams is called.
     */
    @Nullable
    public LineBreakParams getLineBreakParams() {
        return this.lineBreakParams;
    }

    public void setLineBreakParams(@Nullable LineBreakParams params) {
        this.lineBreakParams = params;
    }
}
