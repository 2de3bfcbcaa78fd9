/*
 * Shared base for parsing EPUB books: a subclass supplies the raw book through parseBookInternal.
 * parseBook then keeps the book, its OPF model, a page builder obtained for that model, and the
 * page listener. Page queries read the builder and return zero values until a builder exists.
 * Chapter models come through the synchronized loadChapter, which keeps only the most recently
 * loaded chapter; getXHtmlModel and getTextModel both go through it, so any of them can replace
 * the kept chapter.
 */
package com.ixlefen.reader.framework.fileparse.epub.parser;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.common.book.EPubBook;
import format.epub.common.book.IEPubBook;
import format.epub.common.bookmodel.OpfFileModel;
import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;
import format.epub.common.bookmodel.XHtmlFileModelBuilderProducer;
import format.epub.common.chapter.EPubChapterParseCallback;
import format.epub.common.chapter.EpubFileChapter;
import format.epub.common.text.model.ZLTextModel;

public abstract class EPubBookParser implements IEPubContentParser {

    protected String bookPath;

    protected EngineContext engineContext;

    private EPubBook book;
    private OpfFileModel opfModel;
    private XHtmlFileModelBuilder pageBuilder;
    /**
     * Index and model of the single kept chapter; -1 means nothing has been loaded yet.
     */
    private int currentChapterIndex = -1;
    private XHtmlFileModel currentModel;
    private XHtmlFileModelBuilder.XHtmlPageCalculationListener pageListener;

    public EPubBookParser(EngineContext engineContext) {
        this.engineContext = engineContext;
    }

    @Override
    public OpfFileModel getOpfModel() {
        return this.opfModel;
    }

    @Override
    public void rebuildPageInfo(XHtmlFileModelBuilder.XHtmlPageCalculationListener pageListener) {
        Logger.debug("EPubBookParser", "rebuildPageInfo");
        // Resets every builder the shared producer holds before recomputing this parser's pages;
        // with no page builder, only the reset happens.
        XHtmlFileModelBuilderProducer.getInstance().resetAll();
        if (pageBuilder != null)
            pageBuilder.updateChapterPageInfo(pageListener, true);
    }

    /**
     * 获取章节的页码范围
     */
    @Override
    public Pair<Integer, Integer> getPageRange(int chapterIndex) {

        // 计算章节的页码范围
        if (pageBuilder == null || chapterIndex >= opfModel.getPathCount()) {
            // Calls made before a page builder exists, and indexes at or past the OPF path count
            // (for example 5 in a book with 5 paths), get (0, 0).
            return new Pair<>(0, 0);
        }
        return pageBuilder.getPageOffset(chapterIndex);
    }

    @Override
    public int getPageCount(int chapterIndex) {
        // Reads the field once into a local, so the null check and the call see the same builder.
        XHtmlFileModelBuilder pageBuilder1 = pageBuilder;
        if (pageBuilder1 == null) return 0;
        return pageBuilder1.getPageCount(chapterIndex);
    }

    @Override
    public synchronized XHtmlFileModel loadChapter(int chapterIndex) {
        //如果章节序号小于0
        if (chapterIndex < 0) {
            // A negative index is clamped to the first chapter, so -3 loads chapter 0.
            chapterIndex = 0;
        }
        try {
            if (currentChapterIndex == chapterIndex && currentModel != null) {
                //该章节已经加载过
                return currentModel;
            }
            EpubFileChapter fileChapter = (EpubFileChapter) engineContext.parseEngine.getChapter(book, chapterIndex);
            currentModel = fileChapter.getxHtmlFileModel();
            // The index is recorded even when the chapter has no model, but the reuse check also
            // needs a non-null model, so that chapter is fetched again on the next call.
            currentChapterIndex = chapterIndex;
            if (currentModel != null) {
                // Page counting for the chapter uses the listener stored by parseBook.
                if (pageBuilder != null)
                    pageBuilder.ensureChapterPageCount(chapterIndex, pageListener);
                return currentModel;
            }
        } catch (Exception e) {
            // Any exception, including a failed cast of the engine's chapter, ends in a null
            // return.
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    @Override
    public IEPubBook parseBook(String bookName, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener, EPubChapterParseCallback parseCallback) {

        ReadLog.logInfo("EPubBookParser", "parse book start");

        IEPubBook tBook = parseBookInternal(bookName, listener);
        if (tBook != null) {
            this.book = (EPubBook) tBook;
            opfModel = tBook.getOpfFileModel();
            if (parseCallback != null)
                parseCallback.onChaptersParsed(tBook.getChapters());
        }

        // The outcome is decided by opfModel rather than by tBook, so a null internal result
        // returns null only when no OPF model is left from an earlier call.
        if (opfModel != null) {
            pageBuilder = XHtmlFileModelBuilderProducer.getInstance().obtainBuilder(opfModel, null, engineContext.renderConfig);
            this.pageListener = listener;
        } else {
            ReadLog.logInfo("EPubBookParser", "parseBook end");
            return null;
        }

        return book;
    }

    protected abstract IEPubBook parseBookInternal(String bookName, XHtmlFileModelBuilder.XHtmlPageCalculationListener listener);

    /**
     * 获取chapter总数
     *
     * @return 如果文件未载入，返回0
     */
    @Override
    public int getChapterCount() {
        return opfModel == null ? 0 : opfModel.getPathCount();
    }

    @Override
    public ZLTextModel getTextModel(int chapterIndex) {
        XHtmlFileModel fileModel = getXHtmlModel(chapterIndex);
        return fileModel != null ? fileModel.textModel : null;
    }

    @Override
    public XHtmlFileModel getXHtmlModel(int chapterIndex) {
        return loadChapter(chapterIndex);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Releases the context's parse engine only; the kept chapter, builder and model fields
        // stay set.
        engineContext.parseEngine.release();
    }
}
