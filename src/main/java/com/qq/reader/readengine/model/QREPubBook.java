package com.qq.reader.readengine.model;

import java.io.File;

/**
 * A book in an EPUB file.
 */
public class QREPubBook extends QRBook {

    public QREPubBook(String bookName, String bookPath, String author, long bookNetId) {
        super(bookName, bookPath, author, BookFileUtils.ENCODING_EPUB, bookNetId);
    }

    /**
     * The book of an EPUB file on disk, named after the file; null when the file isn't there (yet to be
     * downloaded).
     */
    public static QREPubBook createBookForFile(String path, long bookNetId) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new QREPubBook(BookFileUtils.getFileTitle(path), path, "", bookNetId);
    }
}
