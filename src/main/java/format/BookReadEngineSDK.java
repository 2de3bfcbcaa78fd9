/*
 * Puts one entry point in front of two reading formats, plain text and EPUB. Each call checks the
 * runtime type of the book, chapter or first page and forwards to QTxtEngineSDK or QEPubEngineSDK.
 * Layout, drawing, page merging and line insertion or removal all read the shared render config,
 * so setRenderConfig must be called before them. For EPUB, an insert-line history records special
 * lines per file path and modified time. That history is cleared when a chapter is loaded or laid
 * out, and its full contents are passed on each time lines are added or removed.
 */
package format;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.config.FormatRenderConfig;
import com.ixlefen.reader.engine.config.ParseConfig;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.epublib.QEpubPageExInfo;
import com.ixlefen.reader.engine.fileparse.IOnlineFileDecrypt;
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.engine.model.Book;
import com.ixlefen.reader.engine.model.Chapter;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.insert.EpubInsertLineHistory;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;
import com.ixlefen.reader.engine.sdk.IFormatRenderEngine;
import com.ixlefen.reader.engine.sdk.IParseEngine;

import format.epub.common.book.EPubBook;
import format.epub.common.bookmodel.XHtmlFileModelBuilder;
import format.epub.common.chapter.EpubFileChapter;
import format.epub.render.RenderParam;
import format.epub.sdk.QEPubEngineSDK;
import format.txt.QTxtEngineSDK;
import format.txt.book.TxtBook;
import format.txt.book.TxtChapter;
import format.txt.draw.textline.linedraw.ILineDrawer;
import format.txt.layout.LineBreakParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 阅读引擎-功能模块实现类
 */
