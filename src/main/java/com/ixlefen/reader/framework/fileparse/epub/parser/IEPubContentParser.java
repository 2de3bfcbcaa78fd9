/*
 * Contract a book input uses to reach a parsed EPUB. parseBook loads the book and prepares paging,
 * after which the chapter, page and model queries answer for that book; release frees the parsing
 * resources.
 */
package com.ixlefen.reader.framework.fileparse.epub.parser;

import android.util.Pair;

import androidx.annotation.Nullable;

import format.epub.common.book.IEPubBook;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;
import format.epub.common.chapter.EPubChapterParseCallback;
import format.epub.common.text.model.ZLTextModel;

public interface IEPubContentParser {

    /**
     * 获取opf文件模型，介质模型
     *
     * @return
     */
    OpfFileModel getOpfModel();

    /**
     * 重新排版
     *
     * @param listener 重新构建页码事件监听
     */
    void rebuildPageInfo(XHtmlFileModelBuilder.XHtmlPageCalculationListener listener);

    Pair<Integer, Integer> getPageRange(int chapterIndex);

    int getPageCount(int chapterIndex);

    /**
     * In the base implementation, returns null when the chapter cannot be loaded.
     */
    XHtmlFileModel loadChapter(int chapterIndex);

    @Nullable
    IEPubBook parseBook(String bookPath, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener, EPubChapterParseCallback parseCallback);

    int getChapterCount();

    ZLTextModel getTextModel(int chapterIndex);

    XHtmlFileModel getXHtmlModel(int chapterIndex);

    void release();
}
