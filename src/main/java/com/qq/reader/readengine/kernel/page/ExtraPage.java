package com.qq.reader.readengine.kernel.page;

import com.qq.reader.readengine.kernel.ReaderEngine;

import java.util.Collections;

/**
 * A page the reader shows between the book's text pages that is no text of the book (an ad, the
 * end page, a notice): it has no lines and the page type PAGE_TYPE_EXTRA.
 */
public class ExtraPage extends ReaderEngine.Page {

    public ExtraPage(int chapterIndex, long at) {
        super(chapterIndex, at, at, Collections.<String>emptyList(), Collections.<Integer>emptyList());
    }

    @Override
    public int getPageType() {
        return ReaderEngine.PAGE_TYPE_EXTRA;
    }
}
