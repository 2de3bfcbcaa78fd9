package com.ixlefen.reader.framework.cache;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.Vector;

/** The laid-out pages of one chapter (or one txt buffer). */
public class RichPageCacheItem {
    private long chapterId;
    private Vector<ReadPageInfo> pages = new Vector<>();

    public long getChapterId() { return chapterId; }

    public void setChapterId(long chapterId) { this.chapterId = chapterId; }

    public Vector<ReadPageInfo> getPages() { return pages; }

    public void setPages(Vector<ReadPageInfo> pages) { this.pages = pages != null ? pages : new Vector<>(); }
}
