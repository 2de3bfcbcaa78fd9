/*
 * Handles text selection and bookmark mark lines on reader pages by reacting to gesture callbacks.
 * A long press on a special line of a page of kind 3 or 4 turns on edit mode and sets both
 * selection endpoints to the touch point. Later onScroll2 calls move endHistory and redraw the
 * selection masks. A drag near an edge makes the actor scroll line by line in scroll mode. In page
 * mode it posts a delayed MSG_TURN_PAGE instead; handleMessage turns that into a page-turn record
 * and arms pendingRunner, which replays the last drag on the new page when the view detaches or
 * the selection refreshes. Touch up, fling, tap and dismissSelection end the drag or clear all
 * selection state.
 */
package com.ixlefen.reader.framework.selection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.Nullable;

import com.ixlefen.component.task.ReaderTaskHandler;
import com.ixlefen.component.task.ordinal.ReaderIOTask;
import com.ixlefen.reader.engine.layout.LayoutSetting;
import com.ixlefen.reader.engine.log.ReadLog;
import com.ixlefen.reader.framework.callback.IBookMarkLineManager;
import com.ixlefen.reader.framework.callback.ISelectionActor;
import com.ixlefen.reader.framework.callback.ISelectionListener;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.controller.event.impl.TouchInterceptorUtils;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.entity.BaseBookMark;
import com.ixlefen.reader.framework.entity.BaseMarkLineRect;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.manager.IChapterManager;
import com.ixlefen.reader.framework.mark.SelectionSearch;
import com.ixlefen.reader.framework.mark.WordsRectInfo;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.style.ReaderStyle;
import com.ixlefen.reader.framework.utils.DPUtil;
import com.ixlefen.reader.framework.utils.RectUtils;
import com.ixlefen.reader.framework.utils.TouchUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.MagnifierView;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ScrollFlipView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Implements Handler.Callback so that the delayed MSG_TURN_PAGE messages posted on turnHandler
 * come back to handleMessage on the main looper.
 */
public class SelectionController extends BaseSelectionController implements Handler.Callback {
    private static final String TAG = "SelectionController";
    /**
     * The only message handleMessage accepts; a positive arg1 means the next page, any other value
     * the previous page, and obj carries the page that was touched when the message was posted.
     */
    private static final int MSG_TURN_PAGE = 10;
    /**
     * True while a drag is moving the selection end. startEditMode and tryDragHandle set it; touch
     * up and dismissSelection clear it. Every onScroll2 call ignores the move while it is false.
     */
    public boolean selectByMoveMode;
    /**
     * Set only by startEditMode and cleared only by dismissSelection; read through isInEditMode,
     * which logs on each call.
     */
    private boolean editMode;
    private final MagnifierView magnifier;

    /**
     * Set by updateTouchMoved during a drag. It is true when the finger left the start page or
     * went past the touch slop. While it is false, touch up selects at the lift point.
     */
    private boolean touchMoved;
    /**
     * Set to 1 after a next-page turn and to 2 after a previous-page turn; in this class it is
     * only written to the log.
     */
    private int turnDirection;
    /**
     * Starts at -1 so the first page-mode edge drag passes the delay check in handleEdgeScroll. It
     * is reset on every turn and on dismissal, so the next turn waits a full getTurnPageDelay.
     */
    private long lastTurnTime;
    /**
     * Net number of pages turned during this selection: +1 per next turn, -1 per previous turn,
     * back to 0 on dismissal. For example, after two next turns it is 2, and canTurnToNextPage
     * asks canSelectOnPage about page count 3.
     */
    private int turnPageCount;
    /**
     * Buffer pages that hold the first and the last selected line of the touched chapter, as found
     * by updateSelectedPages. handleEdgeScroll compares the touched page with them before it
     * schedules a turn.
     */
    private ReadPageInfo firstSelectedPage;
    private ReadPageInfo lastSelectedPage;

    /**
     * True from a page-mode turn until onViewDetached; while it is set, updateMaskViews keeps the
     * magnifier hidden.
     */
    private boolean turnPagePending;
    /**
     * Bound to the main looper with this class as callback, so posting and removing MSG_TURN_PAGE
     * works from whatever thread the gestures arrive on.
     */
    private final Handler turnHandler;
    /**
     * Holds the latest drag. runDelayedScroll replays it after a page turn, and the magnifier and
     * the scroll-mode turn listener take their position from it.
     */
    private final LastScrollEvent lastScrollEvent;
    /**
     * Armed by the page-mode turn methods. onViewDetached and refreshSelection run it
     * synchronously, and runDelayedScroll sets it back to null.
     */
    private Runnable pendingRunner;
    /**
     * Scroll-mode flag that blocks handleEdgeTouch from starting another line scroll. onScroll2
     * sets it when a gesture begins near an edge and clears it once the finger leaves both edges.
     */
    private boolean turnPageScrolling;

    /**
     * Snapshot of the arguments of the latest onScroll2. Its point is already rebuilt for the page
     * under the finger, so both raw and page-local coordinates refer to scrollPage.
     */
    public static class LastScrollEvent {
        /**
         * 手势滑动的起点
         */
        MotionPointF startPoint;
        /**
         * 手势滑动的终点
         */
        MotionPointF point;
        /**
         * 水平方向滑动距离
         */
        float scrollX;
        /**
         * 垂直方向滑动距离
         */
        float scrollY;
        /**
         * 当前手势点所在的页面
         */
        ReadPageInfo scrollPage;
    }

    /**
     * Result of the two findLineBundle searches; both fields stay null when no special line is
     * found.
     */
    private static class LinePageBundle {
        // 锁定出的行
        ReadLineInfo line;
        // 当前行所在页
        ReadPageInfo page;
    }

    public SelectionController(Context context) {
        super(context);
        // One magnifier for the controller's lifetime; getMagnifierView hands out this instance.
        magnifier = new MagnifierView(context);

        touchMoved = false;
        turnDirection = 0;
        lastTurnTime = -1;
        turnPageCount = 0;
        firstSelectedPage = null;
        lastSelectedPage = null;

        turnPagePending = false;
        turnHandler = new Handler(Looper.getMainLooper(), this);
        lastScrollEvent = new LastScrollEvent();
        turnPageScrolling = false;
    }

    /**
     * Only true in scroll mode, and only when the raw y lies above the top padding plus a margin.
     * The margin is the first fully visible line's start offset minus its line index. The actor
     * must report a first fully visible line, since its position item is read without a null
     * check.
     */
    private boolean isNearTopEdge(MotionPointF point) {
        ReadLineInfo readLineInfo = selectionActor.getFirstCompletelyVisibleLine();
        LinePosItem linePosItem = readLineInfo.getPosItem();
        int margin = linePosItem.getStartOffset() - linePosItem.getLineIndex();
        return selectionActor.getPageTopPadding() + margin > point.getRawPointF().y && selectionActor.isScrollMode();
    }

