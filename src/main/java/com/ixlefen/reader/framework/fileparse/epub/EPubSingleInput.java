/*
 * Adapts an EPUB file to the engine's source type by passing chapter, page and OPF queries on to a
 * content parser. openBook must run first: it has the parser build the book, keeps the result in
 * the inherited book field, records whether that succeeded, and stores the page listener that
 * rebuildPages later reuses. The other queries go straight to the parser, which keeps only one
 * loaded chapter at a time.
 */
package com.ixlefen.reader.framework.fileparse.epub;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.fileparse.ISource;
import com.ixlefen.reader.framework.fileparse.epub.parser.EPubBookParser;
import com.ixlefen.reader.framework.fileparse.epub.parser.IEPubContentParser;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.common.book.EPubBook;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;
import format.epub.common.chapter.EPubChapterParseCallback;
import format.epub.common.text.model.ZLTextModel;

public class EPubSingleInput extends ISource implements IEPubInput {
    private final IEPubContentParser parser;
    private final String filePath;
    private boolean opened = false;
    private XHtmlFileModelBuilder.XHtmlPageCalculationListener pageListener;

    public EPubSingleInput(String filePath, EPubBookParser parser) {
        this.filePath = filePath;
        this.parser = parser;
    }

    /**
     * 释放解析器资源
     */
    @Override
    public boolean isAvailable() {
        parser.release();
        return true;
    }

    public OpfFileModel getOpfModel() {
        return parser.getOpfModel();
    }

    /**
     * Yields 0 until openBook has set a book, then the book's read offset.
     */
    public long getTotalSize() {
        if (book == null)
            return 0;
        else
            return book.getReadOffset();
    }

    public ZLTextModel getChapterModel(int index) {
        return parser.getTextModel(index);
    }

    public XHtmlFileModel getXHtmlModel(int index) {
        return parser.getXHtmlModel(index);
    }

    /**
     * 获取chapter总数
     */
    public int getChapterCount() {
        return parser.getChapterCount();
    }

    public int getPageCount(int chapterIndex) {
        return parser.getPageCount(chapterIndex);
    }

    public Pair<Integer, Integer> getPageRange(int chapterIndex) {
        return parser.getPageRange(chapterIndex);
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean openBook(XHtmlFileModelBuilder.XHtmlPageCalculationListener pageListener, EPubChapterParseCallback callback) {
        this.pageListener = pageListener;
        // Any Throwable from parsing is logged and swallowed without changing opened, so a failed
        // first call returns false.
        try {
            book = (EPubBook) parser.parseBook(filePath, pageListener, callback);
            opened = book != null;
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.warn("EPubSingleInput", "openBook exception : " + e);
        }
        return opened;
    }

    @Nullable
    public XHtmlFileModel getChapterHtml(int chapterIndex) {
        return parser.loadChapter(chapterIndex);
    }

    /**
     * Passes the listener saved by openBook, so calling this before openBook hands the parser a
     * null listener.
     */
    public void rebuildPages() {
        parser.rebuildPageInfo(pageListener);
    }
}
