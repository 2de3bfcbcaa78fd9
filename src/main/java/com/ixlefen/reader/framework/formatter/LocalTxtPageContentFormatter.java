/*
 * Lays out one buffer of a local plain-text book into pages, turns the engine's text pages into
 * ReadPageInfo objects, and keeps them in step when special lines are inserted, pages are reflowed
 * or lines are removed. In loadPageItems, the buffer's characters may first go to the interceptor.
 * Then breakPage splits the text, retrying while the drawing style changes. Trailing partial pages
 * are trimmed, special lines are inserted through the interceptor, and buildPageCache converts
 * each page, adds header or trailer special pages and assigns page numbers. The public entry
 * points other than breakPage are synchronized on the instance, so they never run concurrently
 * with each other.
 */
package com.ixlefen.reader.framework.formatter;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;
import com.ixlefen.reader.framework.callback.ILineInserter;
import com.ixlefen.reader.framework.callback.ISpecialPageExListener;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.ChapterContentItem;
import com.ixlefen.reader.framework.entity.SpecialReadPageInfo;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.PageInfoEx;
import com.ixlefen.reader.framework.entity.reader.PageItemBundles;
import com.ixlefen.reader.framework.entity.reader.PageItemRemoveBundles;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.entity.reader.page.IQTextPageTransformer;
import com.ixlefen.reader.framework.entity.reader.page.PageTransformHelper;
import com.ixlefen.reader.framework.entity.reader.page.QTxtPageTransformer;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.layout.ReadPageLoadContext;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.monitor.EngineRdmUtils;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.number.PageNumberCalculatorForLocalTxt;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.txt.layout.LineBreakContentHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 排版本地TXT
 */
public class LocalTxtPageContentFormatter extends BasePageContentFormatter {

    /**
     * Supplies the extra data for the header and trailer special pages in buildPageCache.
     */
    private final IChapterManager chapterManager;
    /**
     * When this listener is null, buildPageCache adds no header or trailer special pages.
     */
    @Nullable
    private final ISpecialPageExListener specialPageListener;

    /**
     * Converts each QTxtPage into a ReadPageInfo; buildPageCache drives it through per-page and
     * per-line callbacks.
     */
    private final QTxtPageTransformer pageTransformer;

    /**
     * Also replaces the inherited pageNumberCalculator with one for local text books, which
     * buildPageCache and the rebuild methods use.
     */
    public LocalTxtPageContentFormatter(YWReadBookInfo bookInfo,
                                        IChapterManager chapterManager,
                                        DrawStateManager drawStateManager,
                                        EngineContext engineContext,
                                        @Nullable ISpecialPageExListener listener) {
        super(bookInfo, drawStateManager, engineContext);
        this.specialPageListener = listener;
        this.chapterManager = chapterManager;
        this.pageTransformer = new QTxtPageTransformer(bookInfo, drawStateManager);
        this.pageNumberCalculator = new PageNumberCalculatorForLocalTxt(
                bookInfo, chapterManager);
    }

    /**
     * Result of breakPage: the laid-out pages plus the load context, whose paint params may have
     * been swapped during retries; loadPageItems builds pages with those params.
     */
    private static class PageListBundle {
        List<QTxtPage> pages;
        ReadPageLoadContext loadContext;
    }

    /**
     * startOffset and endOffset come from the first and last text pages and stay 0 when there are
     * no pages. They are taken before special pages are added, so they cover text pages only.
     */
    private static class PageBuffCache {
        long startOffset;
        long endOffset;
        long chapterId;
        List<ReadPageInfo<QTxtPage>> pages;
    }

    /**
     * Gives a special page the chapter id and the absolute and relative range of the text page it
     * sits beside.
     */
    private void copyPageInfo(ReadPageInfo<QTextPage> pageInfo, SpecialReadPageInfo specialPageInfo) {
        specialPageInfo.setChapterId(pageInfo.getChapterId());
        specialPageInfo.setAbsStart(pageInfo.getAbsStart());
        specialPageInfo.setAbsEnd(pageInfo.getAbsEnd());
        specialPageInfo.setRelStart(pageInfo.getRelStart());
        specialPageInfo.setRelEnd(pageInfo.getRelEnd());
    }

