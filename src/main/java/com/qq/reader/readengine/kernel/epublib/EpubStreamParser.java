package com.qq.reader.readengine.kernel.epublib;

import com.qq.reader.readengine.model.QRBook;

/**
 * An EPUB book read while its file still downloads: a chapter is readable once its document is in
 * the part of the file that arrived.
 */
public class EpubStreamParser extends EpubBookParser {

    public EpubStreamParser(QRBook book) {
        super(book);
    }
}
