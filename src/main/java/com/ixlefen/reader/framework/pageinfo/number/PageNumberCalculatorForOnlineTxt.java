/*
 * Numbers online text pages chapter by chapter, treating each chapter as an equal block of pages.
 * The chapter's index from the chapter manager gives its position, and the chapter item count
 * gives the book size. Every PageIndex created here has chapterMode set, so progress is always
 * computed per chapter.
 */
package com.ixlefen.reader.framework.pageinfo.number;

import com.ixlefen.reader.framework.entity.ChapterItem;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.util.List;

public class PageNumberCalculatorForOnlineTxt extends BaseTxtPageNumberCalculator {

    public PageNumberCalculatorForOnlineTxt(YWReadBookInfo bookInfo, IChapterManager chapterManager) {
        super(bookInfo, chapterManager);
    }


    @Override
    public void assignChapterPageNumbers(long chapterId, List<ReadPageInfo> pageList) {
        if (pageList.size() > 0) {
            ReadPageInfo firstPage = pageList.get(0);
            List<? extends ChapterItem> list = chapterManager.getChapterItems();
            // Falls back to the manager's chapter count while the item list is empty.
            int numPages = list.size() == 0 ? chapterManager.getChapterCount() : list.size();
            ChapterItem chapter = chapterManager.getChapterItem(chapterId);
            // An unknown chapter id is placed at index 1.
            int chapterStartPage = chapter != null ? chapter.getChapterIndex() : 1;
            // Only kind 3 pages get one index each; for any other kind only the first page is
            // numbered and the rest are left untouched.
            if (firstPage.getPageInfoExKind() != 3) {
                PageIndex pageIndex = new PageIndex();
                pageIndex.chapterMode = true;
                pageIndex.bookPageSize = numPages;
                pageIndex.pageIndexInBuff = 0;
                pageIndex.pageIndexInBook = chapterStartPage;
                pageIndex.buffPageSize = pageList.size();
                pageIndex.chapterIndex = chapterStartPage;
                pageIndex.chapterSize = numPages;
                firstPage.setPageIndex(pageIndex);
            } else {
                final int pageSize = pageList.size();
                // E.g. 4 pages at chapter index 2 of 10 chapters give book pages 8 to 11 of 40,
                // and the first of them has progress (8+0+1)/40.
                final int startPageForBuff = pageSize * chapterStartPage;
                final int totalPageForBuff = pageSize * numPages;
                for (int i = 0; i < pageList.size(); ++i) {
                    PageIndex pageIndex = new PageIndex();
                    pageIndex.chapterMode = true;
                    pageIndex.pageIndexInBook = startPageForBuff + i;
                    pageIndex.pageIndexInBuff = i;
                    pageIndex.buffPageSize = pageSize;
                    pageIndex.bookPageSize = totalPageForBuff;
                    pageIndex.chapterIndex = chapterStartPage;
                    pageIndex.chapterSize = numPages;
                    pageList.get(i).setPageIndex(pageIndex);
                }
            }
        }
    }

    @Override
    public void assignBufferPageNumbers(long chapterId, List<ReadPageInfo> pageList) {
        for (int i = 0; i < pageList.size(); ++i) {
            PageIndex pageIndex = new PageIndex();
            // Looked up again for each page; a missing chapter puts every page at index 0.
            ChapterItem chapter = chapterManager.getChapterItem(chapterId);
            if (chapter != null) {
                // Pages step on from the chapter index, so index 7 gives 7, 8 and 9 for three
                // pages.
                pageIndex.pageIndexInBook = chapter.getChapterIndex() + i;
                pageIndex.chapterIndex = chapter.getChapterIndex();
            } else {
                pageIndex.pageIndexInBook = 0;
                pageIndex.chapterIndex = 0;
            }
            List<? extends ChapterItem> currentItems = chapterManager.getChapterItems();
            pageIndex.pageIndexInBuff = i;
            pageIndex.buffPageSize = pageList.size();
            // 大致数一下这本书的总页数
            int chapterTotal = currentItems.size() == 0 ? chapterManager.getChapterCount() : currentItems.size();
            // E.g. 3 pages and 20 chapters give 22.
            pageIndex.bookPageSize = pageList.size() + chapterTotal - 1;
            pageIndex.chapterMode = true;
            pageIndex.chapterSize = chapterTotal;
            pageList.get(i).setPageIndex(pageIndex);
        }
    }
}
