package com.qq.reader.readengine.model;

/**
 * A parser of a book read chapter by chapter that keeps where reading stands: the progress within
 * the chapter being read and that chapter's index.
 */
public interface OnlineChapterModel {

    /** Sets the progress in the current chapter (0..100). */
    void setReadProgress(int progress);

    int getCurChapterIndex();
}
