package com.qq.reader.readengine.kernel.epublib;

import com.qq.reader.readengine.model.QRBook;

/**
 * The parser a local EPUB book is opened with (the reader screen's EPUB branch): the EPUB book
 * parser over the book's file.
 */
public class EpubBookCore extends EpubBookParser {

    public EpubBookCore(QRBook book) {
        super(book);
    }
}
