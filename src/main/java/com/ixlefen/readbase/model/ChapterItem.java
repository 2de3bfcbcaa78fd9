package com.ixlefen.readbase.model;

/**
 * A chapter in the engine's chapter list: its index (from 1), title and content.
 */
public class ChapterItem {

    private final int index;
    private final String title;
    private final ChapterContent content;

    public ChapterItem(int index, String title, ChapterContent content) {
        this.index = index;
        this.title = title;
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public ChapterContent getContent() {
        return content;
    }
}
