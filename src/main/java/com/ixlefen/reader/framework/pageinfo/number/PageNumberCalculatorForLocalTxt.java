/*
 * Numbers local text pages by estimating characters per page from the current chapter, then
 * dividing the chapter's start offset and the file length by that estimate. computeCharsPerPage
 * runs at the start of each chapter call, so the estimate follows the latest chapter laid out.
 * Progress stays in page mode because chapterMode is left false.
 */
package com.ixlefen.reader.framework.pageinfo.number;

import android.text.TextUtils;

import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;

import java.io.File;
import java.util.List;

public class PageNumberCalculatorForLocalTxt extends BaseTxtPageNumberCalculator {

    /**
     * -1 until the first non-empty chapter is numbered, and at least 1 after that.
     */
    protected int charsPerPage = -1;
    /**
     * File size in bytes from File.length, or 0 with no path, which makes the book total 0 and
     * progress 1.
     */
    private final long fileLength;

    public PageNumberCalculatorForLocalTxt(YWReadBookInfo bookInfo, IChapterManager chapterManager) {
        super(bookInfo, chapterManager);

        String filePath = bookInfo.getFilePath();
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            fileLength = file.length();
        } else {
            fileLength = 0;
        }
    }

    /**
     * Takes the start of the first floating line on a kind 3 page and the end of the last one,
     * scanning backwards, then averages that span over all pages; e.g. start 1000, end 5000 and 8
     * pages give 500.
     */
    private void computeCharsPerPage(List<ReadPageInfo> pageList) {
        if (pageList.size() > 0) {
            long startChar = 0, endChar = 0;
            startChar:
            for (ReadPageInfo<?> page : pageList) {
                if (page.getPageInfoExKind() != 3) continue;
                for (ReadLineInfo line : page.getLines()) {
                    if (line.isFloating()) {
                        startChar = line.getAbsStart();
                        break startChar;
                    }
                }
            }
            endChar:
            for (int i = pageList.size() - 1; i >= 0; --i) {
                ReadPageInfo<?> page = pageList.get(i);
                if (page.getPageInfoExKind() != 3) continue;
                for (int k = page.getLines().size() - 1; k >= 0; --k) {
                    ReadLineInfo line = page.getLines().get(k);
                    if (line.isFloating()) {
                        endChar = line.getAbsEnd();
                        break endChar;
                    }
                }
            }
            charsPerPage = (int) (((endChar - startChar) / pageList.size()));
            // With no matching lines both ends stay 0, and this floor of 1 keeps the divisions in
            // assignChapterPageNumbers from dividing by zero.
            if (charsPerPage == 0) {
                charsPerPage = 1;
            }
        }
    }


    @Override
    public void assignChapterPageNumbers(long chapterId, List<ReadPageInfo> pageList) {
        if (pageList.size() > 0) {
            computeCharsPerPage(pageList);
            ReadPageInfo firstPage = pageList.get(0);
            // With 500 chars per page, a first page starting at offset 12000 becomes book page 24.
            long firstStart = firstPage.getAbsStart();

            // 此章节的起始页码
            int chapterStartPage = (int)(firstStart / charsPerPage);

            // 计算这本书的总页数
            int numPages = (int)(fileLength / charsPerPage);
            for (int i = 0; i < pageList.size(); ++i) {
                PageIndex pageIndex = new PageIndex();
                pageIndex.bookPageSize = numPages;
                pageIndex.buffPageSize = pageList.size();
                pageIndex.pageIndexInBuff = i;
                pageIndex.pageIndexInBook = chapterStartPage + i;
                pageList.get(i).setPageIndex(pageIndex);
            }
        }
    }

    @Override
    public void assignBufferPageNumbers(long chapterId, List<ReadPageInfo> pageList) {
        for (int i = 0; i < pageList.size(); ++i) {
            PageIndex pageIndex = new PageIndex();
            // Every page in the buffer gets the file length as its total and the chapter id as its
            // book index.
            pageIndex.bookPageSize = (int)fileLength;
            pageIndex.buffPageSize = pageList.size();
            pageIndex.pageIndexInBuff = i;
            pageIndex.pageIndexInBook = (int)chapterId;
            pageList.get(i).setPageIndex(pageIndex);
        }

    }
}
