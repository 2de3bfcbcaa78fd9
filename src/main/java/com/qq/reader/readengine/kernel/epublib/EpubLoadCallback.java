package com.qq.reader.readengine.kernel.epublib;

/**
 * What EpubLoader reports while it loads an EPUB book.
 */
public interface EpubLoadCallback {

    /** The book's package was read. */
    void onParsed();

    /** The first chapter can be read. */
    void onStartRead();

    /** The book is protected and can't be decrypted here. */
    void onDrmError();

    /** The file is no EPUB book. */
    void onParseError();
}
