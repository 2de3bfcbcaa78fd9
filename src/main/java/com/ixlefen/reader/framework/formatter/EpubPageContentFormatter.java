/*
 * Lays out one EPUB file into reader pages and rebuilds those pages after lines are inserted or
 * removed. loadPageItems runs loadChapterPages, which may first give the interceptor the file's
 * text split by paragraph, then lays the file out through the render engine, lets the interceptor
 * insert special lines, converts each engine page through the shared pageTransformer and numbers
 * the pages. formatPages and removeAndFormatPages repeat conversion and numbering on pages already
 * laid out. With no input set the loaders produce empty results, and loadChapterPages calls the
 * interceptor directly, so setInput and setInterceptor come first. The synchronized methods share
 * this instance's lock.
 */
package com.ixlefen.reader.framework.formatter;

import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.QTextLine;
import com.ixlefen.reader.engine.QTextPage;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.epublib.QEPubPage;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction;
import com.ixlefen.reader.engine.repage.insert.type.ParaIndexAnchorInsertAction;
import com.ixlefen.reader.engine.repage.remove.RemoveAction;
import com.ixlefen.reader.engine.repage.remove.RemoveResult;
import com.ixlefen.reader.framework.callback.ILineInserter;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.entity.ChapterContentItem;
import com.ixlefen.reader.framework.entity.ChapterItem;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.YwBookType;
import com.ixlefen.reader.framework.entity.reader.PageItemBundles;
import com.ixlefen.reader.framework.entity.reader.PageItemRemoveBundles;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.entity.reader.page.IQTextPageTransformer;
import com.ixlefen.reader.framework.entity.reader.page.PageTransformHelper;
import com.ixlefen.reader.framework.entity.reader.page.QEpubPageTransformer;
import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput;
import com.ixlefen.reader.framework.layout.ReadPageLoadContext;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.monitor.EngineRdmUtils;
import com.ixlefen.reader.framework.pageinfo.EpubReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.pageinfo.number.PageNumberCalculatorForEpub;
import com.ixlefen.reader.framework.provider.BaseEpubContentProvider;
import com.ixlefen.reader.framework.utils.log.Logger;

