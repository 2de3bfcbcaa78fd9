package com.qq.reader.readengine.fileparse;

import com.qq.reader.module.bookchapter.online.OnlineChapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chapter files of a book read chapter by chapter: one file per chapter in the book's folder,
 * named after the chapter's index ("1.txt", "2.txt", ...), with the chapters' infos as the chapter
 * list gave them. Chapter indexes start at 1.
 */
public class MultiFile {

    private final String folder;
    private final String suffix;
    private final List<OnlineChapter> chapters = new ArrayList<>();
    private final List<Boolean> present = new ArrayList<>();

    public MultiFile(String folder, String suffix) {
        this.folder = folder;
        this.suffix = suffix == null ? "" : suffix;
    }

    /** Takes the chapter list and looks on disk for each chapter's file. */
    public synchronized void initFileList(List<?> items, boolean rescan) {
        if (items == null) {
            return;
        }
        chapters.clear();
        present.clear();
        for (Object item : items) {
            if (item instanceof OnlineChapter) {
                chapters.add((OnlineChapter) item);
                present.add(false);
            }
        }
        for (int i = 1; i <= chapters.size(); i++) {
            findNewFile(i);
        }
    }

    public String getFolder() {
        return folder;
    }

    /** The file of a chapter (it may not be there yet). */
    public File getChapterFile(int chapterIndex) {
        return new File(folder, chapterIndex + suffix);
    }

    /** Looks again whether the file of a chapter is on disk (after a download); true when it is. */
    public synchronized boolean findNewFile(int chapterIndex) {
        if (chapterIndex < 1) {
            return false;
        }
        while (present.size() < chapterIndex) {
            present.add(false);
        }
        boolean exists = folder != null && getChapterFile(chapterIndex).isFile();
        present.set(chapterIndex - 1, exists);
        return exists;
    }

    /** True when the chapter's file is on disk. */
    public synchronized boolean checkExist(int chapterIndex) {
        if (chapterIndex < 1) {
            return false;
        }
        if (chapterIndex <= present.size() && present.get(chapterIndex - 1)) {
            return true;
        }
        return findNewFile(chapterIndex);
    }

    public synchronized int getChapterCount() {
        return chapters.size();
    }

    /** The info of the chapter at an index (from 1), or null. */
    public synchronized OnlineChapter getChapterInfo(int chapterIndex) {
        if (chapterIndex < 1 || chapterIndex > chapters.size()) {
            return null;
        }
        return chapters.get(chapterIndex - 1);
    }

    /** The info of the chapter with an id, or null. */
    public synchronized OnlineChapter getChapterInfo(long chapterId) {
        for (OnlineChapter chapter : chapters) {
            if (chapter != null && chapter.getChapterId() == chapterId) {
                return chapter;
            }
        }
        return null;
    }

    /** Index (from 1) of the chapter with an id; 0 when the list doesn't hold it. */
    public synchronized int indexOf(long chapterId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i) != null && chapters.get(i).getChapterId() == chapterId) {
                return i + 1;
            }
        }
        return 0;
    }

    public synchronized boolean isFirstFile(int chapterIndex) {
        return chapterIndex <= 1;
    }

    public synchronized boolean isLastFile(int chapterIndex) {
        return chapterIndex >= chapters.size();
    }
}