    /**
     * Uses the page's content height when it is zero or more; a negative height means none, so
     * defaultValue is returned. Example: -1 gives defaultValue, 0 gives 0.
     */
    protected int getSpecialContentHeight(PageInfoEx pageInfoEx, int defaultValue) {
        if (pageInfoEx.getContentHeight() >= 0) {
            return pageInfoEx.getContentHeight();
        }
        return defaultValue;
    }

    /**
     * The interceptor may call back insertLines or insertLine. Each callback replaces the contents
     * of the same list in place, so the caller keeps its reference and sees the result. The engine
     * gets a copy, so clearing pages afterward leaves its input intact.
     */
    private void insertSpecialLines(final List<QTxtPage> pages) {
        if (interceptor != null && pages != null) {
            interceptor.interceptPages(pages, bookId, 0L, new ILineInserter() {
                @Override
                public void insertLines(List<QTextSpecialLineInfo> lines) {
                    if (lines != null) {
                        List<QTxtPage> insert = engineContext.renderEngine.insertSpecialLines(
                                new ArrayList<QTextPage>(pages), lines, true,
                                drawStateManager.getLineBreakParams());
                        pages.clear();
                        pages.addAll(insert);
                    }
                }

                @Override
                public void insertLine(QTextSpecialLineInfo line) {
                    if (line != null) {
                        List<QTxtPage> insert = engineContext.renderEngine.insertSpecialLine(
                                new ArrayList<QTextPage>(pages), line, true,
                                drawStateManager.getLineBreakParams());
                        pages.clear();
                        pages.addAll(insert);
                    }
                }
            });
        }
    }

    // 裁剪最后一个完整页之后的页
    private void removePagesAfterEnd(List<QTxtPage> pages) {
        // Keeps the pages up to and including the last full page and drops the partial pages after
        // it. Example: [full, full, partial] keeps the first two. A list of zero or one page, or
        // one without a full page, is left unchanged.
        if (pages.size() <= 1) {
            return;
        }
        int size = pages.size() - 1;
        for (int i = pages.size() - 1; i >= 0; i--) {
            QTxtPage page = pages.get(i);
            if (page.isFull()) {
                size = i;
                break;
            }
        }
        pages.subList(size + 1, pages.size()).clear();
    }

