package com.qq.reader.readengine.search;

/**
 * A place the text search found: the text around the hit, the hit's chapter and where the hit
 * starts and ends in the chapter, and its place in the book.
 */
public class SearchResult {

    private final String content;
    private final int chapterIndex;
    private final long startOffset;
    private final long endOffset;
    private final long position;

    public SearchResult(String content, int chapterIndex, long startOffset, long endOffset, long position) {
        this.content = content;
        this.chapterIndex = chapterIndex;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.position = position;
    }

    /** The text shown for the hit. */
    public String getContent() {
        return content;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    /** The hit's place in the book (a text book's char offset). */
    public long getPosition() {
        return position;
    }
}
