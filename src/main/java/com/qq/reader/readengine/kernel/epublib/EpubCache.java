package com.qq.reader.readengine.kernel.epublib;

import java.io.File;

/**
 * The unpacked files the reader keeps of an EPUB book, in a folder of the app's cache named after
 * the book's mark id.
 */
public final class EpubCache {

    private EpubCache() {
    }

    /** The folder of a book's cache. */
    public static File getCacheDir(String id) {
        android.content.Context context = com.xx.reader.ReaderApplication.getApplicationImp();
        return new File(new File(context.getCacheDir(), "epub"), String.valueOf(id == null ? "" : id.hashCode()));
    }

    /** Deletes what is cached of a book. */
    public static void clear(String id) {
        EpubLibUtils.deleteTree(getCacheDir(id));
    }
}
