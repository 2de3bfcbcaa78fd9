package com.qq.reader.readengine.kernel.epublib;

import java.io.File;

/**
 * Helpers of the EPUB kernel.
 */
public final class EpubLibUtils {

    private EpubLibUtils() {
    }

    /** Deletes what is cached of the EPUB book at path (its cache is kept under its path). */
    public static void clearCache(String path) {
        EpubCache.clear(path);
    }

    static void deleteTree(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
