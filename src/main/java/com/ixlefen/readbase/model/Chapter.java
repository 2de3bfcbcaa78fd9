package com.ixlefen.readbase.model;

/**
 * A chapter of a local book as its chapter marks name it: its title and where it starts.
 */
public class Chapter {

    private String chapterName;
    private long startPoint;

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(long startPoint) {
        this.startPoint = startPoint;
    }
}