    /**
     * Uses the same margin as isNearTopEdge, also taken from the first fully visible line.
     * Example: container 2000, bottom padding 100, margin 30 gives true for raw y above 1870, in
     * scroll mode only.
     */
    private boolean isNearBottomEdge(MotionPointF point) {
        int containHeight = selectionActor.getContainerHeight();
        ReadLineInfo readLineInfo = selectionActor.getFirstCompletelyVisibleLine();
        LinePosItem linePosItem = readLineInfo.getPosItem();
        int margin = linePosItem.getStartOffset() - linePosItem.getLineIndex();
        return containHeight - selectionActor.getPageBottomPadding() - margin < point.getRawPointF().y
                && selectionActor.isScrollMode();
    }

    /**
     * 从当前页起，往后遍历，找到第一段的行，作为翻页判断的基准
     *
     * @param startLine 当前段的完全可视的第一行
     */
    private LinePageBundle findLineBundleForward(ReadLineInfo startLine) {
        // Walks the visible pages in order. From startLine on, it returns the first special line,
        // which may be startLine itself. An empty bundle comes back when startLine is null, is not
        // on a visible page, or has no special line after it.
        LinePageBundle bundle = new LinePageBundle();
        if (startLine == null) {
            return bundle;
        }
        boolean meet = false;
        for (ReadPageInfo page : selectionActor.getVisiblePages()) {
            for (ReadLineInfo line : (List<ReadLineInfo>) page.getLines()) {
                // Lines are matched by identity, so startLine has to be the very object stored in
                // the page.
                if (line == startLine) {
                    meet = true;
                    if (line.isSpecialLine()) {
                        bundle.line = line;
                        bundle.page = page;
                        return bundle;
                    }
                }
                if (meet && line.isSpecialLine()) {
                    bundle.line = line;
                    bundle.page = page;
                    return bundle;
                }
            }
        }
        return bundle;
    }

    /**
     * 从当前页起，往前遍历，找到第一段的行，作为翻页判断的基准
     */
    private LinePageBundle findLineBundleBackward(ReadLineInfo startLine) {
        // Mirror of findLineBundleForward: walks pages and lines from last to first and returns
        // the first special line at or before startLine.
        LinePageBundle bundle = new LinePageBundle();
        if (startLine == null) {
            return bundle;
        }
        List<? extends ReadPageInfo> pages = selectionActor.getVisiblePages();
        boolean meet = false;
        for (int i = pages.size() - 1; i >= 0; i--) {
            ReadPageInfo page = pages.get(i);
            ArrayList<ReadLineInfo> lines = page.getLines();
            for (int j = lines.size() - 1; j >= 0; j--) {
                ReadLineInfo line = lines.get(j);
                if (line == startLine) {
                    meet = true;
                    if (startLine.isSpecialLine()) {
                        bundle.line = line;
                        bundle.page = page;
                        return bundle;
                    }
                }
                if (meet && line.isSpecialLine()) {
                    bundle.line = line;
                    bundle.page = page;
                    return bundle;
                }
            }
        }
        return bundle;
    }

    /**
     * 判断能不能加载下一页
     *
     * @param currentPage 当前页
     */
    private boolean canTurnToNextPage(ReadPageInfo currentPage) {
        // Takes the page after currentPage in the actor's buffer. If currentPage is not in the
        // buffer, indexOf gives -1 and the first buffered page is used. A next page in another
        // chapter shows the chapter boundary hint; a missing next page, or a page that
        // canSelectOnPage rejects, shows the selection limit hint. Either way the method returns
        // false.
        List<ReadPageInfo> buffer = selectionActor.getPageBuff();
        ReadPageInfo nextPage = null;
        if (buffer != null) {
            int nextIndex = buffer.indexOf(currentPage) + 1;
            if (buffer.size() > nextIndex) {
                nextPage = buffer.get(nextIndex);
            }
        }
        if (nextPage != null) {
            if (currentPage.getChapterId() != nextPage.getChapterId()) {
                selectionContext.showChapterBoundary(-1);
                return false;
            }
        }

        Logger.debug(TAG, "check can turn page next pageCount =" + turnPageCount);
        // The count passed on is the one after this turn, e.g. turnPageCount 0 checks 1 and
        // turnPageCount -2 checks 1.
        if (nextPage != null && selectionContext.canSelectOnPage(Math.abs(turnPageCount + 1), nextPage)) {
            return true;
        }
        selectionContext.showSelectionLimit(-1);
        return false;
    }

    /**
     * 判断能不能加载上一页
     *
     * @param currentPage 当前页
     */
    private boolean canTurnToPrePage(ReadPageInfo currentPage) {
        // Mirror of canTurnToNextPage for the page before currentPage. A currentPage missing from
        // the buffer gives index -2, so there is no previous page and the limit hint is shown.
        // Hints here use +1, where the next-page hints use -1.
        List<ReadPageInfo> buffer = selectionActor.getPageBuff();
        ReadPageInfo prePage = null;
        int preIndex;
        if (buffer != null) {
            preIndex = buffer.indexOf(currentPage) - 1;
            if (preIndex >= 0) {
                prePage = buffer.get(preIndex);
            }
        }
        if (prePage != null) {
            if (currentPage.getChapterId() != prePage.getChapterId()) {
                selectionContext.showChapterBoundary(1);
                return false;
            }
        }

        Logger.debug(TAG, "check can turn page pre pageCount =" + turnPageCount);
        if (prePage != null && selectionContext.canSelectOnPage(Math.abs(turnPageCount - 1), prePage)) {
            return true;
        }
        selectionContext.showSelectionLimit(1);
        return false;
    }

    /**
     * Wraps runDelayedScroll so it can be stored in pendingRunner and run later.
     */
    private Runnable createDelayRunner() {
        return () -> runDelayedScroll();
    }

