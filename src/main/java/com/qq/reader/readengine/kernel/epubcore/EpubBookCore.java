package com.qq.reader.readengine.kernel.epubcore;

import com.qq.reader.readengine.kernel.BookCore;

/**
 * The read kernel of a page view that shows an EPUB book.
 */
public class EpubBookCore extends BookCore {
}
