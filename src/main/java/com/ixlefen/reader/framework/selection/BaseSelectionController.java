/*
 * Turns touch points into a text selection that can span several buffered pages, and hands the
 * result to the mark-line manager as a bookmark. The two ends and their pages are kept in
 * startHistory and endHistory. collectSelectedPages walks the pages between the ends and runs a
 * word search on each one. It fills pageSearchResults and pageMarkInfos, which later lookups read
 * back by page identity. selectAtPoint places the ends around a tapped paragraph, lets
 * onSelectionConfirm narrow them and refreshes the masks. initialize must run before any selection
 * call, because selectionActor, bookMarkLineManager and drawStateManager are only set there.
 */
package com.ixlefen.reader.framework.selection;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.framework.callback.IBookMarkLineManager;
import com.ixlefen.reader.framework.callback.ISelectionActor;
import com.ixlefen.reader.framework.callback.ISelectionListener;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.BaseMarkLineRect;
import com.ixlefen.reader.framework.entity.ParaEndSignature;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.mark.MarkLineController;
import com.ixlefen.reader.framework.mark.SelectionSearch;
import com.ixlefen.reader.framework.mark.SelectionSearch.PageSearchResult;
import com.ixlefen.reader.framework.mark.SelectionSearch.ParaSearchResult;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.mark.view.SelectionMaskView;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.style.ReaderStyle;
import com.ixlefen.reader.framework.utils.DPUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.MagnifierView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class BaseSelectionController implements ISelectionController {

    /**
     * Static, so it is shared by every instance. It starts at 40, and each initialize call
     * replaces it with 40dp converted to pixels for that controller's context.
     */
    public static int handleSize = 40;
    protected Context context;
    protected IChapterManager chapterManager;
    protected IParaEndSignature.Operator signatureOperator;
    /**
     * Weak references, so registered views are not kept alive by the controller. addMaskView
     * prunes entries whose views have been collected.
     */
    protected List<WeakReference<SelectionMaskView>> maskViews = new ArrayList<>();

    protected ISelectionContext selectionContext;
    protected ISelectionActor selectionActor;
    protected IBookMarkLineManager bookMarkLineManager;
    protected MarkLineController markLineController;
    protected ISelectionListener selectionListener;
    protected String selectionText;
    protected ReaderStyle readerStyle;
    protected DrawStateManager drawStateManager;
    /**
     * Copied into the bookmark's dirty flag when createMarkFromSelection builds a mark.
     */
    protected boolean allowNote = false;
    /**
     * The two ends are not kept in reading order: the start may lie after the end, and
     * collectSelectedPages handles both orders.
     */
    protected PagePointHistory startHistory = new PagePointHistory();
    protected PagePointHistory endHistory = new PagePointHistory();
    protected SelectionSearch selectionSearch = new SelectionSearch();
    protected boolean markPopShowing;
    /**
     * One entry per page searched in the last collection, in the order the pages were walked.
     * createMarkFromSelection sorts a copy by startPos.
     */
    protected final List<PageSearchResult> pageSearchResults = new ArrayList<>();
    /**
     * Filled from the page buffer, restricted to the start page's chapter when isOnlineOrEpubBook
     * is true.
     */
    protected final List<ReadPageInfo> selectedPages = new ArrayList<>();
    protected final List<PageMarkInfo> pageMarkInfos = new ArrayList<>();
    /**
     * Result for the page holding endHistory's point, set in collectSelectedPages. clearSelection
     * does not reset it.
     */
    protected PageSearchResult lastPageResult = null;

    /**
     * Only stores the context; initialize must follow before the controller is used.
     */
    public BaseSelectionController(Context context) {
        this.context = context;
    }

    @Override
    public void initialize(IBookMarkLineManager bookMarkLineManager,
                           ISelectionListener listener,
                           IParaEndSignature.Operator signatureOperator,
                           final IChapterManager chapterManager,
                           ISelectionContext selectionContext,
                           ISelectionActor selectionActor,
                           ReaderStyle style,
                           DrawStateManager stateManager) {
        this.signatureOperator = signatureOperator;
        this.selectionContext = selectionContext;
        this.selectionActor = selectionActor;
        this.chapterManager = chapterManager;
        // A new MarkLineController is created on every initialize call, wrapping the given
        // manager.
        this.markLineController = new MarkLineController(bookMarkLineManager);
        this.bookMarkLineManager = bookMarkLineManager;
        this.drawStateManager = stateManager;
        handleSize = DPUtil.dip2px(context, 40.0f);
        this.selectionListener = listener;
        this.readerStyle = style;
    }

    @Nullable
    private PageSearchResult searchPage(final PointF startPos, final PointF endPos, ReadPageInfo page) {
        // A null result means nothing was found between the points. It is returned but not
        // recorded, so lookups and mark creation never see it.
        PageSearchResult result = selectionSearch.searchPageByPoints(startPos, endPos, page);
        if (result != null) {
            pageSearchResults.add(result);
        }
        return result;
    }

    @Override
    public PageMarkInfo getPageMarkInfo(ReadPageInfo page) {
        // Null when the page holds no part of the current selection.
        return this.findPageMarkInfo(page);
    }

    /**
     * Page match is by reference. If the current page carries part of the selection, a mark is
     * built and its popup shown; otherwise the selection is dismissed.
     */
    protected void refreshSelection(ReadPageInfo curPage) {
        boolean onThisPage = false;
        for (PageSearchResult searchResult : pageSearchResults) {
            if (searchResult.pageInfo == curPage) {
                onThisPage = true;
                break;
            }
        }
        if (onThisPage) {
            createMarkFromSelection();
        } else {
            dismissSelection();
        }
    }

    /**
     * Keeps the start and end history, selectedPages and lastPageResult, so collectSelectedPages
     * can rebuild the results from the same ends.
     */
    protected void clearSelection() {
        pageSearchResults.clear();
        pageMarkInfos.clear();
    }

    /**
     * Linear scan comparing pages by reference, not equals. The first match wins and null is
     * returned when nothing matches.
     */
    @Nullable
    public PageMarkInfo findPageMarkInfo(ReadPageInfo page) {
        PageMarkInfo pageMarkInfo = null;
        for (PageMarkInfo info : pageMarkInfos) {
            if (info.page == page) {
                pageMarkInfo = info;
                break;
            }
        }
        return pageMarkInfo;
    }

    /**
     * Same identity scan as findPageMarkInfo, over the raw search results.
     */
    @Nullable
    public PageSearchResult findPageSearchResult(ReadPageInfo page) {
        PageSearchResult pageSearchResult = null;
        for (PageSearchResult info : pageSearchResults) {
            if (info.pageInfo == page) {
                pageSearchResult = info;
                break;
            }
        }
        return pageSearchResult;
    }

    /**
     * Paragraph mode selects a whole paragraph, possibly continued on neighbouring pages. The
     * other mode selects around the tap on this page only. In both modes onSelectionConfirm
     * receives the text and the index of the tapped word, and may narrow the range.
     */
    protected boolean selectAtPoint(float x, float y, ReadPageInfo page) {
        if (selectionActor.isParaSelectMode()) {
            // The touch y is discarded and the stored start point's y is used instead; only x
            // comes from the touch.
            y = startHistory.point.y;
            int paraNo = selectionSearch.findParaNoAtY(x, y, page);
            List<ReadPageInfo> buff = selectionActor.getPageBuff();
            List<ReadPageInfo> targetPages = new ArrayList<>();
            long currentChapterId = page.getChapterId();
            for (ReadPageInfo p : buff) {
                if (isOnlineOrEpubBook()) {
                    if (p.getChapterId() == currentChapterId) {
                        targetPages.add(p);
                    }
                } else {
                    targetPages.add(p);
                }
            }
            // Fallback so indexOf can find the page. If the page is absent from a non-empty list,
            // pageIndex is -1: no upPage is taken, and downPage becomes the list's first page.
            if (targetPages.size() == 0) {
                targetPages.add(page);
            }
            int pageIndex = targetPages.indexOf(page);
            ReadPageInfo upPage = null;
            ReadPageInfo downPage = null;

            if (pageIndex - 1 >= 0) {
                upPage = targetPages.get(pageIndex - 1);
            }
            if (pageIndex + 1 < targetPages.size()) {
                downPage = targetPages.get(pageIndex + 1);
            }

            // searchLastPara ends up as the start point and searchFirstPara as the end point (see
            // the assignments below). A null from either lookup aborts with false.
            ParaSearchResult searchLastPara = selectionSearch.createParaEndResult(paraNo, page);
            if (searchLastPara == null) {
                return false;
            }

            ParaSearchResult searchFirstPara = selectionSearch.createParaStartResult(paraNo, page);
            if (searchFirstPara == null) {
                return false;
            }

            // The paragraph may continue on the neighbouring pages
            if (upPage != null) {
                ParaSearchResult lastParaResult = selectionSearch.createParaEndResult(paraNo, upPage);
                // A neighbour result is used only when both coordinates of its point are nonzero.
                // A point with x or y equal to 0 is treated as not found.
                if (lastParaResult != null && lastParaResult.point.x != 0 && lastParaResult.point.y != 0) {
                    searchLastPara = lastParaResult;
                }
            }

            if (downPage != null) {
                ParaSearchResult nextParaResult = selectionSearch.createParaStartResult(paraNo, downPage);
                if (nextParaResult != null && nextParaResult.point.x != 0 && nextParaResult.point.y != 0) {
                    searchFirstPara = nextParaResult;
                }
            }

            // Stored before collection because collectSelectedPages reads the pages and points
            // from the history.
            startHistory.point.set(searchLastPara.point);
            startHistory.page = searchLastPara.pageInfo;
            endHistory.point.set(searchFirstPara.point);
            endHistory.page = searchFirstPara.pageInfo;
            if (collectSelectedPages()) {
                StringBuilder textBuilder = new StringBuilder();
                List<WordsRectInfo> textInfoList = new ArrayList<>();
                // The tap is snapped to a text line before the word hit test.
                PointF downPoint = selectionSearch.adjustPointToLine(new PointF(x, y), page);
                int startSelectIndex = 0;
                int textLength = 0;
                // Flattens every page's text and word rects into one list. startSelectIndex
                // becomes the global index of the last word on the tapped line whose left edge is
                // at or before the tap. Example: the line holds words 12 to 20 and the tap lies
                // over word 15; words 12 to 15 qualify, so the index ends at 15. textLength counts
                // word rects, not characters.
                for (PageSearchResult searchResult : pageSearchResults) {
                    textBuilder.append(searchResult.text);
                    for (int index = 0; index < searchResult.wordsRects.size(); index++) {
                        WordsRectInfo rectInfo = searchResult.wordsRects.get(index);
                        textInfoList.add(rectInfo);
                        if (page == searchResult.pageInfo) {
                            if (rectInfo.rect.top <= downPoint.y && downPoint.y <= rectInfo.rect.bottom) {
                                if (rectInfo.rect.left <= downPoint.x) {
                                    startSelectIndex = textLength;
                                }
                            }
                        }
                        textLength++;
                    }

                }
                SelectionContent selectionContent = new SelectionContent();
                // The length field carries the tapped word's index, not a length.
                selectionContent.length = startSelectIndex;
                selectionContent.text = textBuilder.toString();
                SelectionConfirm confirm = bookMarkLineManager.onSelectionConfirm(selectionContent);
                if (confirm != null) {
                    // The confirmation's endIndex is treated as a word count from startIndex.
                    // Example: startIndex 3 and endIndex 5 select words 3 to 7, so endIndex here
                    // is 8.
                    int startIndex = confirm.startIndex;
                    int length = confirm.endIndex;
                    // A zero count, or a range past the word list, returns true. The points set
                    // above are kept and the masks are not refreshed.
                    if (length == 0) {
                        return true;
                    }
                    int endIndex = startIndex + length;
                    if (endIndex > textInfoList.size()) {
                        return true;
                    }
                    WordsRectInfo startInfo = textInfoList.get(startIndex);
                    WordsRectInfo endInfo = textInfoList.get(endIndex - 1);
                    // Finds which pages hold the first and last confirmed words by list
                    // containment. If several results contain a word, the last one wins.
                    for (PageSearchResult searchResult : pageSearchResults) {
                        if (searchResult.wordsRects.contains(startInfo)) {
                            searchLastPara.pageInfo = searchResult.pageInfo;
                        }
                        if (searchResult.wordsRects.contains(endInfo)) {
                            searchFirstPara.pageInfo = searchResult.pageInfo;
                        }
                    }
                    // Moves the ends to the centres of the first and last confirmed words, so the
                    // next search starts and stops inside those words.
                    searchLastPara.point.set(startInfo.rect.centerX(), startInfo.rect.centerY());
                    searchFirstPara.point.set(endInfo.rect.centerX(), endInfo.rect.centerY());
                }
                // Stored again because the confirmation may have moved the ends.
                // refreshSelectionMasks then reruns collection with them.
                startHistory.point.set(searchLastPara.point);
                startHistory.page = searchLastPara.pageInfo;
                endHistory.point.set(searchFirstPara.point);
                endHistory.page = searchFirstPara.pageInfo;
                refreshSelectionMasks();
            }
        } else {
            // Paragraph bounds around the tap on this page; either being null aborts with false.
            ParaSearchResult startParaResult = selectionSearch.findLastParaResultAt(x, y, page);
            ParaSearchResult endParaResult = selectionSearch.findParaResultAt(x, y, page);
            if (startParaResult == null || endParaResult == null) {
                return false;
            }
            // Calls selectionSearch directly rather than searchPage, so this preliminary result is
            // not added to pageSearchResults.
            PageSearchResult selectResult = selectionSearch.searchPageByPoints(startParaResult.point, endParaResult.point, page);
            if (selectResult != null) {
                PointF downPoint = selectionSearch.adjustPointToLine(new PointF(x, y), page);
                int startSelectIndex = 0;
                // Indexes within this page's words only. Unlike the paragraph branch, it stops at
                // the first word on the tapped line that starts right of the tap.
                for (int index = 0; index < selectResult.wordsRects.size(); index++) {
                    WordsRectInfo rectInfo = selectResult.wordsRects.get(index);
                    if (rectInfo.rect.top <= downPoint.y && downPoint.y <= rectInfo.rect.bottom) {
                        if (rectInfo.rect.left <= downPoint.x) {
                            startSelectIndex = index;
                        } else {
                            break;
                        }
                    }
                }
                SelectionContent selectionContent = new SelectionContent();
                selectionContent.text = selectResult.text;
                selectionContent.length = startSelectIndex;
                SelectionConfirm confirm = bookMarkLineManager.onSelectionConfirm(selectionContent);
                if (confirm != null) {
                    int startIndex = confirm.startIndex;
                    int length = confirm.endIndex;
                    if (length == 0) {
                        return true;
                    }
                    int endIndex = startIndex + length;
                    // Same rule as the paragraph branch: an out-of-range result returns true
                    // without moving the ends or refreshing masks.
                    if (endIndex > selectResult.wordsRects.size()) {
                        return true;
                    }
                    WordsRectInfo startInfo = selectResult.wordsRects.get(startIndex);
                    WordsRectInfo endInfo = selectResult.wordsRects.get(endIndex - 1);
                    startParaResult.point.set(startInfo.rect.centerX(), startInfo.rect.centerY());
                    endParaResult.point.set(endInfo.rect.centerX(), endInfo.rect.centerY());
                }
            }
            // When selectResult is null, the paragraph bounds are stored unchanged.
            startHistory.point.set(startParaResult.point);
            startHistory.page = startParaResult.pageInfo;
            endHistory.point.set(endParaResult.point);
            endHistory.page = endParaResult.pageInfo;
            refreshSelectionMasks();
            return true;
        }

        // Reached from paragraph mode whenever it did not return early, including after its masks
        // were refreshed.
        return false;
    }

    /**
     * True for EPUB books, and for text books that are also online. The answer comes from the end
     * page's book info and is only checked once startHistory.page is set. Callers use it to
     * restrict page lists to a single chapter.
     */
    protected boolean isOnlineOrEpubBook() {
        if (startHistory.page != null) {
            YWReadBookInfo endReadBookInfo = endHistory.page.getBookInfo();
            if (endReadBookInfo != null && endReadBookInfo.isEpubBook()) {
                return true;
            } else if (endReadBookInfo != null && endReadBookInfo.isTxtBook() && endReadBookInfo.isOnlineBook()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares against the chapter of the first mark info's page. It is false when there are no
     * mark infos or page is null.
     */
    protected boolean isOtherChapter(ReadPageInfo page) {
        if (page != null && !pageMarkInfos.isEmpty()
                && pageMarkInfos.get(0).page != null
                && pageMarkInfos.get(0).page.getChapterId() != page.getChapterId()) {
            return true;
        }
        return false;
    }

    /**
     * true brings each live mask to the front; false clears the selection it draws. Collected
     * views are skipped.
     */
    protected void updateMaskViews(boolean show) {
        for (WeakReference<SelectionMaskView> maskViewRef : maskViews) {
            SelectionMaskView maskView = maskViewRef.get();
            if (maskView != null) {
                if (show) {
                    maskView.moveToFront();
                } else {
                    maskView.clearSelection();
                }
            }
        }
    }

    /**
     * A view already registered is ignored (identity check). Collected references met during the
     * scan are removed, but the scan stops at the duplicate, so later dead entries stay.
     */
    @Override
    public void addMaskView(SelectionMaskView selectionMaskView) {
        Iterator<WeakReference<SelectionMaskView>> iterator = maskViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<SelectionMaskView> ref = iterator.next();
            if (ref.get() == selectionMaskView) {
                return;
            }
            // Drop references whose views have been collected
            if (ref.get() == null) {
                iterator.remove();
            }
        }
        maskViews.add(new WeakReference<>(selectionMaskView));
    }

    @Override
    public void setSelectionText(String selectionText) {
        // The same string is also passed to markLineController.setBookId.
        this.selectionText = selectionText;
        markLineController.setBookId(selectionText);
    }

    @Override
    public void onViewDetached() {

    }

    /**
     * Collects the pages between the start and end points and searches the selected words on each of them.
     */
    protected boolean collectSelectedPages() {
        // Returns false when the buffer is null or either end page is missing from the filtered
        // list. Otherwise it returns true. startHistory.page must be non-null.
        List<ReadPageInfo> srcPageBuff = selectionActor.getPageBuff();
        if (srcPageBuff == null) return false;
        long startPageChapterId = startHistory.page.getChapterId();
        selectedPages.clear();
        for (ReadPageInfo page : srcPageBuff) {
            if (isOnlineOrEpubBook()) {
                if (page.getChapterId() == startPageChapterId) {
                    selectedPages.add(page);
                }
            } else {
                selectedPages.add(page);
            }
        }
        // An empty filtered list returns true before any clearing, so the previous results remain.
        if (selectedPages.size() <= 0) {
            return true;
        }
        int startIndex = selectedPages.indexOf(startHistory.page);
        int endIndex = selectedPages.indexOf(endHistory.page);

        if (startIndex == -1 || endIndex == -1) {
            return false;
        }

        // Cleared only after both end pages are found, so a failed lookup leaves the previous
        // selection intact.
        clearSelection();

        // The end page comes before the start page in the buffer. The end page is searched from
        // the end point to its last line and flagged isStart. Pages in between are searched from
        // first to last line. The start page is searched from its first line to the start point
        // and flagged isEnd.
        if (startIndex > endIndex) {
            for (int index = endIndex; index <= startIndex; index++) {
                ReadPageInfo selectedPage = selectedPages.get(index);
                if (index == endIndex) {
                    PointF from = selectionSearch.getLastLineCenter(selectedPage);
                    PageSearchResult searchResult = searchPage(endHistory.point, from, selectedPage);
                    if (searchResult != null) {
                        lastPageResult = searchResult;
                        PageMarkInfo markInfo = new PageMarkInfo();
                        markInfo.wordsRects = searchResult.wordsRects;
                        markInfo.isStart = true;
                        markInfo.isEnd = false;
                        markInfo.page = selectedPage;
                        pageMarkInfos.add(markInfo);
                    }
                } else if (index == startIndex) {
                    PointF to = selectionSearch.getFirstLineCenter(selectedPage);
                    PageSearchResult searchResult = searchPage(to, startHistory.point, selectedPage);
                    if (searchResult != null) {
                        PageMarkInfo markInfo = new PageMarkInfo();
                        markInfo.wordsRects = searchResult.wordsRects;
                        markInfo.isStart = false;
                        markInfo.isEnd = true;
                        markInfo.page = selectedPage;
                        pageMarkInfos.add(markInfo);
                    }
                } else {
                    PointF from = selectionSearch.getFirstLineCenter(selectedPage);
                    PointF to = selectionSearch.getLastLineCenter(selectedPage);
                    PageSearchResult searchResult = searchPage(from, to, selectedPage);
                    if (searchResult != null) {
                        PageMarkInfo markInfo = new PageMarkInfo();
                        markInfo.wordsRects = searchResult.wordsRects;
                        markInfo.isStart = false;
                        markInfo.isEnd = false;
                        markInfo.page = selectedPage;
                        pageMarkInfos.add(markInfo);
                    }
                }
            }
        } else if (startIndex < endIndex) {
            // Forward order mirrors the reverse case. The start page runs from the start point to
            // its last line, middle pages are searched whole, and the end page runs from its first
            // line to the end point.
            for (int index = startIndex; index <= endIndex; index++) {
                if (index == startIndex) {
                    ReadPageInfo selectedPage = selectedPages.get(index);
                    PointF from = selectionSearch.getLastLineCenter(selectedPage);
                    PageSearchResult searchResult = searchPage(startHistory.point, from, selectedPage);
                    if (searchResult != null) {
                        PageMarkInfo markInfo = new PageMarkInfo();
                        markInfo.wordsRects = searchResult.wordsRects;
                        markInfo.isStart = true;
                        markInfo.isEnd = false;
                        markInfo.page = selectedPage;
                        pageMarkInfos.add(markInfo);
                    }
                } else if (index == endIndex) {
                    ReadPageInfo selectedPage = selectedPages.get(index);
                    PointF to = selectionSearch.getFirstLineCenter(selectedPage);
                    PageSearchResult searchResult = searchPage(to, endHistory.point, selectedPage);
                    if (searchResult != null) {
                        lastPageResult = searchResult;
                        PageMarkInfo markInfo = new PageMarkInfo();
                        markInfo.wordsRects = searchResult.wordsRects;
                        markInfo.isStart = false;
                        markInfo.isEnd = true;
                        markInfo.page = selectedPage;
                        pageMarkInfos.add(markInfo);
                    }
                } else {
                    ReadPageInfo selectedPage2 = selectedPages.get(index);
                    PointF from = selectionSearch.getFirstLineCenter(selectedPage2);
                    PointF to = selectionSearch.getLastLineCenter(selectedPage2);
                    PageSearchResult searchResult = searchPage(from, to, selectedPage2);
                    if (searchResult != null) {
                        PageMarkInfo markInfo = new PageMarkInfo();
                        markInfo.wordsRects = searchResult.wordsRects;
                        markInfo.isStart = false;
                        markInfo.isEnd = false;
                        markInfo.page = selectedPage2;
                        pageMarkInfos.add(markInfo);
                    }
                }
            }
        } else {
            // Both ends are on one page. They are snapped to lines, then swapped if needed so the
            // search runs forward.
            PointF from = startHistory.point;
            PointF to = endHistory.point;
            from = selectionSearch.adjustPointToLine(from, selectedPages.get(startIndex));
            to = selectionSearch.adjustPointToLine(to, selectedPages.get(startIndex));
            Logger.debug("BaseSelectionController", " 0 START = " + from + " END = " + to);
            float dx = to.x - from.x;
            float dy = to.y - from.y;
            // On the same line the points are ordered by x, otherwise by y
            if (Math.abs(dy) < LayoutSetting.getLineHeight(drawStateManager.getTextPaint()) ? dx < 0 : dy < 0) {
                PointF p = to;
                to = from;
                from = p;
            }
            Logger.debug("BaseSelectionController", " 4 START = " + from + " END = " + to);
            PageSearchResult searchResult = searchPage(from, to, selectedPages.get(startIndex));
            if (searchResult != null) {
                lastPageResult = searchResult;
                PageMarkInfo markInfo = new PageMarkInfo();
                markInfo.wordsRects = searchResult.wordsRects;
                markInfo.isStart = true;
                markInfo.isEnd = true;
                // endHistory.page here is the same page as selectedPages.get(startIndex), since
                // both indices match.
                markInfo.page = endHistory.page;
                pageMarkInfos.add(markInfo);
            }
        }
        return true;
    }

    /**
     * bookMarkList must be non-empty, and each bookmark needs at least one line rect. The
     * signature comes from the first bookmark. The start point is the top-most, then left-most,
     * start across all bookmarks; the end point is the bottom-most, then right-most, end. Returns
     * the manager's answer, or false with no manager, though markPopShowing is set either way.
     */
    public boolean showMarkPopup(List<BaseBookMark> bookMarkList, List<ReadPageInfo> pageInfos, ReadPageInfo currentPage, int mode) {
        markPopShowing = true;
        Logger.debug("BaseSelectionController", "showMarkPop");
        if (bookMarkLineManager != null) {
            ParaEndSignature signature = signatureOperator.getSignature(
                    bookMarkList.get(0).author,
                    bookMarkList.get(0).createTime,
                    bookMarkList.get(0).getType());
            SelectionPoint pos = new SelectionPoint();
            // Sentinels that any real point replaces: the start takes smaller y, the end larger y.
            // They remain if no bookmark has a start rect.
            pos.startPoint = new Point(9999, 9999);
            pos.endPoint = new Point(-9999, -9999);
            for (int index = 0; index < bookMarkList.size(); index++) {
                BaseBookMark bookMark = bookMarkList.get(index);
                List<BaseMarkLineRect> lineRectList = bookMark.getLineRects();
                BaseMarkLineRect startLineRect = lineRectList.get(0);

                WordsRectInfo startRectInfo = startLineRect.getStartRect();
                if (startRectInfo != null) {
                    Point startPoint = computeMarkPoint(startLineRect, startRectInfo.rect);
                    if (startPoint.y < pos.startPoint.y) {
                        pos.startPoint = startPoint;
                    } else if (startPoint.y == pos.startPoint.y && startPoint.x < pos.startPoint.x) {
                        pos.startPoint = startPoint;
                    }

                    // A bookmark's end is only considered when it also has a start rect.
                    BaseMarkLineRect endLineRect = lineRectList.get(lineRectList.size() - 1);
                    WordsRectInfo endRectInfo = endLineRect.getEndRect();
                    if (endRectInfo != null) {
                        Point endPoint = computeMarkPoint(endLineRect, endRectInfo.rect);
                        if (pos.endPoint.y < endPoint.y) {
                            pos.endPoint = endPoint;
                        } else if (pos.endPoint.y == endPoint.y && pos.endPoint.x < endPoint.x) {
                            pos.endPoint = endPoint;
                        }
                    }
                }
            }
            // Unlike the start and end points, the anchor gets no page offsetY added; its
            // coordinates are truncated to int.
            pos.anchorPoint = new Point((int) endHistory.point.x, (int) endHistory.point.y);
            // Dismissing the popup also dismisses the selection.
            return bookMarkLineManager.onShowMarkPop(mode, pos, bookMarkList, signature, new ISelectionController.IMarkLineContext() {
                @Override
                public void onDismiss() {
                    dismissSelection();
                }
            });
        }
        return false;
    }


    /**
     * x is the rect's centre. y is the smaller of the top plus the extra spacing of the first page
     * line at or below the rect top, and the rect's centre; both are shifted by offsetY. Example:
     * top 200, bottom 240, offsetY 1000. A spacing of 8 gives min(1208, 1220) = 1208; a spacing of
     * 30 gives 1220. A missing page means offsetY 0 and no spacing.
     */
    private Point computeMarkPoint(BaseMarkLineRect lineRect, Rect markRect) {
        ReadPageInfo page = lineRect.getPageInfo();
        int offsetY;
        if (page != null) {
            offsetY = page.getOffsetY();
        } else {
            offsetY = 0;
        }
        int midX = markRect.centerX();
        float markLineOffset = 0;
        if (page != null) {
            for (ReadLineInfo lineInfo : (List<ReadLineInfo>) page.getLines()) {
                if (markRect.top <= lineInfo.getYPos()) {
                    if (lineInfo.getPosItem() != null) {
                        markLineOffset = lineInfo.getPosItem().getExtraSpacing();
                    }
                    break;
                }
            }
        }

        int markY = Math.min(markRect.top + (int) markLineOffset + offsetY, markRect.centerY() + offsetY);

        return new Point(midX, markY);
    }

    /**
     * Builds one bookmark from the current results and shows it. It dismisses instead when there
     * are no results, or when the end page's result is missing, empty or has no words. Each other
     * result must have non-empty wordsRects too.
     */
    public void createMarkFromSelection() {
        BaseBookMark bookMark = new BaseBookMark();
        StringBuilder selectionBuilder = new StringBuilder();

        List<PageSearchResult> resultsCopy = new ArrayList<>(pageSearchResults);
        final int resultSize = resultsCopy.size();
        if (resultsCopy.size() <= 0) {
            dismissSelection();
            return;
        }
        PageSearchResult searchResult = findPageSearchResult(endHistory.page);
        if (searchResult == null || TextUtils.isEmpty(searchResult.text) || searchResult.wordsRects.size() == 0) {
            dismissSelection();
            return;
        }

        // Sorting by startPos puts the text and line rects in document order whatever the drag
        // direction.
        Collections.sort(resultsCopy, new Comparator<PageSearchResult>() {
            @Override
            public int compare(PageSearchResult o1, PageSearchResult o2) {
                return o1.startPos.compareTo(o2.startPos);
            }
        });
        for (int index = 0; index < resultsCopy.size(); index++) {
            PageSearchResult foundSelection = resultsCopy.get(index);
            // One line rect per page result, with its first and last word as the start and end
            // rects. The end page's rect becomes the current one.
            BaseMarkLineRect markLineRect = new BaseMarkLineRect(bookMark);
            selectionBuilder.append(foundSelection.text);
            markLineRect.getRects().addAll(foundSelection.wordsRects);
            markLineRect.setStartRect(foundSelection.wordsRects.get(0));
            markLineRect.setEndRect(foundSelection.wordsRects.get(foundSelection.wordsRects.size() - 1));
            markLineRect.setPageInfo(foundSelection.pageInfo);
            bookMark.addLineRect(markLineRect);
            if (endHistory.page == foundSelection.pageInfo) {
                bookMark.setCurrentLineRect(markLineRect);
            }
        }

        PageSearchResult firstResult = resultsCopy.get(0);
        // author takes the book id and createTime the chapter id of the first page. The type comes
        // from the last sorted result's paraIndex.
        bookMark.author = firstResult.pageInfo.getBookInfo().getBookId();
        bookMark.selectedContent = selectionBuilder.toString();
        bookMark.startPos.copyFrom(firstResult.startPos);
        bookMark.endPos.copyFrom(resultsCopy.get(resultsCopy.size() - 1).endPos);
        bookMark.title = chapterManager.getChapterName(firstResult.pageInfo.getChapterId());
        bookMark.createTime = firstResult.pageInfo.getChapterId();
        bookMark.selected = true;
        bookMark.setType(resultsCopy.get(resultSize - 1).paraIndex);
        bookMark.setDirty(allowNote);
        showMarkPopup(Collections.singletonList(bookMark), selectedPages, endHistory.page, 0);
    }


    /**
     * Masks are brought forward only when collection succeeds; the log lists each page's found
     * text.
     */
    protected void refreshSelectionMasks() {
        if (!collectSelectedPages()) {
            return;
        }
        updateMaskViews(true);
        for (PageSearchResult selection : pageSearchResults) {
            Logger.debug("SelectionController", "find selection:" + selection.text);
        }
    }

    @Override
    public MagnifierView getMagnifierView() {
        return SelectionMagnifierHelper.getMagnifierView(this);
    }

}
