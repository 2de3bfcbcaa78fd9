package com.qq.reader.readengine.model;

/**
 * A book in a UMD file.
 */
public class QRUmdBook extends QRBook {
    public QRUmdBook(String bookName, String bookPath, String author) {
        super(bookName, bookPath, author, BookFileUtils.ENCODING_UMD, 0);
    }
}
