/*
 * Turns an online TXT chapter into page bundles for the reader. getContentPages first gives an
 * interceptor a per-character buffer of the chapter text, with each character's byte offset in the
 * chapter charset. It then lays the chapter out through the render engine, repeating the layout
 * while the style version changes, lets the interceptor insert special lines, and converts the
 * result. paginateWithSpecialLines, repageMergedPages and removePages rework pages that are
 * already laid out instead of starting from text. Every path ends in transformPages, whose single
 * reused callback turns each engine page into a ReadPageInfo, followed by page numbering; the
 * public entry points and transformPages are synchronized on the formatter.
 */
package com.ixlefen.reader.framework.formatter;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.model.Chapter;
import com.ixlefen.reader.engine.qtxt.QTxtPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;
import com.ixlefen.reader.engine.sdk.ReadEngineConstants;
import com.ixlefen.reader.framework.callback.ILineInserter;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.ChapterContentItem;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.YwBookType;
import com.ixlefen.reader.framework.entity.reader.PageItemBundles;
import com.ixlefen.reader.framework.entity.reader.PageItemRemoveBundles;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.entity.reader.page.IQTextPageTransformer;
import com.ixlefen.reader.framework.entity.reader.page.QTxtPageTransformer;
import com.ixlefen.reader.framework.entity.reader.page.PageTransformHelper;
import com.ixlefen.reader.framework.layout.ReadPageLayoutPaintParams;
import com.ixlefen.reader.framework.layout.ReadPageLoadContext;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.monitor.EngineRdmUtils;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.number.PageNumberCalculatorForOnlineTxt;
import com.ixlefen.reader.framework.utils.DebugTimingLog;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.txt.book.TxtChapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class OnlineTxtPageContentFormatter extends BasePageContentFormatter {

    /**
     * Drives the TxtTransformCallback once per page in transformPages; it is shared by every
     * pagination path.
     */
    private final QTxtPageTransformer pageTransformer;
    /**
     * Created on the first transformPages call and reused afterwards, with its fields overwritten
     * for each page, so it may only be used while holding this formatter's lock.
     */
    private TxtTransformCallback transformCallback;

    public OnlineTxtPageContentFormatter(YWReadBookInfo bookInfo,
            IChapterManager chapterManager,
            DrawStateManager drawStateManager,
            EngineContext engineContext) {
        super(bookInfo, drawStateManager, engineContext);
        this.pageTransformer = new QTxtPageTransformer(bookInfo, drawStateManager);
        // pageNumberCalculator is inherited; every path that converts pages here ends with its
        // assignChapterPageNumbers.
        this.pageNumberCalculator = new PageNumberCalculatorForOnlineTxt(bookInfo, chapterManager);
    }

    /**
     * When the interceptor does not need laid-out pages, returns an empty bundle whose changed
     * flag says whether a content buffer was delivered. Otherwise returns the converted pages,
     * which can be empty or partial if an exception was logged and swallowed.
     */
    public synchronized PageItemBundles getContentPages(ChapterContentItem chapterContent,
            long chapterId, ReadPageLoadContext pageLoadContext) {
        Logger.info("OnlineTxtPageContentFormatter", "getContentPages, ChapterContentItem : " + chapterContent);
        List textPages = null;
        boolean needUpdate = false;
        // With content config enabled, the interceptor gets onContentBuffReady with a filled
        // holder when the chapter has TXT format info, and with null otherwise.
        ContentConfig config = interceptor.getContentConfig();
        if (config != null && config.enabled) {
            if (chapterContent != null) {
                // The render chapter must be a TxtChapter; any other type makes this cast throw
                // before the interceptor is called, and that exception is not caught here.
                TxtChapter chapter = (TxtChapter) chapterContent.getRenderChapter();
                if (chapter != null && chapter.chapterFormatInfo != null) {
                    ContentBuff contentBuff =
                            new ContentBuff(chapterContent.getCharset(), chapter.chapterFormatInfo.getContent());
                    // The buffer spans the chapter from offset 0 to getBuffLen, with both ends
                    // tied to chapterId.
                    contentBuff.startPosition.setRelativeOffset(chapterId, 0);
                    contentBuff.endPosition.setRelativeOffset(chapterId, chapterContent.getBuffLen());

                    ContentBuffHolder buffHolder = new ContentBuffHolder();
                    buffHolder.position.copyFrom(config.position);
                    buffHolder.buffs = Collections.singletonList(contentBuff);
                    buffHolder.startIndex = 0;
                    int startOffset = 0;
                    // ps is compared below against byte offsets in the chapter charset, so it is
                    // treated as a byte position; it is narrowed to int.
                    int ps = (int) config.position.getChapterOffset();
                    boolean set = false;
                    List<ContentWord> words = new ArrayList<ContentWord>();
                    try {
                        // Walks the text by code point while offset counts the bytes encoded so
                        // far. startOffset becomes the char index of the first code point whose
                        // byte offset reaches ps. In UTF-8, "ab" followed by one three-byte
                        // character and "d" gives offsets 0, 1, 2, 5: ps 2 yields startOffset 2,
                        // and ps 3 yields 3 because only "d" starts at or after byte 3.
                        if (contentBuff.getText().length() > 0) {
                            long offset = 0;
                            for (int i = 0; i < contentBuff.getText().length(); ++i) {
                                if (!set && offset >= ps) {
                                    startOffset = i;
                                    set = true;
                                }
                                int end = i + Character.charCount(contentBuff.getText().codePointAt(i));
                                // One word per char keeps word indices equal to char indices; both
                                // halves of a surrogate pair share its offset.
                                for (int k = i; k < end; k++) {
                                    QTextPosition position = new QTextPosition();
                                    position.setRelativeOffset(chapterId, offset);
                                    words.add(new ContentWord(position, contentBuff.getText().substring(k, k + 1)));
                                }
                                // offset advances by the encoded length of the whole code point,
                                // so offsets are byte positions and not char positions.
                                byte[] bytes = contentBuff.getText().substring(i, end).getBytes(chapterContent.getCharset());
                                offset += bytes.length;
                                // Setting i to end - 1 lets the loop's ++i land on the next code
                                // point and skip the low surrogate that was already handled.
                                i = end - 1;
                            }
                            // When no code point reaches ps, for example when ps lies beyond the
                            // chapter's byte length, startOffset points one past the last char.
                            if (!set) {
                                startOffset = chapter.chapterFormatInfo.getContent().length();
                            }
                        }
                        // If anything in the walk throws, setWords is skipped, but the holder is
                        // still delivered with the startOffset found so far.
                        contentBuff.setWords(words);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    buffHolder.startOffset = startOffset;

                    interceptor.onContentBuffReady(bookInfo.getBookId(), chapterId, buffHolder);
                    needUpdate = true;
                } else {
                    interceptor.onContentBuffReady(bookInfo.getBookId(), chapterId, null);
                }
            } else {
                interceptor.onContentBuffReady(bookInfo.getBookId(), chapterId, null);
            }
        }

        // needUpdate is true only when a non-null holder was delivered; callers see it through the
        // changed flag.
        if (!interceptor.needLayoutPages()) {
            PageItemBundles itemBundles = new PageItemBundles(new Vector<>());
            itemBundles.setChanged(needUpdate);
            return itemBundles;
        }
        DebugTimingLog timingLog = new DebugTimingLog("PageSplit");
        // 分页结果列表
        Vector<ReadPageInfo> pageList = new Vector<>();
        // Starting at true makes the first pass skip the build branch and lay the chapter out.
        // Layout passes repeat until the style version matches or reloads are no longer allowed,
        // and one final pass builds the pages.
        boolean needReload = true;
        try {
            // A null chapterContent throws here and is handled by the catch below.
            Chapter chapter = chapterContent.getRenderChapter();
            while (true) {
                if (!needReload) {
                    // 构建 QTextPage
                    if (textPages == null) {
                        textPages = new ArrayList<>();
                    }
                    // 若页面为空，则新增一个空白页
                    if (textPages.isEmpty()) {
                        textPages.add(new QTxtPage());
                        Logger.info("OnlineTxtPageContentFormatter", "getContentPages, pageList is empty, add one page");
                    }
                    if (interceptor != null) {
                        // textPages is reassigned in the loop, so the anonymous class cannot
                        // capture it; pages is an effectively final alias. Each insertion replaces
                        // the list's contents in place, so transformPages below sees the inserted
                        // lines. These insertions take line break params from the draw state, not
                        // from the load context.
                        List pages = textPages;
                        interceptor.interceptPages(textPages, bookId, chapterContent.getChapterId(), new ILineInserter() {

                            @Override
                            public void insertLines(List<QTextSpecialLineInfo> list) {
                                // The engine result is copied before clear(), so the copy survives
                                // the clear even if the engine returned the same list it was
                                // given.
                                List insertedPages = new ArrayList<>(engineContext.renderEngine
                                        .insertSpecialLines(pages, list, true,
                                                drawStateManager.getLineBreakParams()));
                                pages.clear();
                                pages.addAll(insertedPages);
                                timingLog.addSplit("insertSpecialLines end");
                            }

                            @Override
                            public void insertLine(QTextSpecialLineInfo qTextSpecialLineInfo) {
                                List insertedPages = new ArrayList<>(engineContext.renderEngine
                                        .insertSpecialLine(pages, qTextSpecialLineInfo, true,
                                                drawStateManager.getLineBreakParams()));
                                pages.clear();
                                pages.addAll(insertedPages);
                                timingLog.addSplit("insertSpecialLines end");
                            }

                        });
                    }

                    // 构建分页信息
                    long actualChapterId = chapterContent.getChapterId();
                    ReadPageLayoutPaintParams paintParams = pageLoadContext.getReadPageLayoutPaintParams();
                    transformPages(actualChapterId, pageList, textPages, paintParams);

                    // 计算页码
                    pageNumberCalculator.assignChapterPageNumbers(chapterId, pageList);
                    timingLog.addSplit("transform end");
                    break;
                }
                // currentThreadTimeMillis counts CPU time of this thread, not wall time; the value
                // goes to the build report.
                long timeMs = SystemClock.currentThreadTimeMillis();
                textPages = engineContext.renderEngine.layoutChapter(chapter,
                        pageLoadContext.getReadPageLayoutPaintParams().getLineBreakParamsMap());
                EngineRdmUtils.reportOnlineChapterTxtBuild((TxtChapter) chapter, timeMs, bookId, chapterId);
                Logger.info("Format", "OnlineTxt pageLoadContext=" + pageLoadContext.getReloadCount()
                        + " " + pageLoadContext.getReadPageLayoutPaintParams().getStyleVersion());

                // 排版参数版本已变化且允许重排时，稍等后更新排版参数并重新分页
                needReload =
                        drawStateManager.getStyleCount() != pageLoadContext.getStyleVersion()
                                && pageLoadContext.canReload();
                if (needReload) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt restores the flag and keeps the pages already laid out.
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        needReload = false;
                        continue;
                    }
                    // The next loop pass lays the chapter out again with these params, so the new
                    // style takes effect there.
                    pageLoadContext.setReadPageLayoutPaintParams(drawStateManager.getLayoutPaintParams());
                }
            }
        } catch (Exception e) {
            // Errors are rethrown only when engine logging is on. Otherwise the method returns
            // whatever pages were converted before the failure. The timing log is dumped only on
            // this non-throwing path.
            Logger.exception("OnlineTxtPageContentFormatter", e);
            if (ReadEngineConstants.logEnabled) {
                throw e;
            }
        }
        timingLog.dumpToLog();

        return new PageItemBundles(pageList);
    }

    /**
     * Null pages and pages without lines are skipped without using an index, so pageIndex counts
     * only built pages while totalPageCount counts every entry. For four pages with the second one
     * empty, the builds get indices 0, 1 and 2 against a total of 4.
     */
    private synchronized void transformPages(long actualChapterId,
            Vector<ReadPageInfo> pageList,
            List<QTxtPage> textPages,
            ReadPageLayoutPaintParams paintParams) {
        int totalPageCount = textPages.size();
        int pageIndex = 0;
        if (transformCallback == null) {
            transformCallback = new TxtTransformCallback();
        }
        for (QTxtPage page : textPages) {
            if (page == null) {
                continue;
            }
            if (!page.hasLines()) {
                Logger.info("OnlineTxtPageContentFormatter", String.format("transformPages, page %s in chapter : %s not readyForPaint., ignore .", page, actualChapterId));
                continue;
            }
            // The fields are reset for each page before buildPage calls back into this callback
            // for that page.
            transformCallback.chapterId = actualChapterId;
            transformCallback.pageList = pageList;
            transformCallback.page = page;
            pageTransformer.buildPage(page, paintParams, pageIndex, totalPageCount,
                    transformCallback);
            ++pageIndex;
        }
    }

    /**
     * Receives buildPage's events for one page at a time; transformPages sets its fields before
     * each page.
     */
    private class TxtTransformCallback
            implements IQTextPageTransformer.TransformerCallback<QTxtPage> {

        /**
         * onPageEnd appends each finished page here, so the list order follows the order of
         * buildPage calls.
         */
        Vector<ReadPageInfo> pageList;
        QTextPage page;
        long chapterId;

        /**
         * Paragraph start and end events are ignored for online TXT pages.
         */
        @Override
        public void onParaStart(int currParaIndex, int totalParaCount, ReadLineInfo readLineInfo) {
        }

        @Override
        public void onLineCreated(ReadLineInfo readLineInfo, QTextLine line, int lineIndex,
                int totalLineCount) {
            PageTransformHelper
                    .transformLine(this, readLineInfo, line, lineIndex, totalLineCount);
        }

        @Override
        public void onParaEnd(int lineCountInPage, int lineCountInParagraph, int currParaIndex,
                List<ReadLineInfo> lineInfos) {
        }

        @Override
        public void onLineEnd(ReadLineInfo readLineInfo, boolean prevIsSpace, boolean isCurParaEnd,
                int lineCountInPage, int lineCountInParagraph) {
            // Each finished line is stamped with the chapter id as page offset and with line type
            // 2; a failure is printed and the line is kept.
            try {
                readLineInfo.setPageOffset(chapterId);
                readLineInfo.setLineType(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStart(ReadPageInfo readPageInfo, int currPageIndex,
                int totalPageCount) {
            PageTransformHelper
                    .transformPage(this, readPageInfo, currPageIndex, totalPageCount);
        }

        @Override
        public void onPageEnd(ReadPageInfo<QTxtPage> readPageInfo, int currPageIndex,
                int totalPageCount) {
            // Each page is labelled as an online TXT page of chapterId with position type 2 before
            // it is appended.
            readPageInfo.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT);
            readPageInfo.setChapterId(chapterId);
            readPageInfo.setPositionType(2);
            pageList.add(readPageInfo);
        }
    }

    /**
     * 在页面中插入特殊行后重新构建分页信息并计算页码
     *
     * @param curId              章节 id
     * @param renderPagePreChapter   待插入特殊行的页面
     * @param renderPageCurChapter   要插入的特殊行
     * @param pageLoadContext    排版参数
     * @return 排版结果
     */
    public synchronized PageItemBundles paginateWithSpecialLines(
            long curId,
            List<? extends QTextPage> renderPagePreChapter,
            List<QTextSpecialLineInfo> renderPageCurChapter,
            ReadPageLoadContext pageLoadContext) {
        // No layout from chapter text happens here: the given pages are reused, and line breaks
        // come from the load context's params map.
        List textPages = engineContext.renderEngine.insertSpecialLines(renderPagePreChapter,
                renderPageCurChapter, true, pageLoadContext.getReadPageLayoutPaintParams().getLineBreakParamsMap());

        Vector<ReadPageInfo> pageList = new Vector<>();
        ReadPageLayoutPaintParams paintParams = pageLoadContext.getReadPageLayoutPaintParams();

        transformPages(curId, pageList, textPages, paintParams);

        pageNumberCalculator.assignChapterPageNumbers(curId, pageList);

        return new PageItemBundles(pageList);
    }

    /**
     * 合并前后两部分页面并重新分页；任一部分的首页不是 QTxtPage 时直接原样返回。
     *
     * @param curId          章节 id
     * @param preChapterPages    前一部分页面
     * @param curChapterPages    后一部分页面
     * @param pageLoadContext    排版参数
     * @return 排版结果
     */
    public synchronized PageItemBundles repageMergedPages(
            long curId,
            List<ReadPageInfo> preChapterPages,
            List<ReadPageInfo> curChapterPages,
            ReadPageLoadContext pageLoadContext) {
        // A null or empty list counts as compatible, so only a list whose first page is some other
        // page type triggers the unchanged concatenation.
        boolean isSamePreChapter = preChapterPages == null || preChapterPages.size() <= 0 || preChapterPages.get(0).getPage() instanceof QTxtPage;
        boolean isSameCurChapter = curChapterPages == null || curChapterPages.size() <= 0 || curChapterPages.get(0).getPage() instanceof QTxtPage;
        if (!isSamePreChapter || !isSameCurChapter) {
            Vector<ReadPageInfo> readPageInfoVector = new Vector<>();
            if (preChapterPages != null) {
                readPageInfoVector.addAll(preChapterPages);
            }
            if (curChapterPages != null) {
                readPageInfoVector.addAll(curChapterPages);
            }
            return new PageItemBundles(new Vector<>(readPageInfoVector));
        }

        List<QTxtPage> textPages = new ArrayList<>();

        // Earlier pages are merged and later pages repaginated by the engine. The two results are
        // concatenated in that order before conversion, and a part whose first render page is not
        // a QTxtPage contributes nothing.
        List preRenderPage = PageInfoUtil.getRenderPages((List) preChapterPages);
        if (preRenderPage.size() > 0 && preRenderPage.get(0) instanceof QTxtPage) {
            textPages.addAll(engineContext.renderEngine.mergePages(preRenderPage));
        }
        List curRenderPage = PageInfoUtil.getRenderPages((List) curChapterPages);
        if (curRenderPage.size() > 0 && curRenderPage.get(0) instanceof QTxtPage) {
            textPages.addAll(engineContext.renderEngine.repaginate(curRenderPage, 1, null));
        }

        Vector<ReadPageInfo> pageList = new Vector<>();
        ReadPageLayoutPaintParams paintParams = pageLoadContext.getReadPageLayoutPaintParams();

        transformPages(curId, pageList, textPages, paintParams);

        pageNumberCalculator.assignChapterPageNumbers(curId, pageList);
        return new PageItemBundles(pageList);
    }

    /**
     * 按删除操作处理前后两部分页面并重新分页
     *
     * @param curId   章节 id
     * @param preChapterPages 前一部分页面
     * @param curChapterPages   后一部分页面
     * @param actions 删除操作列表
     * @return 分页结果及被删除页的下标
     */
    public synchronized PageItemRemoveBundles removePages(
            long curId,
            @NonNull List<ReadPageInfo> preChapterPages,
            List<ReadPageInfo> curChapterPages,
            List<RemoveAction> actions,
            ReadPageLoadContext pageLoadContext) {
        // Uses the same compatibility test as repageMergedPages; the pass-through result reports
        // no removed indexes.
        boolean isSamePreChapter = preChapterPages == null || preChapterPages.size() <= 0 || preChapterPages.get(0).getPage() instanceof QTxtPage;
        boolean isSameCurChapter = curChapterPages == null || curChapterPages.size() <= 0 || curChapterPages.get(0).getPage() instanceof QTxtPage;
        if (!isSamePreChapter || !isSameCurChapter) {
            Vector<ReadPageInfo> readPageInfoVector = new Vector<>();
            if (preChapterPages != null) {
                readPageInfoVector.addAll(preChapterPages);
            }
            if (curChapterPages != null) {
                readPageInfoVector.addAll(curChapterPages);
            }
            return new PageItemRemoveBundles(new Vector<>(readPageInfoVector), new ArrayList<>());
        }

        List textPages = new ArrayList<>();

        // Removed page indexes from both parts are collected in one list and returned with the
        // pages.
        ArrayList<Integer> removePageIndexes = new ArrayList<>();
        if (preChapterPages != null) {
            List<QTextPage> preRenderPages = PageInfoUtil.getRenderPages((List) preChapterPages);
            if (preRenderPages.size() > 0 && preRenderPages.get(0) instanceof QTxtPage) {
                // Only parts whose first render page is a QTxtPage are processed; their surviving
                // pages are concatenated in order, earlier part first.
                RemoveResult result = engineContext.renderEngine.removeLines(preRenderPages, actions, 1);
                removePageIndexes.addAll(result.removedIndexes);
                textPages.addAll(result.pages);
            }
        }
        if (curChapterPages != null) {
            List<QTextPage> curRenderPages = PageInfoUtil.getRenderPages((List) curChapterPages);
            if (curRenderPages.size() > 0 && curRenderPages.get(0) instanceof QTxtPage) {

                RemoveResult result = engineContext.renderEngine.removeLines(curRenderPages, actions, 2);
                // 后一部分的删除下标需要加上前一部分的页数
                List<Integer> newRemovePageIndexes = new ArrayList<>();
                for (Object removedIndex : result.removedIndexes) {
                    // The shift uses the earlier part's size before removal, so indexes refer to
                    // the combined input list. With 5 earlier pages, a removed later index of 1
                    // becomes 6.
                    newRemovePageIndexes.add((Integer) removedIndex + preChapterPages.size());
                }
                removePageIndexes.addAll(newRemovePageIndexes);
                textPages.addAll(result.pages);
            }
        }

        Vector<ReadPageInfo> pageList = new Vector<>();
        ReadPageLayoutPaintParams paintParams = pageLoadContext.getReadPageLayoutPaintParams();

        transformPages(curId, pageList, textPages, paintParams);

        pageNumberCalculator.assignChapterPageNumbers(curId, pageList);

        return new PageItemRemoveBundles(pageList, removePageIndexes);
    }
}
