package com.ixlefen.reader.framework.callback;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.framework.formatter.ContentBuffHolder;
import com.ixlefen.reader.framework.formatter.ContentConfig;

import java.util.List;

/** Hook into page formatting: sees a chapter's content and pages, and may insert special lines. */
public interface IPageFormatInterceptor {

    /** The pages of a chapter were laid out; special lines go back through the inserter. */
    void interceptPages(List<? extends QTextPage> pages, String bookId, long chapterId, ILineInserter lineInserter);

    /** The reader is released; chapterId is the one the presenter showed last (may be null). */
    void onRelease(String chapterId);

    /** Content of a chapter was read (holder null when it could not be read). */
    void onContentBuffReady(String bookId, long chapterId, ContentBuffHolder holder);

    /** What content the interceptor wants handed over, or null for none. */
    ContentConfig getContentConfig();

    /** Whether the content must be laid out into pages at all. */
    default boolean needLayoutPages() {
        return true;
    }

    /** Whether laid-out pages may be kept in the page cache. */
    boolean needCachePages();
}
