package com.ixlefen.reader.framework.cache;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import com.ixlefen.reader.engine.QTextPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The laid-out pages of one chapter (or one txt buffer). */
public class RichPageCacheItem {
    private long chapterId;
    private Vector<ReadPageInfo> pages = new Vector<>();

    public long getChapterId() { return chapterId; }

    public void setChapterId(long chapterId) { this.chapterId = chapterId; }

    public Vector<ReadPageInfo> getPages() { return pages; }

    public void setPages(Vector<ReadPageInfo> pages) { this.pages = pages != null ? pages : new Vector<>(); }

    /** The text pages the read pages hold, in order; null entries and pages without text are left out. */
    public static List<QTextPage> toRichPageItems(List<? extends ReadPageInfo<?>> pages) {
        List<QTextPage> items = new ArrayList<>();
        if (pages != null) {
            for (ReadPageInfo<?> page : pages) {
                if (page != null && page.getPage() != null) {
                    items.add(page.getPage());
                }
            }
        }
        return items;
    }
}
