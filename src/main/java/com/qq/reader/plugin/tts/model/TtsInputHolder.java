package com.qq.reader.plugin.tts.model;

/**
 * A piece of the book's text handed to the speech engine: its content and where it stands in the
 * book (start and end offsets, -1 while not known).
 */
public class TtsInputHolder {
    private final String content;
    private long start = -1;
    private long end = -1;

    public TtsInputHolder(String content, long start, long end) {
        this.content = content;
        this.start = start;
        this.end = end;
    }

    public String getContent() {
        return content;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