public class BookReadEngineSDK implements IReaderEngineSDK, IFormatRenderEngine,
        IParseEngine {
    /**
     * Context passed to the EPUB open calls in parseBookWithKey and parseOnlineBook.
     */
    private final Context context;

    /**
     * Read by layout, drawing and pagination calls for layout params, read settings and the
     * chapter-title matcher. It is null until setRenderConfig is called, and those calls
     * dereference it.
     */
    private FormatRenderConfig renderConfig;
    private ParseConfig parseConfig;
    /**
     * Special lines added to EPUB pages. Add and remove calls key them by file path and modified
     * time, while clearChapter keys them by the book extra and chapter index. The history lives as
     * long as this engine.
     */
    private EpubInsertLineHistory insertLineHistory = new EpubInsertLineHistory();

    public BookReadEngineSDK(Context context){
        this.context = context;
    }

    /**
     * The page size is rebuilt from the config's layout params on each call rather than kept
     * between calls.
     */
    @Override
    public List<QTxtPage> mergePages(List<QTxtPage> pages) {
        return QTxtEngineSDK.rebuildPages(pages,
                new PageSize(this.renderConfig.getLayoutParamsProvider()));
    }

    /**
     * Draws according to page type and logs the elapsed milliseconds. A page of any other type
     * draws nothing but is still timed and logged, and the flag handed to the logger stays false.
     */
    @Override
    public void drawPage(Canvas canvas, QTextPage page, RenderParam renderParam, Map<Integer, ILineDrawer> drawers) {
        long start = System.currentTimeMillis();
        boolean isServer = false;
        if (page instanceof QEPubPage) {
            QEPubEngineSDK.renderPage(canvas, (QEPubPage) page, renderParam, drawers
                    , this.renderConfig);
        } else if (page instanceof QTxtPage) {
            QTxtEngineSDK.drawPage(canvas, (QTxtPage) page, renderParam, drawers, this.renderConfig);
        }
        long cost = System.currentTimeMillis() - start;
        ReadLog.logInfoFlagged("BookReadEngineSDK", "render page cost = " + cost, isServer);
    }

    /**
     * Returns pages in the chapter's own format, or null for an unknown chapter type. Because the
     * cast to T is unchecked, a wrong list type only fails where the caller uses the result.
     */
    @Override
    public <T extends List<? extends QTextPage>> T layoutChapter(Chapter chapter, @Nullable Map<Integer, LineBreakParams> lineBreakParamMap) {
        if (chapter instanceof EpubFileChapter) {
            // The chapter's recorded special lines are dropped before its pages are built, so this
            // layout starts without lines inserted into an earlier layout of the same chapter.
            insertLineHistory.clearChapter(((EpubFileChapter) chapter).getxHtmlFileModel().getBook().getExtra(), ((EpubFileChapter) chapter).getxHtmlFileModel().getChapterIndex());
            return (T) QEPubEngineSDK.buildPages(((EpubFileChapter) chapter).getxHtmlFileModel(),
                    lineBreakParamMap, this.renderConfig, null);
        } else if (chapter instanceof TxtChapter) {
            // Text chapters receive only the read settings, not the whole render config.
            return (T) QTxtEngineSDK.formatOnlineChapter((TxtChapter) chapter, lineBreakParamMap,
                    this.renderConfig.getReadSettingProvider());
        }
        return null;
    }

    @Override
    public <T extends Book> T parseBook(@NonNull String bookPath,
                                        byte bookType,
                                        @Nullable XHtmlFileModelBuilder.XHtmlPageCalculationListener listener) {
        // Same as parseBookWithKey with an empty file key: bookType 1 opens a local text book, 2
        // opens an EPUB, and any other value throws.
        return (T) this.parseBookWithKey(bookPath, bookType, "", listener);
    }

    @Override
    public <T extends QTextPage> RemoveResult<T> removeLines(List<? extends QTextPage> pages,
                                                             List<RemoveAction> actions,
                                                             int maxRepaginateCount) {
        // The page format is decided by the first page alone, so the list is expected to hold a
        // single format. Null or empty input yields an empty RemoveResult.
        if (pages == null || pages.isEmpty()) {
            return new RemoveResult<T>();
        }
        if (pages.get(0) instanceof QEPubPage) {
            QEpubPageExInfo pageExInfo = ((QEPubPage) pages.get(0)).getExInfo();
            String filePath = pageExInfo.getFilePath();
            long modifiedTime = pageExInfo.getModifiedTime();
            // The history is updated before it is read below, so the EPUB removal receives the
            // insert lines that remain after these actions.
            insertLineHistory.removeLines(filePath, modifiedTime, actions);
            return (RemoveResult<T>) (RemoveResult) QEPubEngineSDK.removeLines((List<QEPubPage>) pages, actions,
                    maxRepaginateCount,
                    new PageSize(this.renderConfig.getLayoutParamsProvider()),
                    insertLineHistory.getInsertLines(filePath, modifiedTime));
        } else if (pages.get(0) instanceof QTxtPage) {
            return (RemoveResult<T>) (RemoveResult) QTxtEngineSDK.removeLines((List<QTxtPage>) pages,
                    actions, maxRepaginateCount,
                    new PageSize(this.renderConfig.getLayoutParamsProvider()));
        }
        // Pages of any other type come back unchanged with an empty removed-index list.
        RemoveResult result = new RemoveResult<>();
        result.pages = pages;
        result.removedIndexes = new ArrayList<>();
        return result;
    }

    @Override
    public List<QTxtPage> repaginate(List<QTxtPage> currentPages, int currentOffset,
                                     Map<Integer, LineBreakParams> paramsMap) {
        // Inserts freshly laid-out text pages at currentOffset in the existing list, using a page
        // size built from the current layout params.
        return QTxtEngineSDK.insertPagesAt(currentPages, currentOffset, paramsMap,
                new PageSize(this.renderConfig.getLayoutParamsProvider()));
    }

    @Override
    public <T extends Book> T parseBookWithKey(@NonNull String bookPath,
                                               byte bookType,
                                               @Nullable String fileKey,
                                               @Nullable XHtmlFileModelBuilder.XHtmlPageCalculationListener listener) {

        // A null path is rejected here because the @NonNull annotation is not enforced at runtime.
        if (bookPath == null) {
            throw new IllegalArgumentException("illegal bookPath : " + bookPath);
        }
        // Type 1 is a local text file opened with fileKey. Type 2 is an EPUB opened through a
        // cache, and that path does not use fileKey. Any other byte, for example 0, throws.
        if (bookType == 1) {
            return (T) QTxtEngineSDK.openLocalBookWithCharset(bookPath, fileKey);
        } else if (bookType == 2) {
            return (T) QEPubEngineSDK.openEpubCached(this.context, bookPath, listener,
                    this.renderConfig);
        } else {
            throw new IllegalArgumentException("illegal bookType : " + bookType);
        }
    }

    @Override
    public List<QTxtPage> splitText(String text,
                                    String filePath,
                                    LineBreakParams lineBreakParam,
                                    long startOffset,
                                    long endOffset) {
        // Formats the local text between startOffset and endOffset into pages, detecting chapter
        // titles with the config's matcher.
        return QTxtEngineSDK.formatLocalBook(text, filePath, lineBreakParam,
                startOffset, endOffset, 0, this.renderConfig.getChapterTitleMatcher(),
                this.renderConfig.getReadSettingProvider());
    }

    @Override
    public <T extends List<? extends QTextPage>> T insertSpecialLines(List<? extends QTextPage> pages,
                                                                      List<QTextSpecialLineInfo> specLines,
                                                                      boolean specLineAutoTurnPage,
                                                                      Map<Integer, LineBreakParams> params) {

        // When no list is given, the count is logged as the text " null ".
        ReadLog.logInfo("BookReadEngineSDK", "add special line "
                + (specLines != null ? specLines.size() : " null "));

        // Null or empty input is returned as is, before renderConfig is touched.
        if (pages == null || pages.isEmpty()) {
            return (T) pages;
        }
        PageSize pageSize = new PageSize(this.renderConfig.getLayoutParamsProvider());
        if (pages.get(0) instanceof QEPubPage) {
            QEpubPageExInfo pageExInfo = ((QEPubPage) pages.get(0)).getExInfo();
            String filePath = pageExInfo.getFilePath();
            long modifiedTime = pageExInfo.getModifiedTime();
            ReadLog.logInfo("BookReadEngineSDK", "add special line " +
                    "htmlIndex=" + modifiedTime +
                    " line=" + (specLines != null ? specLines.size() : " null "));
            // New lines join those already recorded for this file path and modified time. The full
            // recorded set, not just specLines, goes to rePaginate, and specLineAutoTurnPage is
            // not passed on this path.
            insertLineHistory.addLines(filePath, modifiedTime, specLines);
            return (T) QEPubEngineSDK.rePaginate((List<QEPubPage>) pages,
                    insertLineHistory.getInsertLines(filePath, modifiedTime), params, pageSize);

        } else if (pages.get(0) instanceof QTxtPage) {
            // Text pages keep no history: only the new lines are inserted, and only the pages
            // field of the returned result is kept.
            pages = QTxtEngineSDK.insertSpecialLines((List<QTxtPage>) pages,
                    specLines,
                    specLineAutoTurnPage, params, pageSize).pages;
        }

        return (T) pages;
    }

    @Override
    public EPubBook parseOnlineBook(String bookId, String epubPath, IOnlineFileProvider fileProvider, @Nullable XHtmlFileModelBuilder.XHtmlPageCalculationListener calculationListener) {
        // Opens an EPUB whose files come from fileProvider rather than a local path, using this
        // engine's context and render config.
        return QEPubEngineSDK.openEpub(this.context, bookId, epubPath, fileProvider, calculationListener, this.renderConfig);
    }

    @Override
    public void release() {
        // Releases the EPUB engine with false as its argument. The text engine and the insert-line
        // history are not reset here.
        QEPubEngineSDK.release(false);
    }

    @Override
    public <T extends Chapter> T getChapter(@NonNull Book book, long chapterIndex) {
        // Loads the chapter with no provider, decryptor or file parser. The index is narrowed to
        // int before the call.
        return this.loadChapter(book, (int) chapterIndex, null, null, null);
    }

    @Override
    public <T extends List<? extends QTextPage>> T insertSpecialLine(List<? extends QTextPage> pages,
                                                                     QTextSpecialLineInfo specLine,
                                                                     boolean specLineAutoTurnPage,
                                                                     Map<Integer, LineBreakParams> params) {
        // Single-line form of insertSpecialLines, with the same empty-input check, type dispatch
        // and history handling.
        ReadLog.logInfo("BookReadEngineSDK", "add special line " + specLine);
        if (pages == null || pages.isEmpty()) {
            return (T) pages;
        }
        PageSize pageSize = new PageSize(this.renderConfig.getLayoutParamsProvider());
        if (pages.get(0) instanceof QEPubPage) {

            QEpubPageExInfo pageExInfo = ((QEPubPage) pages.get(0)).getExInfo();
            String filePath = pageExInfo.getFilePath();
            long modifiedTime = pageExInfo.getModifiedTime();

            ReadLog.logInfo("BookReadEngineSDK", "add special line "
                    + "htmlIndex=" + modifiedTime);

            // For EPUB the line is recorded, and every line recorded for this file and modified
            // time is passed on, not just this one.
            insertLineHistory.addLine(filePath, modifiedTime, specLine);

            return (T) QEPubEngineSDK.rePaginate((List<QEPubPage>) pages,
                    insertLineHistory.getInsertLines(filePath, modifiedTime),
                    params, pageSize);

        } else if (pages.get(0) instanceof QTxtPage) {

            pages = QTxtEngineSDK.insertSpecialLine((List<QTxtPage>) pages,
                    specLine,
                    specLineAutoTurnPage, params, pageSize).pages;
        }
        return (T) pages;
    }

    /**
     * EPUB chapters clear their insert history first and are then built from the book's OPF model,
     * with the index cast to int. Text chapters go through the online opener with the given
     * provider, decryptor and parser; getChapter passes null for all three. Any other book type
     * throws.
     */
    public <T extends Chapter> T loadChapter(@NonNull Book book,
                                             long chapterIndex,
                                             IOnlineFileProvider fileProvider,
                                             IOnlineFileDecrypt decryptImpl,
                                             TxtChapter.IFileParser fileParser) {

        if (book instanceof EPubBook) {

            insertLineHistory.clearChapter(book.getExtra(), chapterIndex);

            return (T) new EpubFileChapter(QEPubEngineSDK.buildChapter(
                    ((EPubBook) book).getOpfFileModel(), (int) chapterIndex,
                    renderConfig));
        } else if (book instanceof TxtBook) {
            return (T) QTxtEngineSDK.openOnlineChapter(book, chapterIndex,
                    fileProvider, decryptImpl, fileParser);

        }
        throw new IllegalArgumentException("unknown book: " + book);
    }

    /**
     * Stores the config whenever the new reference differs from the current one, so passing the
     * same instance changes nothing. Later calls pick up the new config on their next read.
     */
    public void setRenderConfig(FormatRenderConfig renderConfig) {
        if (this.renderConfig == null || this.renderConfig != renderConfig) {
            this.renderConfig = renderConfig;
        }
    }

    /**
     * Follows the same rule as setRenderConfig, applied to the parse config.
     */
    public void setParseConfig(ParseConfig parseConfig) {
        if (this.parseConfig == null || parseConfig != this.parseConfig) {
            this.parseConfig = parseConfig;
        }
    }
}
