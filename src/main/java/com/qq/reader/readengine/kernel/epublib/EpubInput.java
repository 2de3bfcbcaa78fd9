package com.qq.reader.readengine.kernel.epublib;

import format.epub.common.book.EPubBook;

/**
 * A parser that reads an EPUB book: it gives the book as the EPUB engine opened it.
 */
public interface EpubInput {

    EPubBook getEpubBook();
}
