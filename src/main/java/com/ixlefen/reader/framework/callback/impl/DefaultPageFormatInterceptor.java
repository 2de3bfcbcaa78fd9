/*
 * Leaves formatting as it is: interceptPages never uses the inserter, and needLayoutPages keeps
 * the interface default of true.
 */
package com.ixlefen.reader.framework.callback.impl;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.callback.ILineInserter;
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor;
import com.ixlefen.reader.framework.formatter.ContentBuffHolder;
import com.ixlefen.reader.framework.formatter.ContentConfig;

import java.util.List;

/** Interceptor used when the app sets none: inserts nothing, wants no content, lets pages be cached. */
public class DefaultPageFormatInterceptor implements IPageFormatInterceptor {

    @Override
    public void interceptPages(List<? extends QTextPage> pages, String bookId, long chapterId, ILineInserter lineInserter) {
    }

    @Override
    public void onRelease(String chapterId) {
    }

    @Override
    public void onContentBuffReady(String bookId, long chapterId, ContentBuffHolder holder) {
    }

    @Override
    public ContentConfig getContentConfig() {
        // Null asks for no content to be handed over.
        return null;
    }

    @Override
    public boolean needCachePages() {
        // True lets laid-out pages be kept in the page cache.
        return true;
    }
}
