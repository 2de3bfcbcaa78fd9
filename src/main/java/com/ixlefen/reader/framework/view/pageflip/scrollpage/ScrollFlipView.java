/*
 * Shows reader pages as items of a vertically scrolling RecyclerView, with header and footer bars
 * placed at its top and bottom edges. Changes in the reader adapter reach the internal
 * PageScrollAdapter through DataChangeObserver. ScrollListener turns scroll movement into
 * page-change notifications and picks the page the bars describe. Two runnables post themselves on
 * each animation frame and call scrollBy: one for timed auto reading, one for scrolling until a
 * chapter's first or last complete line shows. The shared flags touchScrollMode and isPaused
 * decide when a manual drag suspends auto reading and whether it resumes.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.ixlefen.reader.engine.QTextLineInfo;
import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo;
import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.anno.ClickRegionType;
import com.ixlefen.reader.framework.anno.TurnPageType;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.entity.YWReadBookInfo;
import com.ixlefen.reader.framework.entity.reader.LinePosItem;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.entity.reader.page.SpecialPage;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.specialpage.UnknownPageInfoEx;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.QTextPositionUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.headerfooter.IHeaderFooter;
import com.ixlefen.reader.framework.view.pageflip.BaseFlipView;
import com.ixlefen.reader.framework.view.pageflip.PageLocation;
import com.ixlefen.reader.framework.view.pager.BasePageView;
import com.ixlefen.reader.framework.view.pager.FlipContainerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reports flip mode 6 and answers false or does nothing in the base swipe-flip hooks (onFling,
 * onScroll2, onFlip*), so pages move only through the RecyclerView's own scrolling, auto reading,
 * turn scrolling and the scroll methods below.
 */
public class ScrollFlipView extends BaseFlipView {

    private static final String TAG = "ScrollFlipView";

    // 主线程 Handler
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 追场景翻页滚动状态
    private TurnPageScrollRunnale turnPageRunnable = new TurnPageScrollRunnale();

    // 追场景翻页目标行
    private ReadLineInfo firstTargetLine;
    /**
     * Like firstTargetLine, this is set by updateTargetLines and read by isTargetReached; turn
     * type 2 ends once the last completely visible line matches this one.
     */
    private ReadLineInfo lastTargetLine;

    // 追场景翻页监听
    public interface ITurnPageListener {
        /**
         * Called once when a turn ends without reaching its target, because a manual touch scroll
         * began or canContinueTurn answered false; isRunning is already false by then.
         */
        void onTurnStop();

        /**
         * Called once, when isTargetReached holds at the start of a frame; no further frame is
         * posted after it.
         */
        void onTurnComplete();

        /**
         * 滚动到了新的行，可以用以更新定位数据
         */
        void onTurnProgress();

        /**
         * Asked on every frame that has not reached the target, before any scrolling; false ends
         * the turn through onTurnStop.
         */
        boolean canContinueTurn();
    }

    // 阅读模式的根RecyclerView
    public ReadPageRecyclerView pageRecyclerView;
    /**
     * Y of the last ACTION_DOWN seen while auto reading; dispatchTouchEvent compares later moves
     * with it to detect a 5 px drag.
     */
    private int touchStartY;

    /**
     * Passed into the placeholder page that findTouchedPage returns when no page lies under the
     * touch point.
     */
    protected YWReadBookInfo bookInfo;

    /**
     * Laid out at the top edge in onLayout; getHeaderMaskHeight returns 0 unless this bar's view
     * is shown.
     */
    private IHeaderFooter header;
    /**
     * Laid out against the bottom edge in onLayout and given the same page info and theme as
     * header.
     */
    private IHeaderFooter footer;
    /**
     * Built once in createRecyclerView; every change the reader adapter reports is replayed on it
     * by DataChangeObserver, so positions here line up with the reader adapter's data.
     */
    private PageScrollAdapter pageAdapter;

    /**
     * Added to the reader adapter in setAdapter and removed in release; being final, the instance
     * removed is the one that was added.
     */
    private final DataChangeObserver dataChangeObserver = new DataChangeObserver();

    /**
     * True from DRAGGING or SETTLING until IDLE, as set by handleScrollState; isFlipInProgress
     * reports it.
     */
    private boolean isScrolling = false;
    /**
     * Replaced on each startAutoRead and set to null by stopAutoRead; pauseReading and
     * resumeReading act on it only while it is non-null.
     */
    private AutoScrollRunnable autoScrollRunnable;

    /**
     * 是否页面滚动状态
     */
    private boolean touchScrollMode;

    @Override
    public int getFlipMode() {
        // scrollToTextPosition checks for this same value before doing anything.
        return 6;
    }

    @Override
    public boolean isFlipInProgress() {
        return isScrolling;
    }

    // 上一次可见的第一个索引
    private int lastFirstVisiblePosition = -2;
    // 上一次可见的最后一个索引
    private int lastLastVisiblePosition = -2;

    /**
     * Set once, together with pageRecyclerView, in createRecyclerView; the visible-position
     * queries in this class read from it.
     */
    private ScrollFlipWrapLayoutManager layoutManager;

    // 是否暂停阅读
    private boolean isPaused;

    /**
     * Wraps LinearLayoutManager so an exception during layout or scrolling is logged instead of
     * thrown, and refreshes page offsets after each completed layout.
     */
    class ScrollFlipWrapLayoutManager extends LinearLayoutManager {

