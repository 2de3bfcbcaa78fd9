package com.qq.reader.module.readpage.excerpt;

import com.qq.reader.readengine.fileparse.BookParser;

/**
 * Where the excerpt being shared or commented comes from: the parser of the open book and the kind of page
 * it was taken on (the reader, or a page outside it). The reader sets it before it opens the excerpt's
 * page; that page reads the text around the excerpt through the parser.
 */
public class ExcerptSource {

    /** The excerpt was taken on the reading page. */
    public static final int SOURCE_READER = 1;

    /** The excerpt was taken outside the reading page (no open book behind it). */
    public static final int SOURCE_OTHER = 0;

    private static final ExcerptSource INSTANCE = new ExcerptSource();

    private BookParser parser;

    private int source = SOURCE_OTHER;

    private ExcerptSource() {
    }

    public static ExcerptSource getInstance() {
        return INSTANCE;
    }

    public synchronized void setSource(BookParser parser, int source) {
        this.parser = parser;
        this.source = source;
    }

    public synchronized BookParser getParser() {
        return parser;
    }

    public synchronized int getSource() {
        return source;
    }
}
