package com.qq.reader.readengine.kernel.online;

import com.qq.reader.readengine.kernel.BookCore;

/**
 * The read kernel of a page view that shows an online book read chapter by chapter: while a
 * chapter is being bought it shows no other chapter.
 */
public class OnlineBookCore extends BookCore {

    private volatile boolean buying;

    /** True while a chapter of the book is being bought. */
    public boolean isBuying() {
        return buying;
    }

    public void setBuying(boolean buying) {
        this.buying = buying;
    }
}
