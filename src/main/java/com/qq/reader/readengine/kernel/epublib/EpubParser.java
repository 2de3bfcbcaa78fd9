package com.qq.reader.readengine.kernel.epublib;

import com.qq.reader.readengine.model.QRBook;

/**
 * The parser of an EPUB book read from the store's catalogue (its errors are reported with the book id).
 */
public class EpubParser extends EpubBookParser {

    public EpubParser(QRBook book) {
        super(book);
    }
}