    /**
     * Moves point in place so the selection end does not fall outside the first or last fully
     * visible line. The top limit is the first line's y or, without one, the top padding; the
     * bottom limit is the last line's y or the bottom padding. Example, if 2 dp is 6 px: first
     * line y 120 and point y 100 on another line gives point y 126. The point only snaps when the
     * matching line lies on resultPage.
     */
    private void resetPointToLine(PointF point, ReadPageInfo resultPage) {
        ReadLineInfo lineInfo = TouchInterceptorUtils.locateLineInfo(point.x, point.y, resultPage);
        ReadLineInfo firstLine = selectionActor.getFirstCompletelyVisibleLine();
        ReadLineInfo lastLine = selectionActor.getLastCompletelyVisibleLine();
        Float topValue = firstLine != null ? firstLine.getYPos() : selectionActor.getPageTopPadding();
        Float bottomValue = lastLine != null ? lastLine.getYPos() : selectionActor.getPageBottomPadding();
        if (point.y < topValue + DPUtil.dp2px(2) && lineInfo != firstLine
                && resultPage.getLines().contains(firstLine)) {
            point.set(point.x, firstLine.getYPos() + DPUtil.dp2px(2));
            if (lineInfo != null) {
                Logger.info(TAG, "resetPointFirst fix firstLine from:" + lineInfo.getText() + " to:" + firstLine.getText());
            }
        } else if (point.y > bottomValue && lineInfo != lastLine
                && resultPage.getLines().contains(lastLine)) {
            point.set(point.x, lastLine.getYPos());
            if (lineInfo != null) {
                Logger.info(TAG, "resetPointLast fix lastLine from:" + lineInfo.getText() + " to:" + lastLine.getText());
            }
        }
    }

    /**
     * Returns a copy of point with y clamped. The lowest allowed y is the top padding plus one
     * line spacing. The highest is the container height minus the bottom padding minus (text
     * height − 5 dp). Example: top padding 80 and spacing 50 move y 20 to 130. Callers pass the
     * result to getPageAt so a touch at the very edge still maps to a page.
     */
    private PointF clampPointToPage(PointF point) {
        int contentHeight = selectionActor.getContainerHeight();
        PointF relativePoint = new PointF();
        relativePoint.set(point);
        int lineHeight = (int) LayoutSetting.getLineSpacing(drawStateManager.getTextPaint());
        int lineAscent = (int) LayoutSetting.getTextHeight(drawStateManager.getTextPaint()) - DPUtil.dp2px(5);
        relativePoint.y = Math.max(selectionActor.getPageTopPadding() + lineHeight, relativePoint.y);
        relativePoint.y = Math.min(contentHeight - selectionActor.getPageBottomPadding() - lineAscent, relativePoint.y);
        return relativePoint;
    }