    /**
     * Builds the page list in a raw List because SpecialReadPageInfo objects are mixed in with the
     * converted text pages. A chapterBuffEndOffset of -1 disables both kinds of special page; the
     * rebuild, reflow and remove paths pass it.
     */
    private PageBuffCache buildPageCache(final long chapterId,
                                         final long chapterBuffEndOffset,
                                         final List<QTxtPage> qTxtPages,
                                         final ReadPageLayoutPaintParams layoutPaintParams) {
        // 组装对象
        final List pageInfos = new ArrayList<>();
        int size = qTxtPages.size();
        for (int i = 0; i < size; i++) {
            QTxtPage qTxtPage = qTxtPages.get(i);
            // onPageEnd and onLineEnd tag every page and line with position or line type 1 and
            // this chapterId. The other callbacks hand off to PageTransformHelper, passing this
            // callback along.
            ReadPageInfo<QTxtPage> pageInfo = pageTransformer.buildPage(qTxtPage, layoutPaintParams, i, size, new IQTextPageTransformer.TransformerCallback<QTxtPage>() {
                @Override
                public void onPageEnd(ReadPageInfo<QTxtPage> pageInfo, int pageIndex, int pageCount) {
                    pageInfo.setPositionType(1);
                    pageInfo.setChapterId(chapterId);
                    Logger.debug("TxtContentLoader", "onPageEnd setChapterId=" + chapterId);
                }

                @Override
                public void onLineEnd(ReadLineInfo readLineInfo, boolean end, boolean alone, int lineIndex, int pageIndex) {
                    readLineInfo.setLineType(1);
                    readLineInfo.setChapterId(chapterId);
                }

                @Override
                public void onLineCreated(ReadLineInfo readLineInfo, QTextLine oriLine, int lineIndex, int lineCount) {
                    PageTransformHelper.transformLine(this, readLineInfo, oriLine, lineIndex, lineCount);
                }

                @Override
                public void onParaStart(int index, int type, ReadLineInfo firstLine) {
                    PageTransformHelper.transformLineInfo(this, index, type, firstLine);
                }

                @Override
                public void onParaEnd(int index, int type, int invert, List lines) {
                    PageTransformHelper.transformBatch(this, index, type, invert, lines);
                }

                @Override
                public void onPageStart(ReadPageInfo pageInfo, int index, int size) {
                    PageTransformHelper.transformPage(this, pageInfo, index, size);
                }
            });

            pageInfos.add(pageInfo);
        }

        PageBuffCache pageListBundle = new PageBuffCache();
        pageListBundle.chapterId = chapterId;
        pageListBundle.pages = pageInfos;
        // The range is read before header or trailer pages are added to pageInfos.
        if (pageInfos.size() > 0) {
            ReadPageInfo startPageInfo = (ReadPageInfo) pageInfos.get(0);
            ReadPageInfo endPageInfo = (ReadPageInfo) pageInfos.get(pageInfos.size() - 1);
            pageListBundle.startOffset = startPageInfo.getAbsStart();
            pageListBundle.endOffset = endPageInfo.getAbsEnd();
        }

        // Special pages need at least one text page to copy their range from, and a real buffer
        // end offset.
        if (pageInfos.size() > 0 && chapterBuffEndOffset != -1) {
            // 组装头部特殊页
            if (chapterId == 0) {  // 0 Start Page
                // Header pages are built only when extras exist and a listener is set. Each copies
                // the first text page's range and is put in front in the order the listener
                // returned them.
                List<Object> pInfos = chapterManager.getChapterExtras();
                if (pInfos != null && pInfos.size() > 0 && specialPageListener != null) {
                    List<PageInfoEx> headerList = specialPageListener.createChapterLoadFailedPageEx(chapterId,
                            1006,
                            "加载本地TXT书籍头部特殊页", pInfos);
                    if (headerList.size() > 0) {
                        ReadPageInfo firstPageInfo = (ReadPageInfo) pageInfos.get(0);
                        List<SpecialReadPageInfo> list = new ArrayList<>();
                        for (PageInfoEx pageInfoEx : headerList) {
                            SpecialReadPageInfo specialPageInfo = new SpecialReadPageInfo(pageInfoEx, bookInfo, null);
                            // The line count is the page's content height, or the left padding
                            // when that height is negative.
                            specialPageInfo.setLineCount(getSpecialContentHeight(pageInfoEx, drawStateManager.getPaddingLeft()));
                            copyPageInfo(firstPageInfo, specialPageInfo);
                            list.add(specialPageInfo);
                        }
                        pageInfos.addAll(0, list);
                    }
                }
            }
            // 组装尾页
            if (chapterBuffEndOffset == bookInfo.getFileLength()) {
                List<Object> pInfos = chapterManager.getCatalogExtras();
                if (pInfos != null && pInfos.size() > 0 && specialPageListener != null) {
                    List<PageInfoEx> headerList = specialPageListener.createChapterLoadFailedPageEx(chapterId,
                            1007,
                            "加载本地TXT书籍尾部特殊页", pInfos);
                    if (headerList.size() > 0) {
                        List<SpecialReadPageInfo> list = new ArrayList<>();
                        ReadPageInfo lastPageInfo = (ReadPageInfo) pageInfos.get(pageInfos.size() - 1);
                        for (PageInfoEx pageInfoEx : headerList) {
                            SpecialReadPageInfo specialPageInfo = new SpecialReadPageInfo(pageInfoEx, bookInfo, null);
                            specialPageInfo.setLineCount(getSpecialContentHeight(pageInfoEx, drawStateManager.getPaddingLeft()));
                            copyPageInfo(lastPageInfo, specialPageInfo);
                            list.add(specialPageInfo);
                        }
                        pageInfos.addAll(list);
                    }
                }
            }
        }

        // Numbers are assigned after special pages are added, so those pages are numbered too.
        pageNumberCalculator.assignChapterPageNumbers(pageListBundle.chapterId, pageInfos); // 计算页码
        return pageListBundle;
    }

