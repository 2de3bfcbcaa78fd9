package com.qq.reader.common.drm;

/**
 * Where a local book's DRM files lie: each is named after the book file's own path (the path plus
 * a suffix), so that deleting a book can remove them with it.
 */
public class Drm {

    /** The book's DRM data file. */
    public static String getDrmFilePath(String bookPath) {
        return bookPath + ".drm";
    }

    /** The book's DRM info file. */
    public static String getDrmInfoFilePath(String bookPath) {
        return bookPath + ".drminfo";
    }

    /** The book's feature file. */
    public static String getFeatureFilePath(String bookPath) {
        return bookPath + ".feature";
    }
}
