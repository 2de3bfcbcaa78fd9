package com.ixlefen.readbase.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapters of the book the engine lays out, in reading order.
 */
public class ChapterList {

    private final List<ChapterItem> chapters = new ArrayList<>();

    public void add(ChapterItem item) {
        chapters.add(item);
    }

    public int getCount() {
        return chapters.size();
    }

    /** The chapter at a position of the list (from 0), or null. */
    public ChapterItem getChapter(int position) {
        return position >= 0 && position < chapters.size() ? chapters.get(position) : null;
    }
}
