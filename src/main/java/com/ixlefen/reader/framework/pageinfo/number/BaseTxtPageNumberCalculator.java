/*
 * Shared base for the page number calculators below, holding the book info and chapter manager
 * that subclasses read when filling in each page's PageIndex.
 */
package com.ixlefen.reader.framework.pageinfo.number;

import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.manager.IChapterManager;

public abstract class BaseTxtPageNumberCalculator implements IPageNumberCalculator {
    protected final YWReadBookInfo bookInfo;
    protected final IChapterManager chapterManager;

    public BaseTxtPageNumberCalculator(YWReadBookInfo bookInfo, IChapterManager chapterManager) {
        this.bookInfo = bookInfo;
        this.chapterManager = chapterManager;
    }
}