    /**
     * Splits str into pages with the render engine, using the line-break params stored under key
     * 1. After each split it compares the draw state's style count with the context's style
     * version. While they differ and the context allows a reload, it waits 20 ms, takes fresh
     * paint params and splits again. An empty list is returned when nothing was produced.
     */
    public PageListBundle breakPage(String str, long startOffset, ReadPageLoadContext loadContext) {
        Logger.debug("TxtContentLoader", "breakPage : " + loadContext + " mBuffBegin:" + startOffset);
        boolean again = true;
        List<QTxtPage> qTxtPages = null;
        PageListBundle result = new PageListBundle();

        LineBreakContentHolder contentHolder = new LineBreakContentHolder();
        contentHolder.setText(str);
        contentHolder.setCharsetName(bookInfo.getEncoding());
        contentHolder.setEndOffset(startOffset);

        while (again) { // 样式版本变化时，用新的参数重新分页
            qTxtPages = engineContext.renderEngine.splitText(
                    contentHolder.getText(), contentHolder.getCharsetName(),
                    loadContext.getReadPageLayoutPaintParams().getLineBreakParamsMap().get(1), 0L, startOffset);
            Logger.info("Format", "LocalTxt pageLoadContext=" + loadContext.getReloadCount() + " " + loadContext.getReadPageLayoutPaintParams().getStyleVersion());
            // Read after the split, so a style change that arrives during splitting triggers
            // another pass.
            again = drawStateManager.getStyleCount() != loadContext.getStyleVersion() && loadContext.canReload();
            if (again) {
                try {
                    Thread.sleep(20L); // 等待重绘
                } catch (InterruptedException e) {
                    // An interrupt restores the flag and keeps the pages already laid out.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                loadContext.setReadPageLayoutPaintParams(drawStateManager.getLayoutPaintParams()); // 尝试重新绘制
            }
        }

        result.pages = qTxtPages == null ? new ArrayList<QTxtPage>() : qTxtPages;
        result.loadContext = loadContext;
        return result;
    }

    /**
     * The interceptor must be set here, since it is used without a null check. When its content
     * config is enabled, a non-empty buffer is turned into per-character words and passed on; an
     * empty one is reported as null. If the interceptor needs no layout, an empty bundle returns,
     * marked changed only when words were built. Otherwise the text is laid out, trimmed, given
     * special lines, converted, and its offsets are fixed up.
     */
    public synchronized PageItemBundles loadPageItems(ChapterContentItem content,
                                                      long start,
                                                      ReadPageLoadContext loadContext) {
        String str = content.getContent();

        boolean process = false;

        ContentConfig contentConfig = interceptor.getContentConfig();
        if (contentConfig != null && contentConfig.enabled) {
            if (str != null && str.length() > 0) {  // 构造Buff
                // ContentWord
                ContentBuff contentBuff = new ContentBuff(content.getCharset(), str);
                contentBuff.startPosition.setAbsoluteOffset(start);
                // The buffer spans [start, start + buffLen) in file bytes, not in characters.
                contentBuff.endPosition.setAbsoluteOffset(start + content.getBuffLen());
                // 构造ContentBuffHolder
                ContentBuffHolder contentBuffHolder = new ContentBuffHolder();
                contentBuffHolder.position.copyFrom(contentConfig.position);
                contentBuffHolder.buffs = Collections.singletonList(contentBuff);
                contentBuffHolder.startIndex = 0;
                contentBuffHolder.startOffset = 0;

                // 字符
                List<ContentWord> words = new ArrayList<>();
                // offset counts encoded bytes. Example with UTF-8 and start 100: in "a中", 'a' gets
                // 100 and moves offset to 101, then '中' gets 101 and moves it to 104.
                long offset = start;
                for (int i = 0; i < str.length(); i++) {
                    int end = i + Character.charCount(str.codePointAt(i));
                    // Both halves of a surrogate pair share its offset.
                    for (int k = i; k < end; k++) {
                        QTextPosition textPosition = new QTextPosition();
                        textPosition.setAbsoluteOffset(offset);
                        String word = str.substring(k, k + 1);
                        ContentWord cw = new ContentWord(textPosition, word);
                        words.add(cw);
                    }

                    // If the charset is unsupported, offset does not advance, so all later words
                    // share the same offset.
                    try {
                        offset += str.substring(i, end).getBytes(content.getCharset()).length;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Jumps to the end of the code point so the loop's increment lands on the next
                    // one.
                    i = end - 1;
                }
                contentBuff.setWords(words);

                interceptor.onContentBuffReady(bookInfo.getBookId(), start, contentBuffHolder);
                process = true;
            } else {
                interceptor.onContentBuffReady(bookInfo.getBookId(), start, null);
            }
        }

        if (!interceptor.needLayoutPages()) {
            PageItemBundles result = new PageItemBundles(new Vector<ReadPageInfo>());
            result.setChanged(process);
            return result;
        }

        // Thread CPU time, not wall time, is what gets reported as the build duration.
        long beginTime = SystemClock.currentThreadTimeMillis();
        PageListBundle pageListBundle = breakPage(str, start, loadContext);
        List<QTxtPage> pages = pageListBundle.pages;

        QTextLineInfo buffBeginLineInfo = null;
        // Marks the first line of the buffer as the buffer start and pins its first word byte
        // offset to start. rebuildPagesWithLines later finds this marker and reads that offset
        // back.
        if (pages.size() > 0) {
            QTxtPage page = pages.get(0);
            buffBeginLineInfo = page.getLineInfo(0);
            if (buffBeginLineInfo != null) {
                buffBeginLineInfo.getTextLine().getWordByteOffsets()[0] = start;
                buffBeginLineInfo.getTextLine().setBuffBegin(true);
            }
            page.setEndOffset(start);
        }

        EngineRdmUtils.reportLocalTxtBuild(str, beginTime, "0");

        // 移除尾部
        if (content.getChapterId() != Long.MIN_VALUE && start + content.getBuffLen() < bookInfo.getFileLength()) {
            removePagesAfterEnd(pages);
        }

        insertSpecialLines(pages); // 插入特殊行

        // The buffer's start offset is passed as the chapter id, so header pages appear only for
        // the buffer at offset 0. The trailer check uses start + buffLen against the file length.
        PageBuffCache pageCache = buildPageCache(start, start + content.getBuffLen(), pages, pageListBundle.loadContext.getReadPageLayoutPaintParams());
        // 修复章节偏移
        List<ReadPageInfo<QTxtPage>> pageList = pageCache.pages;
        // Walks the pages from the front, including any header pages, and stamps start into each
        // page's range, end offset and every line's chapter start and end. It stops after the line
        // that wraps buffBeginLineInfo. When that is null, no line matches and every page is
        // stamped.
        if (pageList != null && pageList.size() > 0) {
            fixOffset:
            for (ReadPageInfo<QTxtPage> readPageInfo : pageList) {
                readPageInfo.setAbsStart(start);
                readPageInfo.setRelEnd(start);

                QTxtPage qTxtPage = readPageInfo.getPage();
                qTxtPage.setEndOffset(start);

                for (Object info : readPageInfo.getLines()) {
                    if (info instanceof ReadLineInfo) {
                        ((ReadLineInfo) info).setRawChapterStart(start);
                        ((ReadLineInfo) info).setChapterEndLong(start);
                        if (((ReadLineInfo) info).getLineInfo() == buffBeginLineInfo) {
                            break fixOffset;
                        }
                    }
                }
            }
        }

        PageItemBundles result = new PageItemBundles(new Vector<>(pageCache.pages));
        return result;
    }

    /**
     * Returns an empty bundle when there are no lines to insert. It finds the line marked as
     * buffer start in srcPages and reads back the byte offset loadPageItems stored there. Then it
     * inserts the lines, rebuilds without special pages and stamps that offset into the leading
     * pages.
     */
    public synchronized PageItemBundles rebuildPagesWithLines(long start, @Nullable List<? extends QTextPage> srcPages,
                                                              List<QTextSpecialLineInfo> lines, ReadPageLoadContext loadContext) {
        if (lines == null || lines.isEmpty()) {
            return new PageItemBundles(new Vector<>());
        }

        QTextLineInfo buffBeginLineInfo = null;
        // Stays 0 when no page carries the buffer-start marker, and then every page is stamped
        // with 0.
        long dummy = 0;

        End:
        for (QTextPage page : srcPages) {
            List<? extends QTextLineInfo> lineInfos = page.getLineInfos();
            for (QTextLineInfo info : lineInfos) {
                if (info.getTextLine().isBuffBegin()) {
                    buffBeginLineInfo = info;
                    dummy = info.getTextLine().getWordByteOffsets()[0];
                    break End;
                }
            }
        }

        // Unlike insertSpecialLines, this call passes the whole line-break params map rather than
        // the draw state's params.
        List<QTxtPage> newPages = engineContext.renderEngine.insertSpecialLines(srcPages, lines, true,
                loadContext.getReadPageLayoutPaintParams().getLineBreakParamsMap());
        PageBuffCache pageCache = buildPageCache(start, -1, newPages, loadContext.getReadPageLayoutPaintParams());

        // 修复章节偏移
        List<ReadPageInfo<QTxtPage>> pageList = pageCache.pages;
        // Page ranges are set on each page up to the one holding the marked line, but chapter
        // start and end are set only on that line itself.
        fixOffset:
        for (ReadPageInfo<QTxtPage> readPageInfo : pageList) {
            readPageInfo.setAbsStart(dummy);
            readPageInfo.setRelEnd(dummy);

            QTxtPage qTxtPage = readPageInfo.getPage();
            qTxtPage.setEndOffset(dummy);

            for (Object info : readPageInfo.getLines()) {
                if (info instanceof ReadLineInfo && ((ReadLineInfo) info).getLineInfo() == buffBeginLineInfo) {
                    ((ReadLineInfo) info).setRawChapterStart(dummy);
                    ((ReadLineInfo) info).setChapterEndLong(dummy);
                    break fixOffset;
                }
            }
        }

        // Runs after the chapter numbering done inside buildPageCache, so buffer-based numbers
        // keyed by start are the last ones applied.
        pageNumberCalculator.assignBufferPageNumbers(start, (List) pageList);
        return new PageItemBundles(new Vector<>(pageList));
    }

    /**
     * Merges the source pages and repaginates the destination pages, then converts their
     * concatenation without special pages. If the first page of either list is not a QTxtPage,
     * both lists are returned concatenated and unchanged. Only the first element of each list is
     * checked.
     */
    public synchronized PageItemBundles reflowPages(long chapterId,
                                                    List<ReadPageInfo> srcPages,
                                                    List<ReadPageInfo> destPages,
                                                    ReadPageLoadContext loadContext) {
        try {
            if ((srcPages != null && !srcPages.isEmpty() && !(srcPages.get(0).getPage() instanceof QTxtPage))
                    || (destPages != null && !destPages.isEmpty() && !(destPages.get(0).getPage() instanceof QTxtPage))) {
                Vector<ReadPageInfo> pageList = new Vector<>();
                if (srcPages != null) {
                    pageList.addAll(srcPages);
                }
                if (destPages != null) {
                    pageList.addAll(destPages);
                }
                return new PageItemBundles(pageList);
            }

            // The 1 passed to repaginate matches the mode that removePages passes for the first
            // list.
            List<QTxtPage> orgPages = engineContext.renderEngine.mergePages(
                    (List<QTxtPage>) PageInfoUtil.getRenderPages((List) srcPages));

            List<QTxtPage> toPages = engineContext.renderEngine.repaginate(
                    (List<QTxtPage>) PageInfoUtil.getRenderPages((List) destPages), 1, null);

            List<QTxtPage> newPages = new Vector<>();
            newPages.addAll(orgPages);
            newPages.addAll(toPages);

            PageBuffCache pageCache = buildPageCache(chapterId, -1, newPages, loadContext.getReadPageLayoutPaintParams());
            return new PageItemBundles(new Vector<>(pageCache.pages));
        } catch (Exception e) {
            e.printStackTrace();
            Vector<ReadPageInfo> pageList = new Vector<>();
            if (srcPages != null) {
                pageList.addAll(srcPages);
            }
            if (destPages != null) {
                pageList.addAll(destPages);
            }
            return new PageItemBundles(pageList);
        }
    }

    /**
     * Removes lines by the given actions from pages (mode 1) and nextPages (mode 2), then rebuilds
     * the remaining pages as one list. With a non-text first page in either list, both lists are
     * returned unchanged with no removed indexes.
     */
    public synchronized PageItemRemoveBundles removePages(long chapterId,
                                                          @NonNull List<ReadPageInfo> pages,
                                                          List<ReadPageInfo> nextPages,
                                                          List<RemoveAction> actions,
                                                          ReadPageLoadContext loadContext) {

        if ((pages != null && pages.size() > 0 && !(pages.get(0).getPage() instanceof QTxtPage))
                || (nextPages != null && nextPages.size() > 0 && !(nextPages.get(0).getPage() instanceof QTxtPage))) {

            Vector<ReadPageInfo> pageList = new Vector<>();
            if (pages != null) {
                pageList.addAll(pages);
            }
            if (nextPages != null) {
                pageList.addAll(nextPages);
            }
            return new PageItemRemoveBundles(pageList, new ArrayList<>());
        }

        List removePages = new ArrayList<>();
        ArrayList<Integer> removedIndexs = new ArrayList<>();

        if (pages != null) {
            List<QTextPage> qTextPages = PageInfoUtil.getRenderPages((List) pages);
            if (qTextPages.size() > 0 && qTextPages.get(0) instanceof QTxtPage) {
                RemoveResult result = engineContext.renderEngine
                        .removeLines(qTextPages, actions, 1);
                removedIndexs.addAll(result.removedIndexes);
                removePages.addAll(result.pages);
            }
        }

        if (nextPages != null) {
            List<QTextPage> extraQTextPages = PageInfoUtil.getRenderPages((List) nextPages);
            if (extraQTextPages.size() > 0 && extraQTextPages.get(0) instanceof QTxtPage) {
                RemoveResult result = engineContext.renderEngine
                        .removeLines(extraQTextPages, actions, 2);
                for (Object idx : result.removedIndexes) {
                    // Offsets indexes from nextPages by pages.size() so they refer to the
                    // concatenated list. Example: with 3 pages, index 0 of nextPages becomes 3.
                    removedIndexs.add((Integer) idx + pages.size());
                }
                removePages.addAll(result.pages);
            }
        }

        //重组
        PageBuffCache pageCache = buildPageCache(chapterId, -1, removePages, loadContext.getReadPageLayoutPaintParams());
        // Repeats the chapter numbering that buildPageCache already applied to the same list.
        pageNumberCalculator.assignChapterPageNumbers(chapterId, (List) pageCache.pages);

        PageItemRemoveBundles result = new PageItemRemoveBundles(
                new Vector<>(pageCache.pages), removedIndexs);

        return result;
    }
}
