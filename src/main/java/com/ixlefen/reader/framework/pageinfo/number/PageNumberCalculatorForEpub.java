/*
 * Numbers EPUB pages using per-chapter page offsets from the builder obtained for the book's OPF
 * model and render config. Chapter numbering needs setEpubInput to have been called first; until
 * then, or when the builder returns no offset for the chapter, pages are left without a PageIndex.
 * Buffer numbering instead uses the chapter count as a rough scale and puts progress in chapter
 * mode.
 */
package com.ixlefen.reader.framework.pageinfo.number;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModelBuilderProducer;

import java.util.List;

public class PageNumberCalculatorForEpub extends BaseTxtPageNumberCalculator {


    @Nullable
    private EPubSingleInput epubInput;
    private EngineContext engineContext;

    public PageNumberCalculatorForEpub(YWReadBookInfo bookInfo, IChapterManager chapterManager, EngineContext engineContext) {
        super(bookInfo, chapterManager);
        this.engineContext = engineContext;
    }

    @Override
    public void assignChapterPageNumbers(long chapterId, List<ReadPageInfo> pageList) {
        long startStamp = System.currentTimeMillis();
        if (pageList.size() > 0) {
            if (epubInput != null) {
                OpfFileModel opfFileModel = epubInput.getOpfModel();
                // The loop below uses first as the chapter's starting page in the book and second
                // as the book's page total.
                Pair<Integer, Integer> pair = XHtmlFileModelBuilderProducer
                        .getInstance().obtainBuilder(opfFileModel, null,
                                engineContext.renderConfig)
                        .getPageOffset((int) chapterId);
                if (pair != null) {
                    int start = pair.first;
                    int bookPageSize = pair.second;
                    for (int i = 0; i < pageList.size(); i++) {
                        PageIndex pageIndex = new PageIndex();
                        // Raises the total when the chapter runs past it, e.g. start 40 with 10
                        // pages and a stored total of 45 gives 50, so the last page never lies
                        // beyond the total.
                        pageIndex.bookPageSize = Math.max(bookPageSize, start + pageList.size());
                        pageIndex.buffPageSize = pageList.size();
                        pageIndex.pageIndexInBook = start + i;
                        pageIndex.pageIndexInBuff = i;
                        pageIndex.chapterIndex = (int) chapterId;
                        pageIndex.chapterSize = chapterManager.getChapterCount();
                        // Progress then comes from pageIndexInBook and bookPageSize, not from
                        // chapterIndex and chapterSize.
                        pageIndex.chapterMode = false;
                        pageList.get(i).setPageIndex(pageIndex);
                    }
                }
            }
        }
        // Logged on every call, including calls that assign nothing.
        Logger.debug("PageNo", "time cost" + (System.currentTimeMillis() - startStamp));

    }

    @Override
    public void assignBufferPageNumbers(long startChapter, List<ReadPageInfo> pageList) {
        for (int i = 0; i < pageList.size(); i++) {
            int chapterTotal = chapterManager.getChapterCount();
            PageIndex pageIndex = new PageIndex();
            // Rough total made of the buffer's pages plus one slot for each other chapter, e.g. 3
            // pages and 20 chapters give 22.
            pageIndex.bookPageSize = pageList.size() + chapterTotal - 1;
            pageIndex.buffPageSize = pageList.size();
            // Each page is offset from the start chapter, so startChapter 5 gives book indices 5,
            // 6, 7.
            pageIndex.pageIndexInBook = (int) (startChapter + i);
            pageIndex.pageIndexInBuff = i;
            pageIndex.chapterIndex = (int) startChapter;
            pageIndex.chapterSize = chapterManager.getChapterCount();
            pageIndex.chapterMode = true;
            pageList.get(i).setPageIndex(pageIndex);
        }
    }

    public void setEpubInput(EPubSingleInput epubInput) {
        this.epubInput = epubInput;
    }
}
