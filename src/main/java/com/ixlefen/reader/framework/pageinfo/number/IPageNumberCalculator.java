/*
 * Contract for stamping a PageIndex onto each page of a laid-out chapter or buffer.
 */
package com.ixlefen.reader.framework.pageinfo.number;

import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

public interface IPageNumberCalculator {
    void assignChapterPageNumbers(long chapterId, List<ReadPageInfo> pages);
    void assignBufferPageNumbers(long startChapter, List<ReadPageInfo> pages);
}
