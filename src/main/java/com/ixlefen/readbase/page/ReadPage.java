package com.ixlefen.readbase.page;

import com.qq.reader.module.readpage.business.paypage.PayPageController;

import java.util.Collections;
import java.util.List;

/**
 * A page the read kernel built: the chapter it belongs to, where it starts and ends in the text
 * that was laid out, its lines, and the pay state it is shown in (999 while the chapter's text shows).
 */
public class ReadPage {

    protected final int chapterIndex;
    protected final long start;
    protected final long end;
    protected final List<String> lines;
    protected final List<Integer> lineStarts;
    private PayPageController.PageInfo pageInfo;

    public ReadPage(int chapterIndex, long start, long end, List<String> lines, List<Integer> lineStarts) {
        this.chapterIndex = chapterIndex;
        this.start = start;
        this.end = end;
        this.lines = lines == null ? Collections.<String>emptyList() : lines;
        this.lineStarts = lineStarts == null ? Collections.<Integer>emptyList() : lineStarts;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /** Where the page starts in the text of its chapter (the text it was laid out from). */
    public long getChapterOffset() {
        return start;
    }

    public List<String> getLines() {
        return lines;
    }

    /** Offset in the text where each line starts. */
    public List<Integer> getLineStarts() {
        return lineStarts;
    }

    /** The pay page's view of the page (its pay state and offer); null when the kernel has none. */
    public PayPageController.PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PayPageController.PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /** The page's pay state: STATE_CONTENT (999) while the text shows. */
    public int getPageType() {
        return pageInfo == null ? PayPageController.STATE_CONTENT : pageInfo.getPageType();
    }

    public int getType() {
        return getPageType();
    }
}