import format.epub.common.bookmodel.XHtmlFileModel;
import format.epub.common.chapter.EpubFileChapter;
import format.epub.common.text.model.ZLTextModel;
import format.epub.common.utils.EPubPosUtil;
import format.epub.view.ZLTextElement;
import format.epub.view.ZLTextElementConst;
import format.epub.view.ZLTextImageElement;
import format.epub.view.ZLTextParagraphCursor;
import format.epub.view.ZLTextWord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class EpubPageContentFormatter extends BasePageContentFormatter {
    private static String TAG = "EpubFormatter";

    /**
     * Supplies the chapter-item table used to split one file into sub-chapters.
     */
    private final BaseEpubContentProvider contentProvider;
    /**
     * One transformer serves every load; setChapterIndex is called before each batch of buildPage
     * calls, so its chapter index belongs to the batch in progress.
     */
    private final QEpubPageTransformer pageTransformer;
    /**
     * Null until setInput; both readers of this field treat null as an empty file.
     */
    @Nullable
    private EPubSingleInput input;

    public EpubPageContentFormatter(@NonNull YWReadBookInfo bookInfo, @NonNull BaseEpubContentProvider epubContentProvider,
                                    IChapterManager chapterManager, @NonNull DrawStateManager drawStateManager, EngineContext engineContext) {
        super(bookInfo, drawStateManager, engineContext);
        pageTransformer = new QEpubPageTransformer(bookInfo, drawStateManager);
        this.contentProvider = epubContentProvider;
        // Created here because the base constructor leaves pageNumberCalculator unset;
        // chapterManager is used only by this calculator.
        pageNumberCalculator = new PageNumberCalculatorForEpub(bookInfo, chapterManager, engineContext);
    }

    /**
     * 加载epub文件生成页面列表
     */
    private synchronized PageListBundle loadPageListBundle(@Nullable EPubSingleInput input, int fileIndex, ReadPageLoadContext context) {
        // Returns the engine's pages together with the same context object, whose paint params may
        // have been replaced while re-paging, so pages must be built from bundle.context. A null
        // input, a missing chapter HTML or a null XHtml model each give an empty page list.
        PageListBundle bundle = new PageListBundle();
        List<QEPubPage> pages = null;
        if (input != null) {
            Logger.debug("EpubPage", "start openXHtmlFile =  " + fileIndex);
            long start = SystemClock.currentThreadTimeMillis();
            // The open report is sent whether or not the chapter exists; start is thread CPU time,
            // not wall-clock time.
            boolean chapTerExist = input.getChapterHtml(fileIndex) != null;
            EngineRdmUtils.reportEpubChapterOpen(start, fileIndex, bookInfo.isOnlineBook(), bookInfo.getBookId());
            if (chapTerExist) {
                // 获取章节XHtmlFileModel并分页
                XHtmlFileModel xHtmlFileModel = input.getXHtmlModel(fileIndex);
                if (xHtmlFileModel == null) {
                    return new PageListBundle(new ArrayList<QEPubPage>(), context);
                }
                Logger.debug("EpubPage", "end openXHtmlFile =  " + xHtmlFileModel.getIndex());
                boolean rePaging = true;
                // The loop ends only once the manager's draw-state version equals the context's,
                // the context stops asking for the check, or the thread is interrupted.
                while (rePaging) {
                    long start2 = SystemClock.currentThreadTimeMillis();
                    // Each pass lays out the whole file again with the line-break params of the
                    // context's current paint params and replaces the previous pass's pages.
                    pages = engineContext.renderEngine.layoutChapter(new EpubFileChapter(xHtmlFileModel),
                            context.getReadPageLayoutPaintParams().getLineBreakParamsMap());
                    EngineRdmUtils.reportEpubPageBuild(start2, fileIndex, bookInfo.isOnlineBook(), bookInfo.getBookId());

                    Logger.info("Format", "Epub pageLoadContext=" + context.getReloadCount() + " " + context.getReadPageLayoutPaintParams().getStyleVersion());
                    // 绘制状态在分页期间发生变化时，用新的绘制参数重新分页
                    rePaging = drawStateManager.getStyleCount() != context.getStyleVersion() && context.canReload();
                    if (rePaging) {
                        try {
                            // Each retry waits 20 ms. An interrupt restores the thread's interrupt
                            // flag and ends re-paging with the pages already laid out.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                            break;
                        }
                        // The next pass lays out with the manager's latest paint params.
                        context.setReadPageLayoutPaintParams(drawStateManager.getLayoutPaintParams());
                    }
                }
                // pages holds the last finished pass; after an interrupt the context was not
                // updated, so the pages and bundle.context's params still match.
                bundle.pages = pages;
                bundle.context = context;
                return bundle;
            }
        }
        bundle.pages = new ArrayList<>();
        bundle.context = context;
        return bundle;
    }

    /**
     * Splits the file's text model into one ContentBuff per paragraph, from paragraph 0, and
     * records in startIndex and startOffset where scanning begins for position. The read position
     * is compared by paragraph and element index when its type carries an absolute position,
     * otherwise by chapter character offset. A null input gives a holder with no buffs; a missing
     * chapter HTML or a null text model gives null. If no element reaches the read position,
     * startIndex and startOffset keep their default 0.
     */
    private ContentBuffHolder buildContentBuffHolder(@Nullable EPubSingleInput input, long fileIndex, QTextPosition position) {
        ContentBuffHolder holder = new ContentBuffHolder();
        holder.position.copyFrom(position);

        List<ContentBuff> buffs = new ArrayList<>();

        if (input != null) {
            long start = SystemClock.currentThreadTimeMillis();
            // fileIndex is narrowed to int for every input lookup and position, so it must fit an
            // int.
            boolean chapTerExist = input.getChapterHtml((int) fileIndex) != null;
            EngineRdmUtils.reportEpubChapterOpen(start, fileIndex, bookInfo.isOnlineBook(), bookInfo.getBookId());
            if (chapTerExist) {
                ZLTextModel textModel = input.getChapterModel((int) fileIndex);

                if (textModel == null) {
                    return null;
                }

                // The cursor walks paragraphs in model order until next() returns null; paraNo
                // counts these passes and is the paragraph number written into word positions.
                ZLTextParagraphCursor cursor = ZLTextParagraphCursor.create(textModel, 0);
                ZLTextWord word;
                //阅读位置
                int paraNo_read = 0;
                int elementIndex_read = 0;
                long chapterOffset_read = 0;
                boolean useAbsolutePos = QTextPosition.hasAbsolutePos(position.getPosType());
                if (useAbsolutePos) {
                    paraNo_read = position.getParagraphIndex();
                    elementIndex_read = position.getElementIndex();
                } else {
                    chapterOffset_read = position.getChapterOffset();
                }

                //当前段落序号
                int paraNo = 0;
                //整个章节从第一个段落到当前段落（包括当前段落）的字数总和
                long chapterOffset = 0;
                ZLTextElement textElement;
                // Latches after the first match so later elements cannot move the start point.
                boolean charsInfoFinished = false;
                while (cursor != null) {
                    int size = cursor.getSize();

                    // 段落buff text
                    StringBuffer stringBuffer = new StringBuffer();
                    List<ContentWord> words = new ArrayList<>();

                    for (int i = 0; i < size; i++) {
                        textElement = cursor.getElement(i);
                        // The element's first character in this paragraph's buffer, taken before
                        // anything is appended.
                        int elementStart = stringBuffer.length();
                        if (textElement instanceof ZLTextWord) {
                            word = (ZLTextWord) textElement;
                        } else {
                            word = null;
                        }

                        if (word != null) {
                            QTextPosition wordPosition = new QTextPosition();
                            // The word gets element index i with inner offset 0, and a relative
                            // offset equal to the characters counted before this element.
                            wordPosition.setAbsoluteOffset(EPubPosUtil.makePosition((int) fileIndex, paraNo, i, 0));
                            wordPosition.setRelativeOffset(fileIndex, chapterOffset);

                            // Only the word's own slice of chars, length characters from offset,
                            // becomes the string.
                            String wordStr = new String(word.chars, word.offset, word.length);
                            words.add(new ContentWord(wordPosition, wordStr));

                            stringBuffer.append(wordStr);
                        } else if (textElement == ZLTextElementConst.SPACE
                                || textElement instanceof ZLTextImageElement) {

                            // Spaces and images become plain spaces, one per reported character,
                            // each with its own ContentWord at the same position: an element
                            // counting 2 adds two " " words and two spaces to the text. Other
                            // element kinds add nothing to the text.
                            int spaceCount = textElement.getCharCount();
                            if (spaceCount > 0) {

                                for (int j = 0; j < spaceCount; j++) {
                                    QTextPosition wordPosition = new QTextPosition();
                                    wordPosition.setAbsoluteOffset(EPubPosUtil.makePosition((int) fileIndex, paraNo, i, 0));
                                    wordPosition.setRelativeOffset(fileIndex, chapterOffset);
                                    words.add(new ContentWord(wordPosition, " "));

                                    stringBuffer.append(" ");
                                }
                            }
                        }

                        // The check runs after the element is appended, but startOffset is the
                        // buffer length before it, so it lands on that element's first character.
                        // For example, with "ab" then "cd" and a match on "cd", startOffset is 2.
                        // A match with nothing appended yet gives 0.
                        if (!charsInfoFinished) {
                            if (useAbsolutePos) {
                                // In the read paragraph the element index must be reached; any
                                // element of a later paragraph matches.
                                if (paraNo > paraNo_read || (paraNo == paraNo_read && i >= elementIndex_read)) {
                                    // 相同 position 的 buff 下纳入渲染进行渲染
                                    holder.startIndex = buffs.size();
                                    holder.startOffset = elementStart;
                                    charsInfoFinished = true;
                                }
                            } else {
                                // chapterOffset counts characters before this element, so the
                                // match is the first element starting at or after the read offset:
                                // with elements of 3, 4 and more characters and a read offset of
                                // 5, they start at 0, 3 and 7, and the third matches.
                                if (chapterOffset >= chapterOffset_read) {
                                    // 相同 position 的 buff 下纳入渲染进行渲染
                                    holder.startIndex = buffs.size();
                                    holder.startOffset = elementStart;
                                    charsInfoFinished = true;
                                }
                            }
                        }

                        if (textElement != null) {
                            // Every non-null element adds its count, including kinds skipped
                            // above, so chapterOffset follows the model's character count rather
                            // than the buffer length.
                            chapterOffset += textElement.getCharCount();
                        }
                    }

                    // Paragraph bounds use cursor.index: absolute from element 0 to element
                    // getSize(), relative from the count up to the previous paragraph to the count
                    // up to this one.
                    QTextPosition blockStartPosition = new QTextPosition();
                    blockStartPosition.setAbsoluteOffset(EPubPosUtil.makePosition((int) fileIndex, cursor.index, 0, 0));
                    blockStartPosition.setRelativeOffset(fileIndex, textModel.getCharCountUpTo(cursor.index - 1));

                    QTextPosition blockEndPosition = new QTextPosition();
                    blockEndPosition.setAbsoluteOffset(EPubPosUtil.makePosition((int) fileIndex, cursor.index, cursor.getSize(), 0));
                    blockEndPosition.setRelativeOffset(fileIndex, textModel.getCharCountUpTo(cursor.index));

                    // A buff is added for every paragraph, even an empty one, so list order
                    // follows paragraph order and startIndex, taken as buffs.size() before this
                    // add, points at the paragraph where the match happened.
                    ContentBuff buff = new ContentBuff(bookInfo.getEncoding(), stringBuffer.toString());
                    buff.startPosition.copyFrom(blockStartPosition);
                    buff.endPosition.copyFrom(blockEndPosition);
                    buff.setWords(words);
                    buffs.add(buff);

                    //遍历章节下一个段落
                    cursor = cursor.next();
                    paraNo++;
                }
            } else {
                return null;
            }
        }

        holder.buffs = buffs;

        return holder;
    }

    /**
     * Produces the ReadPageInfo list for one file, grouping pages by the sub-chapters that share
     * it; chapterId is used as the file index throughout. The buffer step runs only when the
     * interceptor's config is enabled, and the interceptor is told even when the holder is null.
     * When needLayoutPages is false nothing is laid out, and the empty bundle is marked changed
     * only if a holder was built.
     */
    private synchronized PageItemBundles loadChapterPages(long chapterId, ReadPageLoadContext context) {
        ContentConfig config = interceptor.getContentConfig();
        boolean unlocked = false;
        if (config != null && config.enabled) {
            ContentBuffHolder holder = buildContentBuffHolder(input, chapterId, config.position);
            interceptor.onContentBuffReady(bookInfo.getBookId(), chapterId, holder);
            unlocked = holder != null;
        }
        if (!interceptor.needLayoutPages()) {
            PageItemBundles pageItemBundles = new PageItemBundles(new Vector<ReadPageInfo>());
            pageItemBundles.setChanged(unlocked);
            return pageItemBundles;
        }
        Vector<ReadPageInfo> resultPages = new Vector<>();
        Vector<QEPubPage> sourcePages = new Vector<>();
        int fileIndex = (int) chapterId;
        ChapterItem parent = contentProvider.getChapterItem(fileIndex);
        // An unknown file index gives an empty bundle without any layout.
        if (parent == null) {
            return new PageItemBundles(resultPages);
        }
        Map<Long, List<ReadPageInfo>> filePages = new LinkedHashMap<>();

        Set<ChapterItem> children = new LinkedHashSet<>();

        ChapterItem childTemp;
        // Sub-chapters are the run of chapter items from the parent onward whose file start index
        // equals this file; the first null item or item from another file ends the run. The linked
        // set keeps table order and drops repeats.
        for (int i = parent.getChapterIndex(); i < contentProvider.getChapterItems().size(); i++) {
            childTemp = contentProvider.getChapterItemAt(i);
            if (childTemp == null || childTemp.getFileStartIndex() != fileIndex) {
                break;
            }

            children.add(childTemp);
        }

        // 应对小说中，没被拆目录的情况，此时children.size()=0，填入自身
        if (children.size() == 0) {
            children.add(parent);
        }

        // 生成一个ChapterItem列表，保证有序，处理下面的逻辑时需要先处理subList小的Chapter
        // 并且检查，子章节数比目录的多的情况，数组下标不越界
        List<ChapterItem> childrenList = new ArrayList<>(children);

        long absStartPos;
        long absEndPos;
        // Layout runs only after the sub-chapter list is fixed.
        PageListBundle bundle = loadPageListBundle(input, fileIndex, context);
        if (interceptor != null) {
            List<QEPubPage> pages = bundle.pages;
            String bookId = bookInfo.getBookId();
            // interceptPages gets the live page list; both inserter callbacks rewrite that same
            // list in place, so any insert made before the loop below is reflected in the pages it
            // converts.
            interceptor.interceptPages(pages, bookId, chapterId, new ILineInserter() {
                @Override
                public void insertLines(List<QTextSpecialLineInfo> lineInfoList) {
                    // Only full-page and paragraph-anchor insert actions are passed on; others are
                    // logged and dropped, and an empty list still goes to the engine.
                    List<QTextSpecialLineInfo> finalInfoList = new ArrayList<>();
                    for (QTextSpecialLineInfo info : lineInfoList) {
                        if (!(info.getInsertAction() instanceof FullPageInsertAction)
                                && !(info.getInsertAction() instanceof ParaIndexAnchorInsertAction)) {
                            Logger.debug(TAG, "insert wrong special line " + info);
                            continue;
                        }
                        finalInfoList.add(info);
                    }
                    // The engine gets a copy because bundle.pages is cleared next; the line-break
                    // params come from the manager, not from the context.
                    List list = engineContext.renderEngine.insertSpecialLines(new ArrayList<>(bundle.pages), finalInfoList, true, drawStateManager.getLineBreakParams());
                    bundle.pages.clear();
                    bundle.pages.addAll(list);
                    Logger.debug(TAG, "insert end");
                }

                @Override
                public void insertLine(QTextSpecialLineInfo lineInfoList) {
                    // Other actions are ignored here without the log line the list form writes.
                    if (lineInfoList.getInsertAction() instanceof FullPageInsertAction
                            || lineInfoList.getInsertAction() instanceof ParaIndexAnchorInsertAction) {
                        List list = engineContext.renderEngine.insertSpecialLine(new ArrayList<>(bundle.pages), lineInfoList, true, drawStateManager.getLineBreakParams());
                        bundle.pages.clear();
                        bundle.pages.addAll(list);
                        Logger.debug(TAG, "insert end");
                    }
                }
            });
        }
        List<QEPubPage> pages = bundle.pages;
        ChapterItem child = null;
        int childIndex = 0;
        int i = 0;
        for (QEPubPage page : pages) {
            // Page starts are encoded at paragraph level, element and char 0, to compare with
            // sub-chapter start points.
            absStartPos = EPubPosUtil.makePosition(fileIndex, page.getStartCursor().getParagraphIndex(), 0, 0);
            absEndPos = EPubPosUtil.makePosition(fileIndex, page.getEndCursor().getParagraphIndex(), 0, 0);

            // 页面所属子章节取本页开始前的子章节，下一页起切换到新的子章节
            int nextChildIndex;
            // A page stays in the current sub-chapter and the switch applies from the next page:
            // if this page starts at or past the current child's end point, i restarts at 0 for
            // this page and childIndex advances after it. For example, with children A and B
            // starting at 100 and 200 and pages starting at 100, 150, 200 and 250, the first three
            // go to A with indices 0, 1 and 0, and the fourth goes to B with index 0.
            if (children.size() > 0 && childIndex < children.size()) {
                child = childrenList.get(childIndex);
                ChapterItem child2;

                nextChildIndex = childIndex + 1;
                if (nextChildIndex < childrenList.size()) {
                    child2 = childrenList.get(nextChildIndex);
                } else {
                    child2 = null;
                }

                // With no next child the end point is the child's own start, so any page starting
                // at or after it ends that child; childIndex then equals the child count and later
                // pages keep the last child while i keeps counting.
                long childEndPoint = child.getStartPoint();
                if (child2 != null) {
                    // Stores the next child's start point as this item's end point on the item
                    // returned by the provider.
                    child.setEndPoint(child2.getStartPoint());
                    childEndPoint = child.getEndPoint();
                }

                if (absStartPos >= childEndPoint) {
                    i = 0;
                } else {
                    nextChildIndex = childIndex;
                }
            } else {
                nextChildIndex = childIndex;
            }

            long chapterId_page = child.getChapterId();
            // Groups pages by sub-chapter id in first-seen order, for the group sizes set below.
            List<ReadPageInfo> chapterPages = filePages.get(chapterId_page);
            if (chapterPages == null) {
                chapterPages = new ArrayList<>();
                filePages.put(chapterId_page, chapterPages);
            }

            pageTransformer.setChapterIndex(fileIndex);
            List<ReadPageInfo> finalChapterPages = chapterPages;
            // The page-count argument is 0 here, while formatPages and removeAndFormatPages pass
            // the list size.
            pageTransformer.buildPage(page, bundle.context.getReadPageLayoutPaintParams(), i, 0, new IQTextPageTransformer.TransformerCallback<QEPubPage>() {
                @Override
                public void onPageEnd(ReadPageInfo<QEPubPage> pageInfo, int startLineIndex, int endLineIndex) {
                    pageInfo.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_EPUB);
                    pageInfo.setPositionType(3);
                    // Every page gets the file index as its chapter id; the sub-chapter only
                    // decides grouping.
                    pageInfo.setChapterId(fileIndex);
                    finalChapterPages.add(pageInfo);
                    resultPages.add(pageInfo);
                    sourcePages.add(page);
                }

                @Override
                public void onLineCreated(ReadLineInfo lineInfo, QTextLine line, int paraIndex, int lineIndexInPara) {
                    PageTransformHelper.transformLine(this, lineInfo, line, paraIndex, lineIndexInPara);
                }

                @Override
                public void onPageStart(ReadPageInfo pageInfo, int chapterIndex, int pageIndex) {
                    PageTransformHelper.transformPage(this, pageInfo, chapterIndex, pageIndex);
                }

                @Override
                public void onLineEnd(ReadLineInfo lineInfo, boolean ellipsis, boolean eop, int start, int end) {
                    lineInfo.setLineType(3);
                    lineInfo.setPageOffset(fileIndex);
                }

                @Override
                public void onParaEnd(int order, int paraIndex, int paraStartPageIndex, List lineList) {
                    PageTransformHelper.transformBatch(this, order, paraIndex, paraStartPageIndex, lineList);
                }

                @Override
                public void onParaStart(int order, int paraIndex, ReadLineInfo lineInfo) {
                    PageTransformHelper.transformLineInfo(this, order, paraIndex, lineInfo);
                }
            });
            i++;
            childIndex = nextChildIndex;
        }

        // Each page receives the size of its sub-chapter group, the same value for every page in
        // it: a child with 5 pages gives 5 to each. The cast requires the transformer to produce
        // EpubReadPageInfo.
        for (Map.Entry<Long, List<ReadPageInfo>> entry : filePages.entrySet()) {
            List<ReadPageInfo> chapterPages = entry.getValue();
            int pageCount = chapterPages.size();
            for (ReadPageInfo pageInfo : chapterPages) {
                ((EpubReadPageInfo) pageInfo).setPageStartOffset(pageCount);
            }
        }

        // Numbering runs on the whole file's list in output order, after every group is complete.
        pageNumberCalculator.assignChapterPageNumbers(chapterId, resultPages);

        return new PageItemBundles(resultPages);
    }

    /**
     * Delegates to the synchronized loader, so this call waits for any load or reformat already
     * running on this formatter.
     */
    public PageItemBundles loadPageItems(ChapterContentItem item, long chapterId, ReadPageLoadContext context) {
        return loadChapterPages(chapterId, context);
    }

    /**
     * 章内格式化
     */
    public synchronized PageItemBundles formatPages(long chapterId, List<? extends QTextPage> pages, List<QTextSpecialLineInfo> lineInfoList, ReadPageLoadContext context) {
        // Inserts special lines into pages already laid out, using the context's line-break
        // params, then converts every resulting page in order with its index and the total count.
        // Unlike loadChapterPages it filters no insert actions, does no sub-chapter grouping, sets
        // no page start offsets and calls no interceptor.
        List list = engineContext.renderEngine.insertSpecialLines(pages, lineInfoList, true, context.getReadPageLayoutPaintParams().getLineBreakParamsMap());
        Vector<ReadPageInfo> resultPages = new Vector<>();
        Vector<QEPubPage> sourcePages = new Vector<>();
        if (pageTransformer != null) {
            pageTransformer.setChapterIndex((int) chapterId);
        }
        for (int i = 0; i < list.size(); i++) {
            // Each element of the engine's result is cast, so the list must hold only QEPubPage
            // objects.
            QEPubPage page = (QEPubPage) list.get(i);
            pageTransformer.buildPage(page, context.getReadPageLayoutPaintParams(), i, list.size(),
                    new IQTextPageTransformer.TransformerCallback<QEPubPage>() {
                        @Override
                        public void onPageEnd(ReadPageInfo<QEPubPage> pageInfo, int startLineIndex, int endLineIndex) {
                            pageInfo.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_EPUB);
                            pageInfo.setPositionType(3);
                            pageInfo.setChapterId(chapterId);
                            resultPages.add(pageInfo);
                            sourcePages.add(page);
                        }

                        @Override
                        public void onLineCreated(ReadLineInfo lineInfo, QTextLine line, int paraIndex, int lineIndexInPara) {
                            PageTransformHelper.transformLine(this, lineInfo, line, paraIndex, lineIndexInPara);
                        }

                        @Override
                        public void onPageStart(ReadPageInfo pageInfo, int chapterIndex, int pageIndex) {
                            PageTransformHelper.transformPage(this, pageInfo, chapterIndex, pageIndex);
                        }

                        @Override
                        public void onLineEnd(ReadLineInfo lineInfo, boolean ellipsis, boolean eop, int start, int end) {
                            lineInfo.setLineType(3);
                            lineInfo.setPageOffset(chapterId);
                        }

                        @Override
                        public void onParaEnd(int order, int paraIndex, int paraStartPageIndex, List lineList) {
                            PageTransformHelper.transformBatch(this, order, paraIndex, paraStartPageIndex, lineList);
                        }

                        @Override
                        public void onParaStart(int order, int paraIndex, ReadLineInfo lineInfo) {
                            PageTransformHelper.transformLineInfo(this, order, paraIndex, lineInfo);
                        }
                    });

        }
        pageNumberCalculator.assignChapterPageNumbers(chapterId, resultPages);

        return new PageItemBundles(resultPages);
    }

    /**
     * 移除行并且格式化后续行
     */
    public synchronized PageItemRemoveBundles removeAndFormatPages(long chapterId, @NonNull List<ReadPageInfo> oldPages, List<ReadPageInfo> newPages,
                                                                   List<RemoveAction> removeActions, ReadPageLoadContext context) {
        // Removes lines from the old pages with mode 1 and from the new pages with mode 2, then
        // rebuilds both results as one run of pages indexed from 0. If anything throws, the old
        // and new pages are returned unchanged, old first, with no removed indexes.
        try {
            RemoveResult removeResult1 = engineContext.renderEngine.removeLines(PageInfoUtil.getRenderPages((List) oldPages), removeActions, 1);
            ArrayList<Integer> indexList = new ArrayList<>(removeResult1.removedIndexes);
            RemoveResult removeResult2 = engineContext.renderEngine.removeLines(PageInfoUtil.getRenderPages((List) newPages), removeActions, 2);

            for (Object indexTemp : removeResult2.removedIndexes) {
                // Indexes removed from the new pages are shifted past the old ones so every index
                // refers to the merged list: with 3 old pages, removed new index 1 becomes 4.
                int index = (Integer) indexTemp + oldPages.size();
                indexList.add(index);
            }
            List mergeList = new ArrayList<>();
            // Old pages come first, matching the shifted indexes.
            mergeList.addAll(removeResult1.pages);
            mergeList.addAll(removeResult2.pages);

            Vector<ReadPageInfo> resultPages = new Vector<>();
            Vector<QEPubPage> sourcePages = new Vector<>();
            if (pageTransformer != null) {
                pageTransformer.setChapterIndex((int) chapterId);
            }
            for (int i = 0; i < mergeList.size(); i++) {
                QEPubPage page = (QEPubPage) mergeList.get(i);
                pageTransformer.buildPage(page, context.getReadPageLayoutPaintParams(), i, mergeList.size(),
                        new IQTextPageTransformer.TransformerCallback<QEPubPage>() {
                    @Override
                    public void onPageEnd(ReadPageInfo<QEPubPage> pageInfo, int startLineIndex, int endLineIndex) {
                        pageInfo.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_EPUB);
                        pageInfo.setPositionType(3);
                        pageInfo.setChapterId(chapterId);
                        resultPages.add(pageInfo);
                        sourcePages.add(page);
                    }

                    @Override
                    public void onLineCreated(ReadLineInfo lineInfo, QTextLine line, int paraIndex, int lineIndexInPara) {
                        PageTransformHelper.transformLine(this, lineInfo, line, paraIndex, lineIndexInPara);
                    }

                    @Override
                    public void onPageStart(ReadPageInfo pageInfo, int chapterIndex, int pageIndex) {
                        PageTransformHelper.transformPage(this, pageInfo, chapterIndex, pageIndex);
                    }

                    @Override
                    public void onLineEnd(ReadLineInfo lineInfo, boolean ellipsis, boolean eop, int start, int end) {
                        lineInfo.setLineType(3);
                        lineInfo.setPageOffset(chapterId);
                    }

                    @Override
                    public void onParaEnd(int order, int paraIndex, int paraStartPageIndex, List lineList) {
                        PageTransformHelper.transformBatch(this, order, paraIndex, paraStartPageIndex, lineList);
                    }

                    @Override
                    public void onParaStart(int order, int paraIndex, ReadLineInfo lineInfo) {
                        PageTransformHelper.transformLineInfo(this, order, paraIndex, lineInfo);
                    }
                });
            }

            pageNumberCalculator.assignChapterPageNumbers(chapterId, resultPages);

            PageItemRemoveBundles bundles = new PageItemRemoveBundles(resultPages, indexList);

            return bundles;
        } catch (Exception exception) {
            exception.printStackTrace();
            Vector<ReadPageInfo> resultPages = new Vector<>();
            if (oldPages != null) {
                resultPages.addAll(oldPages);
            }
            if (newPages != null) {
                resultPages.addAll(newPages);
            }
            return new PageItemRemoveBundles(resultPages, new ArrayList<Integer>());
        }
    }

    /**
     * The epub calculator also gets the input, so numbering reads the same file as layout.
     */
    public void setInput(EPubSingleInput input) {
        this.input = input;
        if (pageNumberCalculator instanceof PageNumberCalculatorForEpub) {
            ((PageNumberCalculatorForEpub) pageNumberCalculator).setEpubInput(input);
        }
    }

    /**
     * Only the first page's kind chooses: kind 4 gives chapter numbering for the whole list, any
     * other kind buffer numbering; an empty list is left unnumbered.
     */
    public void calculatePageNumbers(long chapterId, Vector<ReadPageInfo> fillPages) {
        if (fillPages.size() > 0) {
            if (fillPages.get(0).getPageInfoExKind() != 4) {
                pageNumberCalculator.assignBufferPageNumbers(chapterId, fillPages);
            } else {
                pageNumberCalculator.assignChapterPageNumbers(chapterId, fillPages);
            }
        }
    }

    /**
     * Pairs a page list with the context whose paint params produced it, so conversion uses
     * matching params.
     */
    private static class PageListBundle {
        List<QEPubPage> pages;
        ReadPageLoadContext context;

        public PageListBundle() {
        }

        public PageListBundle(List<QEPubPage> pages, ReadPageLoadContext context) {
            this.pages = pages;
            this.context = context;
        }
    }
}