    /**
     * A line is selected when it lies between the first and the last line of the current
     * selection's result on its page.
     */
    private boolean isLineSelected(ReadLineInfo line) {
        // Each search result is checked in turn. Its start and end lines count by identity even
        // when the result has no page; the index range is used only when the page contains all
        // three lines.
        for (SelectionSearch.PageSearchResult result : pageSearchResults) {
            if (result.startLine == line || result.endLine == line) {
                return true;
            }
            if (result.pageInfo != null) {
                List<ReadLineInfo> lines = (List<ReadLineInfo>) result.pageInfo.getLines();
                int index = lines.indexOf(line);
                int start = lines.indexOf(result.startLine);
                int end = lines.indexOf(result.endLine);
                if (index >= 0 && start >= 0 && end >= 0 && index >= start && index <= end) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets firstSelectedPage from a forward scan and lastSelectedPage from a backward scan. Both
     * scans look only at buffered pages of the given chapter. If no page in the chapter has a
     * selected line, both fields keep their old values. Each line costs one isLineSelected pass
     * over all search results.
     */
    private void updateSelectedPages(Long insertBuffId) {
        List<ReadPageInfo> buff = selectionActor.getPageBuff();
        for (int i = 0; i < buff.size(); i++) {
            ReadPageInfo page = buff.get(i);
            if (page.getChapterId() == insertBuffId) {
                boolean hasSelectLine = false;
                for (ReadLineInfo line : (List<ReadLineInfo>) page.getLines()) {
                    if (isLineSelected(line)) {
                        hasSelectLine = true;
                        break;
                    }
                }
                if (hasSelectLine) {
                    firstSelectedPage = page;
                    break;
                }
            }
        }

        // Scans lines from the end so the first hit belongs to the last page holding a selected
        // line; the return ends both loops.
        for (int i = buff.size() - 1; i >= 0; i--) {
            ReadPageInfo page = buff.get(i);
            if (page.getChapterId() == insertBuffId) {
                List<ReadLineInfo> lines = page.getLines();
                for (int j = lines.size() - 1; j >= 0; j--) {
                    if (isLineSelected(lines.get(j))) {
                        lastSelectedPage = page;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Sums the per-page line counts of the current search results; scroll-mode auto-scrolling
     * checks this total against the selection limit before each step.
     */
    private int countSelectedLines() {
        int total = 0;
        for (SelectionSearch.PageSearchResult result : pageSearchResults) {
            total += result.lineCount;
        }
        Logger.info(TAG, "selected line count:" + total);
        return total;
    }

    /**
     * Minimum time in ms between page-mode turn attempts, counted from lastTurnTime; scroll mode
     * uses the shorter value.
     */
    private long getTurnPageDelay() {
        if (selectionActor.isScrollMode()) {
            return 150;
        } else {
            return 1000;
        }
    }

    /**
     * Scroll-mode edge handling. Near the bottom it starts a line scroll forward (actor direction
     * 2); near the top it starts one backward (direction 1). Anywhere else it stops any running
     * line scroll. For an online or EPUB book whose touched page is in another chapter, only the
     * boundary hint is shown.
     */
    private void handleEdgeTouch(MotionPointF point, ReadPageInfo resultPage) {
        if (isNearBottomEdge(point)) {
            if (isOnlineOrEpubBook() && isOtherChapter(resultPage)) {
                selectionContext.showChapterBoundary(-1);
                return;
            }
            // While turnPageScrolling is set, no second scroll is started for the same edge
            // gesture.
            if (!turnPageScrolling) {
                scrollToNextLine(resultPage, new ScrollFlipView.ITurnPageListener() {
                    @Override
                    public void onTurnStop() {
                        selectionContext.showSelectionLimit(-1);
                    }

                    @Override
                    public void onTurnComplete() {
                        selectionContext.showChapterBoundary(-1);
                    }

                    @Override
                    public void onTurnProgress() {
                        // refresh
                        PointF relativePoint = clampPointToPage(lastScrollEvent.point.getRawPointF());
                        // As content scrolls under a still finger, the end point is rebuilt from
                        // the saved raw point. The page under the clamped point is found, the
                        // point is moved into that page's space by subtracting its y offset, and
                        // it is snapped to a visible line before the masks are redrawn.
                        endHistory.page = selectionActor.getPageAt(relativePoint);
                        endHistory.point.set(lastScrollEvent.point.getRawPointF());
                        endHistory.point.offset(0F, -endHistory.page.getOffsetY());
                        resetPointToLine(endHistory.point, endHistory.page);
                        refreshSelectionMasks();
                    }

                    @Override
                    public boolean canContinueTurn() {
                        // Lets the actor go on scrolling only while the number of selected lines
                        // stays within the context's limit.
                        return selectionContext.isWithinLimit(countSelectedLines());
                    }
                });
            }
        } else if (isNearTopEdge(point)) {
            if (isOnlineOrEpubBook() && isOtherChapter(resultPage)) {
                selectionContext.showChapterBoundary(1);
                return;
            }
            if (!turnPageScrolling) {
                scrollToPreLine(resultPage, new ScrollFlipView.ITurnPageListener() {
                    @Override
                    public void onTurnStop() {
                        selectionContext.showSelectionLimit(1);
                    }

                    @Override
                    public void onTurnComplete() {
                        selectionContext.showChapterBoundary(1);
                    }

                    @Override
                    public void onTurnProgress() {
                        // refresh
                        PointF relativePoint = clampPointToPage(lastScrollEvent.point.getRawPointF());
                        endHistory.page = selectionActor.getPageAt(relativePoint);
                        endHistory.point.set(lastScrollEvent.point.getRawPointF());
                        endHistory.point.offset(0F, -endHistory.page.getOffsetY());
                        resetPointToLine(endHistory.point, endHistory.page);
                        refreshSelectionMasks();
                    }

                    @Override
                    public boolean canContinueTurn() {
                        return selectionContext.isWithinLimit(countSelectedLines());
                    }
                });
            }
        } else {
            // A finger away from both edges stops any line scroll that is running.
            selectionActor.stopTurnPage();
        }
    }

    /**
     * Page-mode edge handling, allowed once per getTurnPageDelay. For container height 1800, a
     * next turn needs raw y above 1200 and a previous turn needs raw y below 600. The finger must
     * also lie past the last, or before the first, visible special line. The method returns true
     * only when a turn message is already queued, and onScroll2 then skips the selection update.
     */
    private boolean handleEdgeScroll(MotionPointF point, float dx, float dy, ReadPageInfo resultPage) {
        if (System.currentTimeMillis() - lastTurnTime >= getTurnPageDelay()) {
            int containHeight = selectionActor.getContainerHeight();
            // The two thirds never overlap, so only one direction can be chosen for a given point.
            boolean needNextPage = point.getRawPointF().y > containHeight * 2 / 3.0f && (dx <= 0 || dy <= 0);
            boolean needPrePage = point.getRawPointF().y < containHeight / 3.0f && (dx >= 0 || dy >= 0);
            if (needNextPage) {
                LinePageBundle linePageBundle = findLineBundleBackward(selectionActor.getLastCompletelyVisibleLine());
                // If the finger is not past the last special line, the drag has moved back into
                // the text, so any queued turn is cancelled.
                if (linePageBundle.page == null || linePageBundle.line == null || !isPointBelowLine(point, linePageBundle.line)) {
                    ReadLog.logError(TAG, "removeMessages next page 2");
                    turnHandler.removeMessages(MSG_TURN_PAGE);
                    return false;
                }
                // A touch on the page recorded as holding the last selected line shows the
                // boundary hint and schedules no next turn.
                if (resultPage == lastSelectedPage) {
                    selectionContext.showChapterBoundary(-1);
                    return false;
                }
                // With a turn already queued, nothing new is posted; the true result stops
                // onScroll2 while the 800 ms wait runs.
                if (turnHandler.hasMessages(MSG_TURN_PAGE)) {
                    return true;
                }
                // The message carries the touched page so handleMessage can check whether that
                // page has a neighbour in its chapter.
                if (canTurnToNextPage(resultPage)) {
                    selectionContext.showWaitingPageTurn(1);
                    Message turnNextPage = turnHandler.obtainMessage(MSG_TURN_PAGE);
                    turnNextPage.arg1 = 1;
                    turnNextPage.obj = resultPage;
                    ReadLog.logError(TAG, "send message next page");
                    turnHandler.sendMessageDelayed(turnNextPage, 800);
                }
                return false;
            } else if (needPrePage) {
                // Mirror of the next-page branch: the finger must be before the first visible
                // special line, and the first selected page blocks the turn.
                LinePageBundle linePageBundle = findLineBundleForward(selectionActor.getFirstCompletelyVisibleLine());
                if (linePageBundle.page == null || linePageBundle.line == null || !isPointAboveLine(point, linePageBundle.line)) {
                    ReadLog.logError(TAG, "removeMessages pre page 2");
                    turnHandler.removeMessages(MSG_TURN_PAGE);
                    return false;
                }
                if (resultPage == firstSelectedPage) {
                    selectionContext.showChapterBoundary(1);
                    return false;
                }
                if (turnHandler.hasMessages(MSG_TURN_PAGE)) {
                    return true;
                }
                if (canTurnToPrePage(resultPage)) {
                    selectionContext.showWaitingPageTurn(-1);
                    Message turnPrePage = turnHandler.obtainMessage(MSG_TURN_PAGE);
                    turnPrePage.arg1 = -1;
                    turnPrePage.obj = resultPage;
                    ReadLog.logError(TAG, "send message pre page");
                    turnHandler.sendMessageDelayed(turnPrePage, 800);
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Ends a drag or a tap on lift. Outside edit mode it only cancels a queued turn and returns
     * false.
     */
    private boolean handleTouchUp(MotionPointF point, ReadPageInfo touchUpPage) {
        ReadLog.logError(TAG, "removeMessages handle up cancel");
        turnHandler.removeMessages(MSG_TURN_PAGE);
        // An unmoved touch first selects at the lift point. A drag then ends and the selection
        // refreshes on the page under the clamped point. A lift outside the selected words, with
        // handle margin, dismisses the selection; a lift inside it refreshes the selection.
        if (isInEditMode()) {
            float x = point.getPointF().x;
            float y = point.getPointF().y;
            onTouchUpIfNotMoved(x, y, touchUpPage);
            if (selectByMoveMode) {
                selectByMoveMode = false;
                ReadPageInfo resultPage = selectionActor.getPageAt(clampPointToPage(point.getRawPointF()));
                refreshSelection(resultPage);
            } else {
                if (!isPointInSelectedWords(x, y, touchUpPage)) {
                    dismissSelection();
                } else {
                    refreshSelection(touchUpPage);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Replays the saved drag on the page shown after a page turn. The raw y is first clamped to a
     * baseline: the start offset of the page's last special line, or of its last line when no line
     * is special. This keeps the selection end from running past the text. Nothing happens when
     * there is no current page or it has no lines.
     */
    private void runDelayedScroll() {
        Logger.debug(TAG, "run delay runner start");
        ReadPageInfo currentPage = selectionActor.getCurrentPage();
        if (currentPage == null) {
            return;
        }
        ReadLineInfo lastLine = currentPage.getLastLine();
        if (lastLine == null) {
            return;
        }
        int baseline = lastLine.getPosItem().getStartOffset();
        List<ReadLineInfo> lines = currentPage.getLines();
        if (lines != null) {
            for (int i = lines.size() - 1; i >= 0; i--) {
                ReadLineInfo lineInfo = lines.get(i);
                if (lineInfo.isSpecialLine()) {
                    baseline = lineInfo.getPosItem().getStartOffset();
                    break;
                }
            }
        }
        // Example: baseline 1500 and saved raw y 1650 make the replayed drag end at y 1500.
        if (lastScrollEvent.point.getRawPointF().y > baseline) {
            lastScrollEvent.point.getRawPointF().y = baseline;
        }
        if (lastScrollEvent.point.getPointF().y > baseline + currentPage.getOffsetY()) {
            lastScrollEvent.point.getPointF().y = baseline - currentPage.getOffsetY();
        }
        // onScroll2 recomputes endHistory and the masks, and in page mode may check the edges
        // again with the saved deltas.
        onScroll2(lastScrollEvent.startPoint, lastScrollEvent.point,
                lastScrollEvent.scrollX, lastScrollEvent.scrollY, selectionActor.getCurrentPage());
        pendingRunner = null;
        Logger.debug(TAG, "run delay runner end");
        // Redraws the selection pop holder shortly after the replay so it shows the moved
        // selection.
        selectionActor.getSelPopHolder().postInvalidateDelayed(80);
    }

    /**
     * Checks the listener first, so a selection already at its line limit reports onTurnStop at
     * once instead of scrolling. 2 is the actor's forward direction.
     */
    private void scrollToNextLine(ReadPageInfo lastSelectPage, ScrollFlipView.ITurnPageListener listener) {
        Logger.info(TAG, "moveToNextLine startTurnPageScroll buffId:" + lastSelectPage.getChapterId());
        if (listener.canContinueTurn()) {
            selectionActor.startTurnPage(2, lastSelectPage.getChapterId(), listener);
        } else {
            listener.onTurnStop();
        }
    }

    /**
     * Same as scrollToNextLine with direction 1 for backward scrolling.
     */
    private void scrollToPreLine(ReadPageInfo lastSelectPage, ScrollFlipView.ITurnPageListener listener) {
        Logger.info(TAG, "moveToPreLine startTurnPageScroll buffId:" + lastSelectPage.getChapterId());
        if (listener.canContinueTurn()) {
            selectionActor.startTurnPage(1, lastSelectPage.getChapterId(), listener);
        } else {
            listener.onTurnStop();
        }
    }

    /**
     * 判断点是否在线之相对区域上方
     */
    private boolean isPointAboveLine(MotionPointF point, ReadLineInfo lineInfo) {
        // The line's left rect is stretched far to the left and up. It then holds any page-local
        // point above the rect's bottom and left of its right edge, which is how handleEdgeScroll
        // tests that the finger is before the line.
        Rect rect = new Rect(lineInfo.getPosItem().getLeftRect());
        rect.left = -10000;
        rect.top = -10000;
        return rect.contains((int) point.getPointF().x, (int) point.getPointF().y);
    }

    /**
     * 判断点是否在线之相对区域下方
     */
    private boolean isPointBelowLine(MotionPointF point, ReadLineInfo lineInfo) {
        int x = (int) point.getPointF().x;
        int y = (int) point.getPointF().y;
        // The line's right rect is stretched far to the right and down. It then holds any
        // page-local point at or below its top and at or right of its left edge, i.e. past the
        // line.
        Rect rect = new Rect(lineInfo.getPosItem().getRightRect());
        rect.right += 10000;
        rect.bottom += 10000;
        return rect.contains(x, y);
    }

    /**
     * Called from handleMessage for a forward turn. With no next page in the chapter, only the
     * boundary hint is shown and no counters change. Otherwise it records the turn. In page mode
     * it also hides the magnifier and arms pendingRunner, so the drag is replayed once the view
     * changes.
     */
    private void turnToNextPageInChapter(ReadPageInfo currentPage) {
        Logger.info(TAG, "nextPageInChapter" + (System.currentTimeMillis() - lastTurnTime) + " direction=" + turnDirection);
        if (!selectionActor.hasNextPageInChapter(currentPage)) {
            selectionContext.showChapterBoundary(-1);
            return;
        }
        turnDirection = 1;
        turnPageCount = turnPageCount + 1;
        lastTurnTime = System.currentTimeMillis();
        // Scroll mode stops after the counters; no replay is armed there.
        if (!selectionActor.isScrollMode()) {
            updateMaskViews(false);
            pendingRunner = createDelayRunner();
            turnPagePending = true;
        }
    }

    /**
     * Backward mirror of turnToNextPageInChapter: direction 2, count decremented, the boundary
     * hint uses +1.
     */
    private void turnToPrePageInChapter(ReadPageInfo currentPage) {
        Logger.info(TAG, "prevPageInChapter" + (System.currentTimeMillis() - lastTurnTime) + " direction=" + turnDirection);
        if (!selectionActor.hasPrevPageInChapter(currentPage)) {
            selectionContext.showChapterBoundary(1);
            return;
        }
        turnDirection = 2;
        lastTurnTime = System.currentTimeMillis();
        turnPageCount = turnPageCount - 1;
        if (!selectionActor.isScrollMode()) {
            updateMaskViews(false);
            pendingRunner = createDelayRunner();
            turnPagePending = true;
        }
    }

    /**
     * Draws only the bookmark mark lines of this page, with their cost measured in thread CPU
     * time; it does nothing when the page has no mark line rects.
     */
    @Override
    public void drawSelection(Canvas canvas, ReadPageInfo pageInfo) {
        Logger.info(TAG, "drawMarkLine start " + pageInfo);
        List<BaseMarkLineRect> markLineRects = markLineController.getMarkLineRects(pageInfo);
        if (markLineRects != null && markLineRects.size() > 0) {
            long start = SystemClock.currentThreadTimeMillis();
            selectionContext.drawMarkLines(canvas, markLineRects);
            Logger.info(TAG, "drawMarkLine end cost:" + (SystemClock.currentThreadTimeMillis() - start) + " " + pageInfo);
        }
    }

    /**
     * Detaching a page view ends a pending page turn. The armed replay runs synchronously here. If
     * a drag was still in progress, the magnifier then reappears at the last scroll point.
     */
    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (pendingRunner != null) {
            pendingRunner.run();
        }
        // turnPagePending is checked before it is cleared; updateMaskViews hides the magnifier
        // while the flag is set, so it is shown again here.
        if (turnPagePending && selectByMoveMode) {
            magnifier.show(lastScrollEvent.point.getRawPointF(), lastPageResult);
        }
        turnPagePending = false;
    }

    /**
     * Delegates to handleTouchUp; the return value tells the caller whether the selection consumed
     * the lift.
     */
    @Override
    public boolean onUp(MotionPointF point, ReadPageInfo lastPage) {
        Logger.info(TAG, "onLongPressUp(),isInEditMode:" + isInEditMode());
        return handleTouchUp(point, lastPage);
    }

    /**
     * Stops any scroll-mode line scrolling before the usual lift handling, using the last point of
     * the gesture.
     */
    @Override
    public boolean onFlingEnd(MotionPointF startPoint, MotionPointF lastPoint, ReadPageInfo pageInfo) {
        Logger.info(TAG, "onScrollUpWithoutFling(),isInEditMode:" + isInEditMode());
        selectionActor.stopTurnPage();
        return handleTouchUp(lastPoint, pageInfo);
    }

    /**
     * Resets all selection state: modes, popup, selection, masks, turn counter and queued turns.
     * lastTurnTime is set to now, so a new page-mode edge turn waits a full delay after dismissal.
     */
    @Override
    public void dismissSelection() {
        editMode = false;
        selectByMoveMode = false;
        markPopShowing = false;
        hideMarkPop();
        clearSelection();
        updateMaskViews(false);
        turnPageCount = 0;
        lastTurnTime = System.currentTimeMillis();
        ReadLog.logError(TAG, "removeMessages cancel edit");
        turnHandler.removeMessages(MSG_TURN_PAGE);

        IBookMarkLineManager paraEndMarkLineManager = bookMarkLineManager;
        if (paraEndMarkLineManager != null) {
            paraEndMarkLineManager.onCancelEditMode();
        }
        magnifier.hideWithAnimation();
    }

    /**
     * 单击处理
     */
    @Override
    public boolean onSingleTapUp(MotionPointF e, ReadPageInfo lastPage, Vector<ReadPageInfo> mPageBuff) {
        // Outside edit mode, a tap on bookmark marks opens the mark popup, and a tap elsewhere
        // closes a popup that is open. Only those two cases consume the tap. In edit mode any tap
        // dismisses the selection and is consumed.
        Logger.info(TAG, "handSingleTap(),isInEditMode():" + isInEditMode());
        float x = e.getPointF().x;
        float y = e.getPointF().y;
        if (!isInEditMode()) {
            //非文字选择区域
            List<BaseBookMark> markRectSet = markLineController.findMarksAt((int) x, (int) y, lastPage);
            if (markRectSet != null && markRectSet.size() > 0) {
                return showMarkPopup(markRectSet, mPageBuff, lastPage, 1);
            } else {
                if (isMarkPopShowing()) {
                    hideMarkPop();
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (isInEditMode()) {
                dismissSelection();
                return true;
            }
        }
        return false;
    }

    @Override
    public void initialize(IBookMarkLineManager markLineManager, ISelectionListener selectionListener,
                           IParaEndSignature.Operator paraEndMark, IChapterManager chapterManager,
                           ISelectionContext selectionContext, ISelectionActor selectionActor,
                           ReaderStyle readerStyle, DrawStateManager drawStateManager) {
        // Only passes the collaborators to the base class; the fields used here, such as
        // selectionActor and selectionContext, come from there.
        super.initialize(markLineManager, selectionListener, paraEndMark, chapterManager,
                selectionContext, selectionActor, readerStyle, drawStateManager);
    }

    /**
     * 判断TouchMove事件
     */
    public void updateTouchMoved(PointF point, ReadPageInfo targetPage) {
        // Moving onto another page counts as a move at any distance. On the start page, the touch
        // slop around the start point decides.
        if (targetPage != startHistory.page) {
            touchMoved = true;
            return;
        }
        touchMoved = TouchUtil.isBeyondTouchSlop(startHistory.point, point.x, point.y);
    }

    /**
     * 未移动时，在抬起点处选择
     */
    public void onTouchUpIfNotMoved(float ex, float ey, ReadPageInfo targetPage) {
        // Selects at the lift point only when the gesture stayed within the slop on its start
        // page.
        if (!touchMoved) {
            selectAtPoint(ex, ey, targetPage);
        }
    }

    /**
     * The armed replay is run first, so endHistory holds the post-turn position before the base
     * class refreshes. The magnifier is hidden on every refresh.
     */
    @Override
    protected void refreshSelection(ReadPageInfo pageInfo) {
        if (pendingRunner != null) {
            Logger.debug(TAG, "checkNeedShowPopWhenTouchUp runner is not null ");
            turnHandler.removeCallbacks(pendingRunner);
            pendingRunner.run();
        }
        magnifier.hideWithAnimation();
        super.refreshSelection(pageInfo);
    }

    /**
     * Matches by page identity and returns null when the page has no mark info in the current
     * selection.
     */
    @Nullable
    @Override
    public ISelectionController.PageMarkInfo findPageMarkInfo(ReadPageInfo pageInfo) {
        for (ISelectionController.PageMarkInfo f : pageMarkInfos) {
            if (f.page == pageInfo) {
                return f;
            }
        }
        return null;
    }

    /**
     * Tearing down goes through dismissSelection, so queued turn messages are removed and the mark
     * manager leaves edit mode.
     */
    @Override
    public void destroy() {
        dismissSelection();
    }

    /**
     * Clears the flag before notifying the mark manager, so isMarkPopShowing is false during
     * onHideMarkPop.
     */
    public void hideMarkPop() {
        markPopShowing = false;
        Logger.info(TAG, "hideMarkPop");
        IBookMarkLineManager paraEndMarkLineManager = bookMarkLineManager;
        if (paraEndMarkLineManager != null) {
            paraEndMarkLineManager.onHideMarkPop();
        }
    }

    public boolean isMarkPopShowing() {
        return markPopShowing;
    }

    /**
     * Hit test against the selected word rects of lastPage, each grown by handleSize on every
     * side. Example: a rect from 100 to 200 with handleSize 20 accepts x from 80 up to but not
     * including 220. Rects that would be empty are skipped. Any exception is printed and treated
     * as a miss.
     */
    public boolean isPointInSelectedWords(float ex, float ey, ReadPageInfo lastPage) {
        try {
            SelectionSearch.PageSearchResult result = findPageSearchResult(lastPage);
            if (result != null && result.wordsRects != null) {
                for (WordsRectInfo rectInfo : result.wordsRects) {
                    Rect wordsRect = rectInfo.rect;
                    int offset = -handleSize;
                    int leftScaleRet = wordsRect.left + offset;
                    int topScaleRet = wordsRect.top + offset;
                    int rightScaleRet = wordsRect.right - offset;
                    int bottomScaleRet = wordsRect.bottom - offset;
                    if (leftScaleRet < rightScaleRet && topScaleRet < bottomScaleRet
                            && ex >= leftScaleRet && ex < rightScaleRet && ey >= topScaleRet && ey < bottomScaleRet) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A fling cancels line scrolling and queued turns. In edit mode it refreshes the selection on
     * the page under the clamped end point and consumes the fling; otherwise it only closes an
     * open popup and returns false.
     */
    @Override
    public boolean onFling(MotionPointF e1, MotionPointF e2, float vX, float vY, ReadPageInfo lastPage) {
        Logger.info(TAG, "onFling");
        selectionActor.stopTurnPage();
        turnHandler.removeMessages(MSG_TURN_PAGE);
        if (isInEditMode()) {
            ReadPageInfo resultPage = selectionActor.getPageAt(clampPointToPage(e2.getRawPointF()));
            refreshSelection(resultPage);
            return true;
        }
        if (isMarkPopShowing()) {
            hideMarkPop();
        }
        return false;
    }

    /**
     * Returns false for other message codes so the Handler handles them itself.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_TURN_PAGE) {
            return false;
        }
        if (msg.arg1 > 0) {
            ReadLog.logError(TAG, "start turn next page by msg");
            turnToNextPageInChapter((ReadPageInfo) msg.obj);
        } else {
            ReadLog.logError(TAG, "start turn pre page by msg");
            turnToPrePageInChapter((ReadPageInfo) msg.obj);
        }
        return true;
    }

    /**
     * 处理按压事件
     */
    @Override
    public boolean onDown(MotionPointF e, ReadPageInfo lastPage) {
        // A queued turn is cancelled on every down, even when mark lines are unsupported and the
        // event is refused.
        ReadLog.logError(TAG, "removeMessages on down");
        turnHandler.removeMessages(MSG_TURN_PAGE);
        IBookMarkLineManager paraEndMarkLineManager = bookMarkLineManager;
        if (paraEndMarkLineManager != null && !paraEndMarkLineManager.isSupportMarkLine()) {
            return false;
        }

        Logger.info(TAG, "onDown");

        float x = e.getPointF().x;
        float y = e.getPointF().y;

        // In edit mode every down is consumed, so the rest of the gesture stays with the
        // selection. A down on the selected words dismisses the selection unless it lands on a
        // handle. A down away from them changes nothing yet. Outside edit mode, a down is consumed
        // only while the popup is open.
        if (isInEditMode()) {
            if (isPointInSelectedWords(x, y, lastPage)) {
                if (!tryDragHandle(x, y, lastPage)) {
                    dismissSelection();
                } else if (isMarkPopShowing()) {
                    hideMarkPop();
                }
            }
            return true;
        } else {
            return isMarkPopShowing();
        }
    }

    /**
     * Logs on every call; many gesture paths call it more than once per event.
     */
    @Override
    public boolean isInEditMode() {
        Logger.info(TAG, "isInEditMode:" + editMode);
        return editMode;
    }

    /**
     * Long press only starts a selection on pages of kind 3 or 4. During an existing selection it
     * dismisses and returns false. The press point is stored as the last scroll point, which gives
     * the magnifier a position before any drag.
     */
    @Override
    public boolean onLongPress(MotionPointF e, ReadPageInfo lastPage) {
        if (lastPage == null) {
            return false;
        }
        IBookMarkLineManager paraEndMarkLineManager = bookMarkLineManager;
        if (paraEndMarkLineManager != null && !paraEndMarkLineManager.isSupportMarkLine()) {
            return false;
        }
        if (isMarkPopShowing()) {
            hideMarkPop();
        }
        if (!isInEditMode()) {
            if (lastPage.getPageInfoExKind() != 3 && lastPage.getPageInfoExKind() != 4) {
                return false;
            } else {
                float ex = e.getPointF().x;
                float ey = e.getPointF().y;
                lastScrollEvent.point = e;
                return startEditMode(ex, ey, lastPage);
            }
        } else {
            dismissSelection();
            return false;
        }
    }

    /**
     * After the base class updates the masks, the magnifier is shown at the last scroll point. It
     * needs a pop refresh request, no pending page turn, and both a point and a last page result;
     * otherwise it is hidden.
     */
    @Override
    protected void updateMaskViews(boolean needRefreshPop) {
        super.updateMaskViews(needRefreshPop);
        if (!needRefreshPop || turnPagePending
                || lastScrollEvent.point == null || lastPageResult == null) {
            magnifier.hideWithAnimation();
        } else {
            magnifier.show(lastScrollEvent.point.getRawPointF(), lastPageResult);
        }
    }

    /**
     * Decides whether a down lands on a selection handle. The page's mark info must have at least
     * one word rect, since the first and last rects are read directly. The start handle counts
     * only on the page where the selection starts, and the end handle only where it ends. When
     * both grown rects contain the touch, the start handle wins.
     */
    public boolean tryDragHandle(float ex, float ey, ReadPageInfo resultPage) {
        ISelectionController.PageMarkInfo pageMarkInfo = findPageMarkInfo(resultPage);
        if (pageMarkInfo == null) {
            return false;
        }
        Rect startRect = pageMarkInfo.wordsRects.get(0).rect;
        Rect endRect = pageMarkInfo.wordsRects.get(pageMarkInfo.wordsRects.size() - 1).rect;
        Rect startInPar = new Rect();
        if (startRect != null) {
            startInPar = new Rect(startRect);
            startInPar.inset(-handleSize, -handleSize);
        }
        Rect endInPar = new Rect();
        if (endRect != null) {
            endInPar = new Rect(endRect);
            endInPar.inset(-handleSize, -handleSize);
        }
        int result;
        boolean inStart = startInPar.contains((int) ex, (int) ey);
        boolean inEnd = endInPar.contains((int) ex, (int) ey);
        if (inStart && pageMarkInfo.isStart) {
            result = 1; // start
        } else if (inEnd && pageMarkInfo.isEnd) {
            result = 2; // end
        } else {
            result = 0;
        }
        if (result == 0) {
            return false;
        } else {
            ISelectionController.PagePointHistory start = startHistory;
            ISelectionController.PagePointHistory end = endHistory;
            // onScroll2 always moves endHistory. A touch closer to the start point swaps the
            // endpoints: the old end becomes the fixed start, and the touch becomes the moving
            // end. A touch closer to the end leaves both endpoints as they are.
            if (RectUtils.distance(start.point, new PointF(ex, ey))
                    < RectUtils.distance(end.point, new PointF(ex, ey))) {
                // reverse
                start.point.set(end.point);
                start.page = end.page;
                end.point.set(ex, ey);
                end.page = resultPage;
            }
            selectByMoveMode = true;
            return true;
        }
    }

    /**
     * Returns the single magnifier created in the constructor.
     */
    @Override
    public MagnifierView getMagnifierView() {
        return magnifier;
    }

    /**
     * Starts a selection only on a special line of a page of kind 3 or 4. Both histories are reset
     * to the touch point before the kind check, so a failed kind check still leaves them reset. A
     * selection already open is dismissed first. Masks are drawn before editMode and
     * selectByMoveMode are set.
     */
    public boolean startEditMode(float x, float y, ReadPageInfo page) {
        ReadLineInfo lineInfo = TouchInterceptorUtils.findLineAt(x, y, page);
        if (lineInfo != null && lineInfo.isSpecialLine()) {
            startHistory = new ISelectionController.PagePointHistory();
            startHistory.page = page;
            startHistory.point.set(x, y);
            endHistory = new ISelectionController.PagePointHistory();
            endHistory.page = page;
            endHistory.point.set(x, y);
            touchMoved = false;
            if (isInEditMode()) {
                dismissSelection();
            }
            Logger.info(TAG, "startEditMode");
            if (page == null) {
                return false;
            } else if (page.getPageInfoExKind() != 3 && page.getPageInfoExKind() != 4) {
                return false;
            } else {
                refreshSelectionMasks();
                editMode = true;
                selectByMoveMode = true;
                IBookMarkLineManager paraEndMarkLineManager = bookMarkLineManager;
                if (paraEndMarkLineManager != null) {
                    paraEndMarkLineManager.onStartEditMode();
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Queued as a ReaderIOTask instead of run inline. The task reloads the chapter's marks,
     * rebuilds its mark lines from the given pages and asks the listener to redraw, in that order.
     */
    @Override
    public void updateChapterPages(final long buffId, final List<ReadPageInfo> pages) {
        ReaderTaskHandler.getInstance().addTask(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                markLineController.reloadMarks(buffId);
                markLineController.refreshMarkLines(buffId, pages);
                selectionListener.refreshView();
            }

        });
    }

    /**
     * Ending a scroll gesture closes an open selection or mark popup and consumes the event.
     */
    @Override
    public boolean onScrollEnd(MotionPointF e1, MotionPointF e2, ReadPageInfo lastPage) {
        Logger.info(TAG, "onCancel(),isInEditMode:" + isInEditMode());
        if (isInEditMode() || isMarkPopShowing()) {
            dismissSelection();
            return true;
        }
        return false;
    }

    /**
     * Passes -1 as the chapter id with the whole buffer.
     */
    @Override
    public void setPageBuffer(List<ReadPageInfo> pageBuffer) {
        updateChapterPages(-1, pageBuffer);
    }

    /**
     * Main drag handler. It records the move, runs edge handling for the current mode, limits the
     * end point to the text, then sets endHistory and redraws. Outside a drag it only reports
     * whether edit mode is on. The return value is always the edit-mode state, except when edge
     * handling cuts the call short with true.
     */
    @Override
    public boolean onScroll2(MotionPointF e1, MotionPointF e2, float dx, float dy, ReadPageInfo resultPage) {
        Logger.info(TAG, "onScroll dx" + dx + " dy" + dy);
        if (!selectByMoveMode) {
            return isInEditMode();
        }
        IBookMarkLineManager paraEndMarkLineManager = bookMarkLineManager;
        if (paraEndMarkLineManager != null && !paraEndMarkLineManager.isSupportMarkLine()) {
            return false;
        }
        if (resultPage == null) {
            return false;
        }

        // Only the first call of a gesture can set the flag, since lastScrollEvent.startPoint is
        // set to e1 further down; later calls with the same start point skip the check.
        if (selectionActor.isScrollMode()) {
            // 在边界滑动，才启用翻页
            if (!e1.equals(lastScrollEvent.startPoint)
                    && (isNearTopEdge(e1) || isNearBottomEdge(e1))) {
                turnPageScrolling = true;
            }
            if (turnPageScrolling) {
                if (!isNearTopEdge(e2) && !isNearBottomEdge(e2)) {
                    turnPageScrolling = false;
                }
            }
        }

        // The raw point is clamped only to find the page; the recorded point keeps the real raw y,
        // rebuilt for that page.
        ReadPageInfo touchPage = selectionActor.getPageAt(clampPointToPage(e2.getRawPointF()));
        MotionPointF point2 = TouchUtil.toMotionPointF(e2.getRawPointF(), touchPage);
        lastScrollEvent.startPoint = e1;
        lastScrollEvent.point = point2;
        lastScrollEvent.scrollX = dx;
        lastScrollEvent.scrollY = dy;
        lastScrollEvent.scrollPage = touchPage;

        updateTouchMoved(point2.getPointF(), touchPage);
        Logger.info(TAG, "mInSelectByMoveMode:" + selectByMoveMode + touchPage);
        if (selectionActor.isScrollMode()) {
            handleEdgeTouch(point2, touchPage);
        } else {
            // The first and last selected pages are recomputed for the touched chapter before
            // handleEdgeScroll compares the touched page with them.
            updateSelectedPages(touchPage.getChapterId());
            boolean isRunning = handleEdgeScroll(point2, dx, dy, touchPage);
            if (isRunning) return true;
        }
        // Scroll mode snaps the end point to the visible first or last line. Page mode drops any
        // move below the start offset of the current page's last line and keeps the old end.
        if (selectionActor.isScrollMode()) {
            Logger.info(TAG, "resetPointBefore " + point2.getPointF() + " " + point2.getRawPointF());
            resetPointToLine(point2.getPointF(), touchPage);
        } else {
            ReadPageInfo currentPage = selectionActor.getCurrentPage();
            if (currentPage == null) {
                return isInEditMode();
            }
            ReadLineInfo lastLine = currentPage.getLastLine();
            if (lastLine == null) {
                return isInEditMode();
            }
            int baseline = lastLine.getPosItem().getStartOffset();
            if (point2.getRawPointF().y > baseline) {
                return isInEditMode();
            }
            if (point2.getPointF().y > baseline + currentPage.getOffsetY()) {
                return isInEditMode();
            }
        }

        // The magnifier only follows the finger when it is already visible; this method never
        // shows a hidden one.
        if (magnifier.getVisibility() == View.VISIBLE) {
            magnifier.show(point2.getRawPointF(), lastPageResult);
        }

        // Set after the snapping above, so the stored end point is the corrected one.
        endHistory.page = touchPage;
        endHistory.point.set(point2.getPointF()); // After reset

        // During line scrolling the listener's onTurnProgress redraws the masks, so no redraw
        // happens here.
        if (!selectionActor.isTurnPageRunning()) {
            refreshSelectionMasks();
        }
        return isInEditMode();
    }

    /**
     * Show press, double tap and confirmed single tap are never consumed by the selection.
     */
    @Override
    public boolean onShowPress(MotionPointF e, ReadPageInfo lastPage) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionPointF e, ReadPageInfo lastPage) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionPointF e, ReadPageInfo lastPage) {
        return false;
    }


}