        public ScrollFlipWrapLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // An exception from the base layout pass is logged and swallowed instead of
                // propagating out of the RecyclerView layout.
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);
            Logger.info(TAG, "onLayoutCompleted,state:" + state);
            Logger.info(TAG, "firstVisiblePosition:" + layoutManager.findFirstVisibleItemPosition());
            // Runs after every layout pass, so each bound page's offsetY matches its item top once
            // a jump such as scrollToPositionWithOffset in moveToLocation has been laid out.
            updatePageOffsets();
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning 0 tells RecyclerView that no distance was consumed when the base
                // scroll throws, so that scroll step just does not move.
                return 0;
            }
        }
    }

    private static class PageOffset {

    }

    /**
     * Copies each attached item's top, in RecyclerView coordinates, into the offsetY of the page
     * bound to its BasePageView child, found through the content tag. It runs after layout, on
     * scroll IDLE and on touch down, so offsetY can lag during a scroll. getCurrentPages,
     * getFirstVisiblePage2 and the header update read it. Example: an item laid out 300 px above
     * the top gives offsetY -300.
     */
    private void updatePageOffsets() {
        if (pageRecyclerView == null) {
            return;
        }
        final int childCount = pageRecyclerView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = pageRecyclerView.getChildAt(i);
            final int top = child.getTop();
            // Items whose view is not a ViewGroup holding a BasePageView with a ContentConfig tag
            // are left unchanged.
            if (child instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) child;
                int childConutItem = viewGroup.getChildCount();
                for (int j = 0; j < childConutItem; j++) {
                    if (viewGroup.getChildAt(j) instanceof BasePageView) {
                        final Object tag = viewGroup.getChildAt(j).getTag(R.string.read_page_config_content_tag);
                        if (tag instanceof ContentConfig) {
                            final ContentConfig contentConfig = (ContentConfig) tag;
                            ReadPageInfo pageInfo = contentConfig.getCurPageInfo();
                            if (pageInfo != null) {
                                pageInfo.setOffsetY(top);
                            }
                        }
                    }
                }
            }

        }

    }

    // 清除所有阅读页的笔记下划线
    private void refreshFlipContainers() {
        // Walks only the RecyclerView's attached children; items bound later are not touched by
        // this call.
        final RecyclerView recyclerView = pageRecyclerView;
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof FlipContainerView) {
                ((FlipContainerView) view).clearUnderlines();
            }
        }
    }

    /**
     * addUnderline calls this after handing the same range to underLineController; only containers
     * attached right now receive it.
     */
    private void dispatchSelectionToContainers(@NonNull String info, QTextPosition start, QTextPosition end) {
        final RecyclerView recyclerView = pageRecyclerView;
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            if (view instanceof FlipContainerView) {
                ((FlipContainerView) view).addUnderline(info, start, end);
            }
        }
    }

    // 根据头部遮罩高度调整定位偏移
    private void adjustLocationForHeader(ReadPageInfo adjustPageInfo, PageLocation location) {
        // Rewrites location's offset before moveToLocation scrolls to it. For pages whose
        // getPageInfoExKind is 3 or 4 the offset is reduced by the header mask height, less the
        // first line's getLineIndex value when that value exceeds the offset. Every other page
        // gets offset 0, so its top edge lands at the padded start edge.
        int maskHeight = getHeaderMaskHeight();
        int diff = 0;
        ReadPageInfo visibleFirstPage = adjustPageInfo;
        if (visibleFirstPage != null) {
            final ReadLineInfo firstLine = visibleFirstPage.getFirstLine();
            if (firstLine != null) {
                int marginTop = firstLine.getPosItem().getLineIndex();
                if (marginTop > location.getOffset()) {
                    // Example: mask 90, getLineIndex value 30 and offset 0 give maskHeight 60; a
                    // value of 120 gives 0.
                    maskHeight = maskHeight > marginTop ? maskHeight - marginTop : 0;
                }
            }
        }
        if (visibleFirstPage == null || (visibleFirstPage.getPageInfoExKind() == 3 || visibleFirstPage.getPageInfoExKind() == 4)) {
            diff = maskHeight;
        } else {
            location.setOffset(0);
        }
        if (diff > 0) {
            // Example: offset 0 and diff 60 give -60, which moveToLocation passes as +60 to
            // scrollToPositionWithOffset, leaving the page top 60 px below the padded top edge.
            location.setOffset(location.getOffset() - diff);
        }
    }

    public ScrollFlipView(@NonNull Context context, @NonNull IPageBuilder pageBuilder,
                          @NonNull IReadPageTouchManager touchHandler, IClickRegionTypeDecider clickRegionDecider,
                          ITurnPageConfiguration configuration, IPageInfoExProvider provider,
                          ISelectionContext selectionContext, IOnContentPagePrepareListener prepareListener, DrawStateManager drawStateManager) {
        // The constructor builds no child views; the RecyclerView is created the first time
        // initCurrentView runs.
        super(context, pageBuilder, touchHandler, clickRegionDecider, configuration, provider, selectionContext,
                prepareListener, drawStateManager);
    }

    /**
     * 找可见区域内第一个line
     *
     * @param visibleFirstIndex 第一个可见的posiotn
     * @param perFirst          相对第一个可见位置向后的偏移
     */
    private ReadLineInfo findFirstLineInPage(int visibleFirstIndex, int perFirst) {
        // Returns null when the index is outside the adapter or the item has no attached view,
        // which lets getFirstCompletelyVisibleLine move on to the next item.
        int firstIndex = visibleFirstIndex + perFirst;
        if (firstIndex < 0 || firstIndex >= pageAdapter.getItemCount()) {
            return null;
        }
        ReadPageInfo firstPageInfo = pageAdapter.getPageInfo(firstIndex);
        View itemView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition() + perFirst);
        if (firstPageInfo == null || itemView == null) {
            return null;
        }
        int top = itemView.getTop();
        // The visible area starts below whichever is larger, the top padding or the header mask,
        // so lines hidden under the mask do not count.
        int padding = Math.max(pageRecyclerView.getPaddingTop(), getHeaderMaskHeight());

        // minPosition turns that limit into the page's own Y. Example: padding 120 and item top
        // -300 give 420, so the first line with yPos at least 420 is chosen; an item whose top is
        // 200 gives -80, and its first line qualifies.
        int minPosition = padding - top;
        ReadLineInfo targetLine = null;
        //找到最小position
        targetLine = findFirstLineBelow(firstPageInfo, minPosition);
        return targetLine;
    }

    /**
     * Returns the topmost line whose yPos is at or below minPosition in page-local Y. The result
     * is null for a null page, for no lines, or when no line qualifies, apart from the one-line
     * case.
     */
    private ReadLineInfo findFirstLineBelow(@Nullable ReadPageInfo pageInfo, int minPosition) {
        if (pageInfo == null) {
            return null;
        }
        List<ReadLineInfo> lines = pageInfo.getLines();
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        int size = lines.size();
        ReadLineInfo targetLine = null;

        //从上到下遍历
        for (int i = 0; i <= size - 1; i++) {
            ReadLineInfo line = lines.get(i);
            if ((line.getYPos()) >= minPosition) {
                //找到高度超过padding最小的line
                targetLine = line;
                break;
            }
        }

        // 只有一行时，位置在该行下边界的1/3之内也认为可见
        if (targetLine == null && pageInfo.getLines().size() == 1) {
            ReadLineInfo firstLine = pageInfo.getFirstLine();
            float lineBottom = (firstLine.getYPos()) + firstLine.getLineInfo().getLineHeight();
            // Example: yPos 0 and line height 60 give a bottom of 60, so the single line still
            // counts while minPosition is below 20.
            if (minPosition < lineBottom * (1f / 3)) {
                return firstLine;
            }
        }

        Logger.info("VisibleLine", "行：" + (targetLine != null ? targetLine.getText() : ""));
        return targetLine;
    }

    /**
     * 找可见区域内最后一个完整的line
     *
     * @param visibleLastIndex 最后一个可见的position
     * @param perLast          相对最后一个可见位置向前的偏移
     */
    private ReadLineInfo findLastLineInPage(int visibleLastIndex, int perLast) {
        // Mirror of findFirstLineInPage, working back from the last visible item by perLast;
        // returns null for an index outside the adapter or a missing item view.
        int firstIndex = visibleLastIndex - perLast;
        if (firstIndex < 0 || firstIndex >= pageAdapter.getItemCount()) {
            return null;
        }
        ReadPageInfo lastPageInfo = pageAdapter.getPageInfo(firstIndex);
        View itemView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition() - perLast);
        if (lastPageInfo == null || itemView == null) {
            return null;
        }

        // This holds the item's top. max is the content bottom in page-local Y. Example:
        // getHeight() 2000, bottom padding 100, item top 1200 gives max 700.
        int bottom = itemView.getTop();
        //内容区域最大值
        int max = getHeight() - pageRecyclerView.getPaddingBottom() - bottom;

        //找到最大position
        ReadLineInfo targetLine = findLastLineAbove(lastPageInfo, max);
        return targetLine;
    }

    /**
     * Walks lines bottom-up and returns the lowest one that passes isSpecialLine and whose bottom
     * fits within maxPosition, or null when none does.
     */
    private ReadLineInfo findLastLineAbove(@Nullable ReadPageInfo pageInfo, int maxPosition) {
        if (pageInfo == null) {
            return null;
        }
        List<ReadLineInfo> lines = pageInfo.getLines();
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        ReadLineInfo targetLine = null;
        //从下到上遍历
        for (int i = lines.size() - 1; i >= 0; i--) {
            ReadLineInfo line = lines.get(i);
            // Only complete lines count (isSpecialLine reads the complete flag, set on text lines).
            // A line fits when its bottom, yPos plus height, does not pass maxPosition.
            if (line.isSpecialLine() && ((line.getYPos()) + line.getLineInfo().getHeight()) <= maxPosition) {
                //找到高度小于maxPosition的最大行
                targetLine = line;
                break;
            }
        }

        Logger.info("VisibleLine", "行：" + (targetLine != null ? targetLine.getText() : ""));
        return targetLine;
    }

    /**
     * Added after the RecyclerView, so both are drawn above the pages. createFooter gives the top
     * bar and runs first: the reader's factory measures the bar there for createHeader.
     */
    private void addHeaderFooterViews() {
        // Each call creates new bar views; rebuildChildViews clears the old ones with
        // removeAllViews before calling this.
        if (headerFooterFactory != null) {
            header = headerFooterFactory.createFooter(getContext());
            footer = headerFooterFactory.createHeader(getContext());
            if (header != null) {
                addView(header.getView());
            }
            if (footer != null) {
                addView(footer.getView());
            }
        }
    }

    /**
     * Returns -1 when no attached view exists at the reported position, which includes an empty
     * list.
     */
    private int getFirstVisiblePosition() {
        int position = -1;
        try {
            position = layoutManager.findFirstVisibleItemPosition();
        } catch (NullPointerException e) {
        }
        View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return -1;
        }
        // After the adapter shrinks but before the next layout, the layout manager can still
        // report an old position past the end, so the item's absolute adapter position is used
        // instead. Example: with 10 items left, a reported 12 and an absolute position of 9 give
        // 9.
        if (position > pageAdapter.getItemCount() - 1) {
            ReadPageRecyclerView.LayoutParams lp = (ReadPageRecyclerView.LayoutParams) view.getLayoutParams();
            int absolutePosition = lp.getAbsoluteAdapterPosition();
            Logger.info(TAG, "Adapter already updated,but get firstVisibleItemPosition before reLayout! Wrong pos:"
                    + position + " AbsolutePos:" + absolutePosition + " adapter size: " + pageAdapter.getItemCount());
            position = absolutePosition;

        }
        return position;
    }

    /**
     * 获取最后一个可见的索引，防止RecyclerView 未及时更新数据导致数组越界
     */
    private int getLastVisiblePosition() {
        // Same guard as getFirstVisiblePosition, applied to the last visible item.
        int position = layoutManager.findLastVisibleItemPosition();
        final View view = layoutManager.findViewByPosition(position);
        if (view == null) {
            return -1;
        }
        if (position > pageAdapter.getItemCount() - 1) {
            ReadPageRecyclerView.LayoutParams lp = (ReadPageRecyclerView.LayoutParams) view.getLayoutParams();
            int absolutePosition = lp.getAbsoluteAdapterPosition();
            Logger.info(TAG, "Adapter already updated,but get lastVisibleItemPosition before reLayout! Wrong pos:"
                    + position + " AbsolutePos: " + absolutePosition + " adapter size: " + pageAdapter.getItemCount());
            position = absolutePosition;
        }
        return position;
    }

    /**
     * 创建RecyclerView,并设置Adapter和滚动监听
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createRecyclerView() {
        // Built once. PageScrollAdapter receives bookName, bitmapLoader, adapter, the controllers
        // and the other inherited fields as they hold at this moment, so they need to be set
        // before initCurrentView first runs. Only the engine context is handed over again later,
        // by setEngineContext.
        pageRecyclerView = new ReadPageRecyclerView(getContext());
        // Tells RecyclerView that adapter changes do not change its own size, so item updates do
        // not relayout the RecyclerView within its parent.
        pageRecyclerView.setHasFixedSize(true);
        // Lets item content draw outside the bounds of its item view.
        pageRecyclerView.setClipChildren(false);
        layoutManager = new ScrollFlipWrapLayoutManager(getContext());
        pageRecyclerView.setLayoutManager(layoutManager);
        pageAdapter = new PageScrollAdapter(bookName, getPageBuilder(), drawStateManager,
                ScrollFlipView.this, pageInfoExProvider, bitmapLoader, adapter,
                selectionContext, contentPagePrepareListener);
        pageAdapter.setPageHeaderFooterFactory(getPageHeaderFooterFactory());
        pageAdapter.setSelectionController(selectionController);
        pageAdapter.setPageUnderLineController(underLineController);
        pageAdapter.setParaEndController(paraEndOperator);
        pageAdapter.setEngineContext(this.engineContext);
        pageRecyclerView.setAdapter(pageAdapter);
        // ScrollListener drives page-change notifications, header and footer updates, and the
        // resume of auto reading after a touch scroll.
        pageRecyclerView.addOnScrollListener(new ScrollListener());
        disableItemAnimations(pageRecyclerView);
        requestDisallowInterceptTouchEvent(true);
    }

    /**
     * With zero durations and no change animation, notifyItemRangeChanged with a payload redraws
     * pages in place, with no fade between old and new content.
     */
    private void disableItemAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator != null) {
            animator.setAddDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);

            if (animator instanceof SimpleItemAnimator) {
                SimpleItemAnimator simpleAnimator = (SimpleItemAnimator) animator;
                simpleAnimator.setSupportsChangeAnimations(false);
            }
        }
    }

    /**
     * Keeps the current page in step with scrolling: while moving down it follows the last visible
     * page, while moving up the first visible page.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Reset to 0 on IDLE, so the first scroll after any stop counts as a direction change and
         * re-checks the page.
         */
        private int lastScrollDirection = 0; // 0:none, 1:down, 2:up
        private boolean directionChanged = false;

        /**
         * Treats the last visible page as current. When its location differs from
         * getCurPageLocation, the listener hears the old location and getNextPageLocation, read
         * before the index moves; then the adapter index moves to that item and pageChanged runs.
         */
        private void notifyLastPageChanged() {
            int lastPageId = getLastVisiblePosition();
            ReadPageInfo pageInfo = getLastVisiblePage();
            if (pageInfo == null || lastPageId < 0) {
                return;
            }
            Logger.info(TAG, "lastVisiblePage:" + pageInfo);
            PageLocation pageLocation = adapter.getLocation(pageInfo);
            final PageLocation oldLocation = getCurPageLocation();
            Logger.info(TAG, "onVerticalScrolled(),oldLocation:" + oldLocation + ",pageLocation" + pageLocation);
            if (oldLocation != null && pageLocation != null && !pageLocation.equals(oldLocation)) {
                notifyPageChanged(oldLocation, getNextPageLocation());
                setCurIndexInAdapter(lastPageId);
                pageChanged(oldLocation, pageLocation);
            } else {
                if (oldLocation == null || pageLocation == null) {
                    Logger.error(TAG, "onVerticalScrolled() illegalState!!!,oldLocation:" + oldLocation + ",pageLocation" + pageLocation);
                }
            }
        }

        /**
         * Upward counterpart: uses the first visible page without mask handling and passes
         * getPrePageLocation before the index moves.
         */
        private void notifyFirstPageChanged() {
            int firstPageId = getFirstVisiblePosition();
            ReadPageInfo pageInfo = getFirstVisiblePage2(false);
            if (pageInfo == null || firstPageId < 0) {
                return;
            }
            Logger.info(TAG, "firstVisiblePage:" + pageInfo);
            PageLocation pageLocation = adapter.getLocation(pageInfo);
            final PageLocation oldLocation = getCurPageLocation();
            Logger.info(TAG, "onVerticalScrolled(),oldLocation:" + oldLocation + ",pageLocation" + pageLocation);
            if (oldLocation != null && pageLocation != null && !pageLocation.equals(oldLocation)) {
                notifyPageChanged(oldLocation, getPrePageLocation());
                setCurIndexInAdapter(firstPageId);
                pageChanged(oldLocation, pageLocation);
            } else {
                if (oldLocation == null || pageLocation == null) {
                    Logger.error(TAG, "onVerticalScrolled() illegalState!!!,oldLocation:" + oldLocation + ",pageLocation" + pageLocation);
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Logger.info(TAG, "onScrollStateChanged,newState:" + newState);
            // handleScrollState runs first, so page offsets and isScrolling are current before
            // auto reading resumes and before the outside listener is told.
            handleScrollState(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastScrollDirection = 0;
                // A drag during auto reading left touchScrollMode set; once the scroll settles,
                // auto reading resumes unless the user paused it through isPaused.
                if (touchScrollMode) {
                    touchScrollMode = false;
                    if (!isPaused) {
                        resumeReading();
                    }
                }
            }

            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Read after the scroll, then compared with the positions stored at the end of the
            // previous call.
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (dy > 0) {
                // 正在向下滑
                directionChanged = lastScrollDirection != 1;
                lastScrollDirection = 1;
                if (lastLastVisiblePosition != lastVisibleItemPosition || directionChanged) { // 向下翻页
                    // Posted rather than called, so the notification reads positions in a later
                    // main-thread message instead of inside the scroll callback.
                    post(() -> notifyLastPageChanged());
                }
            } else if (dy < 0) {
                // 正在向上滑
                directionChanged = lastScrollDirection != 2;
                lastScrollDirection = 2;
                if (lastFirstVisiblePosition != firstVisibleItemPosition || directionChanged) { // 向上翻页
                    post(() -> notifyFirstPageChanged());
                }
            }

            // 更新遮罩
            if (lastFirstVisiblePosition != firstVisibleItemPosition) {
                // Runs only when the first visible position changed, so the bars are not reset on
                // every pixel of scrolling.
                ReadPageInfo firstVisiblePage = null;
                if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < pageAdapter.getItemCount()) {
                    firstVisiblePage = pageAdapter.getPageInfo(firstVisibleItemPosition);
                }
                if (firstVisiblePage != null) {
                    // The bars get the first visible page, or the next one when getOffsetY plus
                    // getLineCount is not more than the header mask height; when there is no next
                    // item, null is passed.
                    int pageHeight = firstVisiblePage.getOffsetY() + firstVisiblePage.getLineCount();
                    if (pageHeight <= getHeaderMaskHeight()) {
                        if (firstVisibleItemPosition + 1 < pageAdapter.getItemCount()) {
                            firstVisiblePage = pageAdapter.getPageInfo(firstVisibleItemPosition + 1);
                        } else {
                            firstVisiblePage = null;
                        }
                    }
                }
                updateHeaderFooter(firstVisiblePage);
            }

            // Stored after all comparisons. The initial -2 differs from any position the layout
            // manager reports, including -1 for no items, so the first scroll runs the checks
            // above.
            lastFirstVisiblePosition = firstVisibleItemPosition;
            lastLastVisiblePosition = lastVisibleItemPosition;
            if (onScrollListener != null) {
                onScrollListener.onScrolled(ScrollFlipView.this, dx, dy);
            }

        }

    }

    /**
     * A null page is passed on unchanged to both bars.
     */
    private void updateHeaderFooter(@Nullable ReadPageInfo info) {
        if (header != null) {
            header.setPageInfo(info);
        }
        if (footer != null) {
            footer.setPageInfo(info);
        }
    }

    @Override
    public void rebuildChildViews() {
        // Removes the RecyclerView and both bars, then adds back the same RecyclerView with its
        // adapter and freshly made bars.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        initCurrentView();
        addHeaderFooterViews();

    }

    @Override
    protected void initCurrentView() {
        // The RecyclerView is created only on the first call; later calls just add it back as a
        // child.
        if (pageRecyclerView == null) {
            createRecyclerView();
            pageRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            pageRecyclerView.setId(R.id.cvCurrentPager);
            pageRecyclerView.setTag("Current");
            pageRecyclerView.setCanScroll(true);
        }
        addView(pageRecyclerView);
    }

    /**
     * 处理滚动状态，滚动停止时更新页面偏移
     *
     * @param newState
     */
    private void handleScrollState(int newState) {

        // On IDLE, offsets are refreshed only when some item is visible; -1 means the list is
        // empty.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (firstVisibleItemPosition >= 0) {
                updatePageOffsets();
            }
            isScrolling = false;

        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                || newState == RecyclerView.SCROLL_STATE_SETTLING) {
            isScrolling = true;
        }

    }

    /**
     * 获取Header头之下的Padding值
     */
    public int getPageTopPadding() {
        final int paddingTop = pageRecyclerView.getPaddingTop();
        return paddingTop;
    }

    /**
     * 获取Footer Bottom下的Padding值
     */
    public int getPageBottomPadding() {
        final int paddingBottom = pageRecyclerView.getPaddingBottom();
        return paddingBottom;
    }

    /**
     * Replays each change the reader adapter reports onto pageAdapter with the same positions, so
     * both share one index space; page-extra changes are not forwarded.
     */
    private class DataChangeObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            pageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            Logger.debug(TAG, "onItemRangeChanged,positionStart:" + positionStart + ",itemCount:" + itemCount);
            // The two-argument form adds a payload, so RecyclerView rebinds the existing item
            // views rather than treating the change as a full item replacement.
            pageAdapter.notifyItemRangeChanged(positionStart, itemCount, "payload");
            Logger.info(TAG, "firstVisiblePosition:" + layoutManager.findFirstVisibleItemPosition());
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            Logger.debug(TAG, "onItemRangeChanged,positionStart:" + positionStart + ",itemCount:" + itemCount);
            pageAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
            Logger.info(TAG, "firstVisiblePosition:" + layoutManager.findFirstVisibleItemPosition());
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            Logger.debug(TAG, "onItemRangeInserted,positionStart:" + positionStart + ",itemCount:" + itemCount);
            pageAdapter.notifyItemRangeInserted(positionStart, itemCount);
            Logger.info(TAG, "firstVisiblePosition:" + layoutManager.findFirstVisibleItemPosition());
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            Logger.debug(TAG, "onItemRangeRemoved,positionStart:" + positionStart + ",itemCount:" + itemCount);
            pageAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            Logger.info(TAG, "firstVisiblePosition:" + layoutManager.findFirstVisibleItemPosition());
        }

        @Override
        public void onPageExtraChanged(long id) {

        }
    }

    @Override
    public void setAdapter(@NonNull Adapter adapter) {
        super.setAdapter(adapter);
        adapter.addObserver(dataChangeObserver);
    }

    @Override
    public void release() {
        super.release();
        if (adapter != null) {
            adapter.removeObserver(dataChangeObserver);
        }
    }

    @Override
    public void applyTheme(YWReaderTheme YWReaderTheme) {
        // Only the view background is reset, from drawStateManager; applyBackground here does not
        // use width and height.
        applyBackground(getWidth(), getHeight());
        if (header != null) {
            header.setTheme(YWReaderTheme);
        }
        if (footer != null) {
            footer.setTheme(YWReaderTheme);
        }
        // Only containers attached right now get the theme.
        applyThemeToContainers(YWReaderTheme);
    }

    @Override
    public void setBackgroundColor(int bgColor) {
        if (pageRecyclerView != null) {
            // Before initCurrentView the color is dropped, since there is no RecyclerView yet to
            // hold it.
            pageRecyclerView.setBackgroundColor(bgColor);
        }
    }

    @Override
    protected void applyBackground(int width, int height) {
        ViewCompat.setBackground(this, drawStateManager.getThemeDrawable());

    }

    @Override
    public void setCurrentPageInfo(ReadPageInfo readPageInfo) {
        // The page passed in is not used; the visible items are rebound, so they redraw from their
        // current page data.
        refreshVisibleItems();
    }

    /**
     * With curIndex inside the visible range, the visible pages come back in position order;
     * otherwise only the page at curIndex. The list is empty when the first or last visible item
     * has no attached view.
     */
    @Override
    public List<ReadPageInfo<?>> getCurrentPages(boolean ignoreMask) {
        List<ReadPageInfo<?>> visiblePages = new ArrayList<>();
        int start = layoutManager.findFirstVisibleItemPosition();
        View startChild = layoutManager.findViewByPosition(start);

        int end = layoutManager.findLastVisibleItemPosition();
        View endChild = layoutManager.findViewByPosition(end);

        if (startChild != null && endChild != null) {
            // curIndex 在可见范围内时取全部可见页，否则只取当前页
            int curIndex = getCurIndexInAdapter();
            // Example: visible items 4 to 6 and curIndex 9 return page 9 only.
            if (curIndex < start || curIndex > end) {
                if (curIndex >= 0 && curIndex < pageAdapter.getItemCount()) {
                    ReadPageInfo pageInfo = pageAdapter.getPageInfo(curIndex);
                    if (pageInfo != null) {
                        visiblePages.add(pageInfo);
                    }
                } else {
                    Logger.error(TAG, "getVisiblePages()," + "curIndexInAdapter:" + curIndex + ",mAdapter.getItemCount():" + pageAdapter.getItemCount());
                }

            } else {
                for (int i = start; i <= end; i++) {
                    if (i >= 0 && i < pageAdapter.getItemCount()) { // 规避索引越界
                        ReadPageInfo visiblePage = pageAdapter.getPageInfo(i);
                        if (visiblePage != null) {
                            visiblePages.add(visiblePage);
                        }
                    }
                }
            }
        }

        // 去掉完全被头部遮罩挡住的页
        if (ignoreMask && getHeaderMaskHeight() > 0) {
            if (visiblePages.size() > 0) {
                final Iterator<ReadPageInfo<?>> iterator = visiblePages.iterator();
                while (iterator.hasNext()) {
                    ReadPageInfo<?> visiblePage = iterator.next();
                    // Example: offsetY -400, line count 20, padding 100 and mask 80 give -360, so
                    // that page is removed.
                    if (visiblePage.getOffsetY() + visiblePage.getLineCount() + pageRecyclerView.getPaddingTop()
                            - getHeaderMaskHeight() <= 0) {
                        iterator.remove();
                    }
                }
            }

        }

        return visiblePages;
    }

    /**
     * Rebinds the visible range with a payload; with no visible items both positions are -1 and
     * nothing happens.
     */
    private void refreshVisibleItems() {
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        int count = end - start + 1;
        if (start >= 0 && end >= 0 && count > 0) {
            pageAdapter.notifyItemRangeChanged(start, count, "payload");
        }
    }

    public int getContainerHeight() {
        return pageRecyclerView.getHeight();
    }

    /**
     * Returns [page, y within that page, item top]. The defaults, a placeholder page with 0 and 0,
     * stay when no BasePageView with a ContentConfig lies under the point. Example: y 850 over an
     * item whose top is 600 gives 250 and 600.
     */
    public Object[] findTouchedPage(float x, float y) {
        Object[] pageTouch = new Object[3];
        pageTouch[0] = new ReadPageInfo<>(new UnknownPageInfoEx(), new SpecialPage(),
                PageInfoUtil.findPaintParams(null, drawStateManager), bookInfo);
        pageTouch[1] = 0;
        pageTouch[2] = 0;

        final int childCount = pageRecyclerView.getChildCount();
        //可见区域范围内的views
        Rect rect = new Rect();
        for (int i = 0; i < childCount; i++) {
            final View child = pageRecyclerView.getChildAt(i);
            final int left = child.getLeft();
            final int right = child.getRight();
            final int top = child.getTop();
            final int bottom = child.getBottom();
            rect.set(left, top, right, bottom);
            // Coordinates are cast to int and checked against item bounds in RecyclerView
            // coordinates, which match this view's because onLayout places the RecyclerView at
            // 0,0.
            if (rect.contains((int) x, (int) y)) {
                if (child instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) child;
                    int childConutItem = viewGroup.getChildCount();
                    for (int j = 0; j < childConutItem; j++) {
                        if (viewGroup.getChildAt(j) instanceof BasePageView) {
                            final Object tag = viewGroup.getChildAt(j).getTag(R.string.read_page_config_content_tag);
                            if (tag instanceof ContentConfig) {
                                final ContentConfig contentConfig = (ContentConfig) tag;
                                pageTouch[0] = contentConfig.getCurPageInfo();
                                pageTouch[1] = (int) (y - top);
                                pageTouch[2] = top;
                                // Only in debug builds, lines whose getLineIndex is below the
                                // touch Y and whose getStartOffset is above it are logged; the
                                // result does not change.
                                if (YWReaderDebug.DEBUG) {
                                    ArrayList<ReadLineInfo> lineInfos = ((ReadPageInfo)pageTouch[0]).getLines();
                                    if (lineInfos != null && lineInfos.size() > 0) {
                                        for (ReadLineInfo lineInfo : lineInfos) {
                                            LinePosItem linePosItem = lineInfo.getPosItem();
                                            int lineIndex = linePosItem.getLineIndex();
                                            int startOffset = linePosItem.getStartOffset();

                                            if (lineIndex < (int) pageTouch[1] && startOffset > (int) pageTouch[1]) {
                                                Logger.error("findTouchedPageItem", lineInfo.getText());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return pageTouch;
    }

    @Override
    protected ClickRegionType decideClickRegion(PointF point) {
        // The region is decided from the touch point and this view's full size, using the vertical
        // layout rules.
        return clickRegionTypeDecider.decideVerticalRegion(point.x, point.y, getWidth(), getHeight());
    }

    // 滚动模式下的单击交由触摸管理处理，并消费点击事件
    @Override
    protected boolean handleClickRegion(ClickRegionType region) {
        // Every region is handled alike: the flip listener hears onActionStart and the click is
        // consumed.
        pagerFlipListener.onActionStart();
        return true;
    }

    @Override
    public void setScrollPadding(int paddingTop, int paddingBottom) {
        super.setScrollPadding(paddingTop, paddingBottom);

        // Horizontal padding is kept at 0; top and bottom are read back by getScrollPaddingTop,
        // getPageTopPadding and the visible-line searches.
        pageRecyclerView.setPadding(0, paddingTop, 0, paddingBottom);
    }

    @Override
    public int getScrollPaddingTop() {
        return pageRecyclerView.getPaddingTop();
    }

    @Override
    public int getScrollPaddingBottom() {
        return pageRecyclerView.getPaddingBottom();
    }

    @Override
    public int getHeaderMaskHeight() {
        // A missing or hidden header gives 0 even when a mask height was set, which turns off the
        // mask handling in getCurrentPages and the line searches.
        if (header != null && header.getView().isShown()) {
            return pageRecyclerView.getHeaderMaskHeight();
        }
        return 0;
    }

    @Nullable
    @Override
    public ReadLineInfo getFirstCompletelyVisibleLine() {
        // Tries the first visible item, then up to two following ones; an item with no line below
        // the top edge yields null and the next item is tried. The result is null when none of the
        // three has such a line.
        int firstPosition = getFirstVisiblePosition();

        ReadLineInfo targetLine = null;

        int offset = 0;
        while (offset < 3 && targetLine == null) {
            //寻找最上面的line 遍历最前3个，查找到targetLine为止
            targetLine = findFirstLineInPage(firstPosition, offset);

            offset++;
        }


        return targetLine;
    }

    @Override
    public boolean isLayoutComputing() {
        return pageRecyclerView.isComputingLayout();
    }

    @Override
    @Nullable
    public ReadLineInfo getLastCompletelyVisibleLine() {
        // Same search from the bottom: the last visible item, then up to two items above it.
        int lastVisiblePosition = getLastVisiblePosition();

        ReadLineInfo targetLine = null;

        int offset = 0;
        while (offset < 3 && targetLine == null) {
            //寻找最下面的完整line 遍历最后3个，查找到targetLine为止
            targetLine = findLastLineInPage(lastVisiblePosition, offset);
            offset++;
        }

        return targetLine;
    }

    @Override
    public void setEngineContext(EngineContext engineContext) {
        super.setEngineContext(engineContext);
        if (pageAdapter != null) {
            // pageAdapter is null until initCurrentView runs, and it reads the engine context when
            // created, so this setter works before or after that.
            pageAdapter.setEngineContext(engineContext);
        }
    }

    /**
     * 开始自动滚屏
     */
    @Override
    public void startAutoRead() {
        Logger.info(TAG, "startAutoScroll()");
        // isReading and paused are set before the first frame is posted, because run checks them
        // and stops posting when either blocks.
        this.isReading = true;
        this.paused = false;

        autoScrollRunnable = new AutoScrollRunnable();
        autoScrollRunnable.startScroll();
    }

    /**
     * 暂停自动滚屏
     */
    private void pauseAutoScroll() {
        // paused changes only while auto reading is on; pending frames are removed either way. The
        // runnable is kept, so resumeReading can restart it.
        if (isReading()) {
            this.paused = true;
        }
        if (autoScrollRunnable != null) {
            autoScrollRunnable.cancelScroll();
        }
    }

    /**
     * 停止自动滚屏
     */
    @Override
    public void stopAutoRead() {
        Logger.info(TAG, "stopAutoScroll()");
        // Clearing touchScrollMode keeps a later scroll IDLE from calling resumeReading, and
        // dropping the runnable leaves pause and resume nothing to restart.
        this.isReading = false;
        this.paused = true;
        this.touchScrollMode = false;
        if (autoScrollRunnable != null) {
            autoScrollRunnable.cancelScroll();
            autoScrollRunnable = null;
        }
    }

    /**
     * 自动滚屏runnable
     */
    class AutoScrollRunnable implements Runnable {

        /**
         * startScroll resets it on each start and resume.
         */
        private final AutoReadScroller autoReadScroller = new AutoReadScroller(1f);

        public AutoScrollRunnable() {
        }

        /**
         * Removing first keeps at most one pending post of this runnable, however often it is
         * scheduled.
         */
        private void postNextFrame() {
            removeCallbacks(this);
            ViewCompat.postOnAnimation(ScrollFlipView.this, this);
        }

        public void cancelScroll() {
            removeCallbacks(this);
        }

        public void startScroll() {
            autoReadScroller.reset();
            postNextFrame();
        }


        @Override
        public void run() {
            Logger.info(TAG, "autoScrollRunnable,mAutoScrollMode:" + isReading + ",mAutoScrollPause:" + paused + ",mTouchScrollMode:" + touchScrollMode);

            // Returning without posting ends the frame loop; only startScroll starts it again.
            if (!isReading || paused) {
                return;
            }

            // The next frame is posted before scrolling, so frames keep coming even while
            // touchScrollMode skips the scroll below.
            postNextFrame();

            if (!touchScrollMode) {
                // 根据配置获取滚动速率
                float configScrollSpeed = drawStateManager.getSettingFloat();
                // The speed setting from drawStateManager is read on every frame, so a change
                // takes effect on the next one.
                int offsetY = autoReadScroller.computeScrollOffset(configScrollSpeed);
                if (offsetY > 0) {
                    // At the end of the content canScrollVertically is false and onAutoReadStop is
                    // called, then again on each following frame until isReading or paused ends
                    // the loop.
                    boolean canScroll = pageRecyclerView.canScrollVertically(offsetY);
                    Logger.info(TAG, "offsetY:" + offsetY + ",canScrollVertically:" + canScroll);
                    if (canScroll) {
                        pageRecyclerView.scrollBy(0, offsetY);
                    } else if (autoReadListener != null) {
                        autoReadListener.onAutoReadStop();
                    }
                }

            }

        }
    }

    /**
     * Scrolls frame by frame at a fixed speed until the first or last complete line of a target
     * chapter is on screen, and reports progress, completion or stop through ITurnPageListener.
     */
    class TurnPageScrollRunnale implements Runnable {

        private final AutoReadScroller autoReadScroller = new AutoReadScroller(1f);

        /**
         * Each call takes a new listener and type; target lines are recomputed only when the
         * chapter id differs from the stored one. Example: turnType 1 gives direction -1, toward
         * earlier content, and 2 gives +1.
         */
        public void start(int turnType, long targetId, @NonNull ITurnPageListener listener) {
            turnListener = listener;
            this.turnType = turnType;
            if (targetId != pageId) {
                pageId = targetId;//保存当前的目标区id
                updateTargetLines();// 更新目标行
            }
            scrollDirection = turnType <= 1 ? -1 : 1; // 追场景还可能向下滚动
            if (!isRunning) {
                // While a turn is already running its pending frames go on with the new settings,
                // so a second loop is not started.
                scheduleNextStep();// 等待本次绘制结束再触发
            }
        }

        private int scrollDirection = 0;// 追场景滚动方向，-1向上，1向下
        private ITurnPageListener turnListener = null;
        private int turnType = 0;// 1:向上追, 2:向下追
        private long pageId = 0;

        /**
         * Set true on the first frame that gets past the checks in run, and false on stop,
         * completion or a stop by the listener; isTurnPageRunning reports it.
         */
        boolean isRunning = false;

        /**
         * 更新目标行
         */
        private void updateTargetLines() {
            // Scans pages in adapter order. firstTargetLine becomes the first complete line of the
            // earliest page whose getChapterId equals pageId, and lastTargetLine the last complete
            // line of the latest such page. When no page matches, both fields keep their earlier
            // values.
            List<ReadPageInfo> pageInfoList = pageAdapter.getPageInfos();
            // 找到目标章节第一个完整行
            outer:
            for (int i = 0; i < pageInfoList.size(); i++) {
                ReadPageInfo pageInfo = pageInfoList.get(i);
                if (pageInfo.getChapterId() == pageId) { // 匹配目标章节
                    for (ReadLineInfo line : (List<ReadLineInfo>) pageInfo.getLines()) {
                        if (line.getLineInfo().isComplete()) {
                            firstTargetLine = line;
                            break outer;
                        }
                    }
                }
            }

            // 从下往上找到目标章节最后一个完整行
            for (int i = pageInfoList.size() - 1; i >= 0; i--) {
                ReadPageInfo pageInfo = pageInfoList.get(i);
                if (pageInfo.getChapterId() == pageId) { // 匹配目标章节
                    final List<ReadLineInfo> lines = pageInfo.getLines();

                    for (int j = lines.size() - 1; j >= 0; j--) {
                        if (lines.get(j).getLineInfo().isComplete()) {
                            lastTargetLine = lines.get(j);
                            return;
                        }
                    }
                }
            }
        }

        private boolean isTargetReached(int turnType) {
            // 找到滚动后的第一个行info
            if (turnType == 1 && isSameLine(getFirstCompletelyVisibleLine(), firstTargetLine)) {
                // isSameLine also returns true when either line is null, so a missing target line
                // or no visible line ends the turn as complete.
                return true;
            }
            if (turnType == 2 && isSameLine(getLastCompletelyVisibleLine(), lastTargetLine)) {
                return true;
            }
            return false;
        }

        /**
         * Compared by reference with the lines found after each step, so onTurnProgress fires once
         * per new edge line rather than on every frame.
         */
        private ReadLineInfo reportedFirstLine = null;
        private ReadLineInfo reportedLastLine = null;

        private void scheduleNextStep() {
            removeCallbacks(this);
            ViewCompat.postOnAnimation(ScrollFlipView.this, this);
        }


        /**
         * Removes the pending frame without calling the listener.
         */
        public void stop() {
            isRunning = false;
            removeCallbacks(this);
        }

        @Override
        public void run() {
            // Checked before anything else, so a turn whose target is already on screen completes
            // on its first frame without scrolling.
            if (isTargetReached(turnType)) {
                isRunning = false;
                turnListener.onTurnComplete();
                return;
            }
            // A manual drag during auto reading, which sets touchScrollMode, or a refusal by the
            // listener ends the turn with onTurnStop.
            if (touchScrollMode || !turnListener.canContinueTurn()) {
                isRunning = false;
                turnListener.onTurnStop();
                Logger.info(TAG, "TurnPageScrollRunnale stop scrolling!");
                return;
            }
            // The scroller is reset once per turn, at its first frame past the checks, not on
            // later frames.
            if (!isRunning) {
                autoReadScroller.reset();
                isRunning = true;
            }

            int turnScrollSpeed = 700;// 固定速度
            // The step from computeScrollOffset takes its sign from scrollDirection. When the list
            // cannot move that way, nothing scrolls but the next frame is still scheduled, leaving
            // the end to isTargetReached or canContinueTurn.
            int scrollOffset = autoReadScroller.computeScrollOffset(turnScrollSpeed) * scrollDirection;
            if (pageRecyclerView.canScrollVertically(scrollOffset)) {
                pageRecyclerView.scrollBy(0, scrollOffset);
                ReadLineInfo first = getFirstCompletelyVisibleLine();
                ReadLineInfo last = getLastCompletelyVisibleLine();
                // Type 1 reports when the first complete line changes, type 2 when the last one
                // does.
                if (turnType == 1 && first != reportedFirstLine) {
                    reportedFirstLine = first;
                    turnListener.onTurnProgress();
                } else if (turnType == 2 && last != reportedLastLine) {
                    reportedLastLine = last;
                    turnListener.onTurnProgress();
                }
            }

            scheduleNextStep();

            Logger.info(TAG, "TurnPageScrollRunnale scrolling:" + scrollOffset);
        }

    }

    // 当前追页流程是否在运行
    public boolean isTurnPageRunning() {
        // True only from a turn's first frame past the checks until it ends; a turn that is
        // scheduled but has not run a frame yet reports false.
        return turnPageRunnable.isRunning;
    }

    /**
     * Always returns true; a call while a turn is running retargets that turn.
     */
    public boolean startTurnPage(int turnDirection, long pageId, ITurnPageListener listener) {
        turnPageRunnable.start(turnDirection, pageId, listener);
        return true;
    }

    public void stopTurnPage() {
        turnPageRunnable.stop();
    }

    @Override
    protected boolean isSmoothFlipEnabled() {
        return false;
    }

    @Override
    public boolean isHorizontalFlip() {
        return false;
    }

    /**
     * Fling and scroll gestures return false here, leaving them to the RecyclerView.
     */
    @Override
    public boolean onFlingEnd(MotionPointF v1, MotionPointF v2, ReadPageInfo info) {
        return false;
    }

    @Override
    public boolean onFling(MotionPointF v1, MotionPointF v2, float v3, float v4, ReadPageInfo info) {
        return false;
    }

    @Override
    public boolean onScroll2(MotionPointF v1, MotionPointF v2, float v3, float v4, ReadPageInfo info) {
        return false;
    }

    @Override
    public boolean onDown(MotionPointF motionPointF, ReadPageInfo readPageInfo) {
        super.onDown(motionPointF, readPageInfo);
        // Page offsets are refreshed on touch down, so they are current when a gesture starts.
        updatePageOffsets();
        return false;
    }

    @Override
    protected void onFlipStart(PointF orientation, PointF lastFlipPoint) {

    }

    @Override
    protected void onFlipMove(PointF orientation, PointF lastFlipPoint, float offsetX, float offsetY) {

    }

    @Override
    protected void onFlipCancel(PointF pt) {

    }

    @Override
    protected void onFlipRelease(PointF pt) {

    }

    @Override
    protected TurnPageType getTurnPageType(PointF touchPoint, PointF downPoint) {
        return null;
    }

    @Override
    protected boolean isEdgeFlipEnabled() {
        return false;
    }

    @Override
    public void pauseReading() {
        super.pauseReading();
        // isPaused records a user pause; the touch-scroll paths check it so a drag does not resume
        // auto reading.
        isPaused = true;
        // Only pending frames are removed; the runnable stays for resumeReading.
        if (autoScrollRunnable != null) {
            autoScrollRunnable.cancelScroll();
        }
    }

    @Override
    public void resumeReading() {
        super.resumeReading();
        isPaused = false;
        // startScroll resets the scroller and posts a frame; run still checks isReading and paused
        // before scrolling.
        if (autoScrollRunnable != null) {
            autoScrollRunnable.startScroll();
        }
    }

    @Override
    public boolean moveToLocation(@NonNull PageLocation pageLocation) {
        // The base result decides whether to scroll. On success the page is found in the reader
        // adapter, its offset adjusted for the header mask, and the list jumps there. Example: an
        // adjusted offset of 300 passes -300, so 300 px of the page lie above the padded top edge.
        boolean result = super.moveToLocation(pageLocation);
        if (result && layoutManager != null) {
            ReadPageInfo adjustPageInfo = adapter.findPage(pageLocation);
            if (adjustPageInfo != null) {
                adjustLocationForHeader(adjustPageInfo, pageLocation);

                // The index in the reader adapter's data is used as the RecyclerView position,
                // which holds because DataChangeObserver keeps both lists aligned.
                int index = adapter.getData().indexOf(adjustPageInfo);
                if (index >= 0) {
                    Logger.info(TAG, "scrollToPositionWithOffset,index:" + index + ",pageLocation.getOffset():" + pageLocation.getOffset());
                    updateHeaderFooter(adjustPageInfo);
                    layoutManager.scrollToPositionWithOffset(index, -pageLocation.getOffset());
                }
            }
        }
        return result;
    }

    @Override
    public boolean scrollForwardBy(int distance) {

        // 0 means one screen of content, the height minus both paddings. Example: height 2000 with
        // padding 120 and 80 gives 1800. A negative result becomes 0.
        if (distance == 0) {
            distance = pageRecyclerView.getHeight() - pageRecyclerView.getPaddingTop() - pageRecyclerView.getPaddingBottom();
            if (distance < 0) {
                distance = 0;
            }
        }
        pageRecyclerView.smoothScrollBy(0, distance);
        return true;
    }

    @Override
    public boolean scrollBackwardBy(int distance) {
        // Same default as scrollForwardBy, applied upward.
        if (distance == 0) {
            distance = pageRecyclerView.getHeight() - pageRecyclerView.getPaddingTop() - pageRecyclerView.getPaddingBottom();
            if (distance < 0) {
                distance = 0;
            }
        }

        pageRecyclerView.smoothScrollBy(0, -distance);

        return true;
    }

    @Override
    public void setHeaderMaskHeight(int headerMaskHeight) {
        // The value is also pushed to the RecyclerView, which getHeaderMaskHeight reads back while
        // the header is shown.
        super.setHeaderMaskHeight(headerMaskHeight);

        pageRecyclerView.setHeaderMaskHeight(headerMaskHeight);
    }

    /**
     * 重新加载 Adapter 数据
     */
    public void resetAdapter() {
        // refreshPages runs before notifyDataSetChanged, so the rebind sees the refreshed pages.
        pageAdapter.refreshPages();
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearVisibleSelections() {
        super.clearVisibleSelections();
        // Uses the guarded positions so a stale layout after an adapter shrink does not index past
        // the end; nothing is cleared when either position is out of range.
        final int firstPosition = getFirstVisiblePosition();
        final int lastPosition = getLastVisiblePosition();
        if (firstPosition >= 0 && firstPosition < pageAdapter.getItemCount()
                && lastPosition >= 0 && lastPosition < pageAdapter.getItemCount()) {
            for (int i = firstPosition; i <= lastPosition; i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view instanceof FlipContainerView) {
                    ((FlipContainerView) view).layoutPage(null);
                }
            }
        }
    }

    @Override
    public ReadPageInfo getPageAt(PointF point) {
        // Element 0 of findTouchedPage: the page under the point, or the placeholder page when
        // none is found.
        Object[] pageTouch = findTouchedPage(point.x, point.y);
        ReadPageInfo pageInfo = (ReadPageInfo) pageTouch[0];
        return pageInfo;
    }

    @Override
    public void clearUnderlines() {
        refreshFlipContainers();
    }

    @Override
    public void addUnderline(@NonNull String selectionID, @NonNull QTextPosition fromPosition, @NonNull QTextPosition toPosition) {
        // The range goes to underLineController with the pages from getCurrentPages(false) before
        // the attached containers are updated.
        underLineController.updateSearchUnderlines(getCurrentPages(false), selectionID, fromPosition, toPosition);
        dispatchSelectionToContainers(selectionID, fromPosition, toPosition);
    }

    @Override
    public void onFlipEnd() {

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Nullable
    public ReadPageInfo getFirstVisiblePage2(boolean ignoreMask) {
        final int firstVisiblePosition = getFirstVisiblePosition();
        Logger.info(TAG, "getFirstVisiblePage(),firstVisiblePosition" + firstVisiblePosition);
        ReadPageInfo pageInfo = null;
        if (firstVisiblePosition >= 0 && firstVisiblePosition < pageAdapter.getItemCount()) {
            pageInfo = pageAdapter.getPageInfo(firstVisiblePosition);

            if (ignoreMask && pageInfo != null) {
                int pageHeight = pageInfo.getOffsetY() + pageInfo.getLineCount();
                if (pageHeight <= getHeaderMaskHeight()) {
                    if (firstVisiblePosition + 1 < pageAdapter.getItemCount()) {
                        pageInfo = pageAdapter.getPageInfo(firstVisiblePosition + 1);
                    }

                }
            }
        }
        return pageInfo;
    }

    @Nullable
    public ReadPageInfo getLastVisiblePage() {
        final int lastVisiblePosition = getLastVisiblePosition();
        Logger.info(TAG, "getLastVisiblePage(),lastVisiblePosition" + lastVisiblePosition);

        ReadPageInfo pageInfo = null;
        if (lastVisiblePosition >= 0 && lastVisiblePosition < pageAdapter.getItemCount()) {
            pageInfo = pageAdapter.getPageInfo(lastVisiblePosition);
        }
        return pageInfo;
    }

    /**
     * 将所有子页面应用主题
     */
    private void applyThemeToContainers(YWReaderTheme YWReaderTheme) {
        final RecyclerView recyclerView = pageRecyclerView;
        final int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = recyclerView.getChildAt(i);
            if (child instanceof FlipContainerView) {
                ((FlipContainerView) child).applyTheme(YWReaderTheme);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        resetAdapter();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The RecyclerView fills the whole bounds, the header sits at the top-left and the footer
        // against the bottom, each at its measured size, so clearance for text comes from the
        // scroll padding and mask. Example: height 1920 with a 60 px footer puts the footer top at
        // 1860.
        super.onLayout(changed, left, top, right, bottom);
        if (header != null) {
            View headerView = header.getView();
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        }
        if (footer != null) {
            View footerView = footer.getView();
            footerView.layout(0, bottom - top - footerView.getMeasuredHeight(), footerView.getMeasuredWidth(), bottom - top);
        }
        pageRecyclerView.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drag detection runs only while auto reading and not already in touchScrollMode.
        if (isReading && !touchScrollMode) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touchStartY = (int) ev.getY();
                // ACTION_DOWN is dispatched right away and skips the UP and CANCEL check below.
                return super.dispatchTouchEvent(ev);
            } else if (action == MotionEvent.ACTION_MOVE) {
                int touchMovedY = (int) (ev.getY() - touchStartY);
                // A vertical move of 5 px or more in either direction from the down point switches
                // to touchScrollMode; auto scrolling pauses only when the user has not paused
                // reading. Example: down at 300 and a move to 296 give -4, still below the limit.
                if (Math.abs(touchMovedY) >= 5 && !touchScrollMode) {
                    Logger.info(TAG, "dispatchTouchEvent,ACTION_MOVE,change to AutoScrollMode,pauseAutoRead.");
                    touchScrollMode = true;
                    if (!isPaused) {
                        pauseAutoScroll();
                    }
                }
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (touchScrollMode) {
                final int scrollState = pageRecyclerView.getScrollState();
                Logger.info(TAG, "dispatchTouchEvent,getScrollState:" + scrollState +
                        ",mAutoScrollMode:" + isReading + ",mTouchScrollMode:" + touchScrollMode);
                // While the list is still flinging, touchScrollMode stays set and ScrollListener
                // resumes reading when the scroll reaches IDLE.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    touchScrollMode = false;
                    if (!isPaused) {
                        resumeReading();
                    }
                }
            }
        }

        return (super.dispatchTouchEvent(ev));
    }

    /**
     * 是否为需要滚动定位的特殊行（非继承布局的特殊行）
     */
    private boolean isSelectableSpecialLine(ReadLineInfo lineInfo) {
        // Only QTextSpecialLineInfo lines without inherited layout qualify; other lines return
        // false.
        QTextLineInfo textLineInfo = lineInfo.getLineInfo();
        if (textLineInfo instanceof QTextSpecialLineInfo) {
            QTextSpecialLineInfo specialInfo = (QTextSpecialLineInfo) textLineInfo;
            return !specialInfo.isInheritLayout();
        }
        return false;
    }

    /**
     * The line scrollToTextPosition last scrolled to, compared by reference, so the same line is
     * not scrolled to twice in a row.
     */
    private ReadLineInfo lastSelectedLine = null;

    /**
     * Lines match when page offset, chapter end value and chapter end offset are all equal; a null
     * on either side also counts as a match.
     */
    private boolean isSameLine(ReadLineInfo line1, ReadLineInfo line2) {
        return line1 == null
                || line2 == null
                || line1.getPageOffset() == line2.getPageOffset()
                && line1.getChapterEndLong() == line2.getChapterEndLong()
                && line1.getChapterEndOffset() == line2.getChapterEndOffset();
    }

    @Override
    public void scrollToTextPosition(QTextPosition position, int y) {
        // getFlipMode returns 6 in this class, so the check passes here unless a subclass
        // overrides getFlipMode.
        if (getFlipMode() != 6) {
            return;
        }
        List<ReadPageInfo<?>> visiblePages = getCurrentPages(false);
        if (visiblePages.isEmpty()) return;
        ReadLineInfo firstLine = getFirstCompletelyVisibleLine();
        ReadLineInfo lastLine = getLastCompletelyVisibleLine();
        // Nothing happens unless the visible area has both a first and a last complete line.
        if (firstLine == null || lastLine == null) return;

        for (ReadPageInfo<?> pageInfo : visiblePages) {
            if (QTextPositionUtil.isPositionInPage(position, pageInfo)) {
                for (ReadLineInfo lineInfo : pageInfo.getLines()) {
                    if (lineInfo == lastSelectedLine) continue;
                    if (QTextPositionUtil.isPositionInLine(position, lineInfo)) {
                        // Only lines whose getLineIndex is 1 or 2, or selectable special lines,
                        // trigger a scroll.
                        if (lineInfo.getLineIndex() == 1 || lineInfo.getLineIndex() == 2 || isSelectableSpecialLine(lineInfo)) {
                            lastSelectedLine = lineInfo;
                            float lineYPos = lineInfo.getYPos();
                            int pageIndex = adapter.getData().indexOf(pageInfo);
                            if (pageIndex >= 0) {
                                View view = layoutManager.findViewByPosition(pageIndex);
                                if (view != null) {
                                    // scrollY brings the line's top to y px below the top padding.
                                    // Example: yPos 400, item top 250, padding 100 and y 200 give
                                    // 350, so the list scrolls down by 350.
                                    int scrollY = (int) (lineYPos + view.getTop() - getScrollPaddingTop() - y);
                                    pageRecyclerView.smoothScrollBy(0, scrollY);
                                }
                            }
                        }
                    }
                }
                // 只处理第一个包含该位置的页
                break;
            }
        }
    }

}
