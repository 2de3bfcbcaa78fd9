package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.database.Observable;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.ixlefen.reader.engine.QTextPosition;
import com.ixlefen.reader.framework.R;
import com.ixlefen.reader.framework.YWReaderDebug;
import com.ixlefen.reader.framework.anno.ClickRegionType;
import com.ixlefen.reader.framework.anno.TurnPageType;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.callback.IPageFlipListener;
import com.ixlefen.reader.framework.contract.IPageCallback;
import com.ixlefen.reader.framework.contract.IPageUnderLiner;
import com.ixlefen.reader.framework.controller.EngineContext;
import com.ixlefen.reader.framework.controller.PageUnderLineController;
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor;
import com.ixlefen.reader.framework.controller.event.IPageGetter;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.controller.para.IParaEndSignature;
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.selection.ISelectionController;
import com.ixlefen.reader.framework.setting.IBitmapLoader;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.OnScrollListener;
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.ScrollFlipView;
import com.ixlefen.reader.framework.view.pager.BaseFlipContainerView;
import com.ixlefen.reader.framework.view.pager.FlipContainerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class BaseFlipView extends ViewGroup implements IGestureInterceptor,
        IPageUnderLiner, IPageCallback, IPageGetter, EngineContext.Setter {

    /**
     * 当前是否正在阅读阅读
     */
    protected volatile boolean isReading;
    /**
     * Returned by getAutoReadListener and called by startAutoRead without a null check, so
     * setAutoReadListener must run before startAutoRead.
     */
    protected AutoReadListener autoReadListener;
    /**
     * 当前状态是否是暂停阅读
     */
    protected boolean paused;
    /**
     * 当前是否是按住状态
     */
    private boolean touching;
    /**
     * Optional; when null, page moves still happen but nobody gets beforePageChange or
     * onPageChanged.
     */
    private PageChangeListener pageChangeListener;

    /**
     * 当前的翻页模式
     *
     * @see TurnPageType
     */
    protected TurnPageType turnPageType = TurnPageType.IDLE;

    /**
     * Created in the constructor; the observer asks it whether a changed, inserted or removed
     * range affects the current cursor.
     */
    private AdapterHelper adapterHelper;
    /**
     * Passed to both containers by setEngineContext, and to each container when it is first
     * created.
     */
    protected EngineContext engineContext;
    /**
     * Receives onSetPageInfo for each page bound to a container, plus the edge and centre tap
     * actions. It is used without null checks, so it must be set before a page is bound or a tap
     * is handled.
     */
    protected IPageFlipListener pagerFlipListener;

    /**
     * 段尾签操作类
     */
    protected IParaEndSignature.Operator paraEndOperator;

    /**
     * Handed to a container only when initCurrentView or initNextView first creates it; a later
     * change does not reach containers already built.
     */
    protected ISelectionController selectionController;

    /**
     * Defaults to empty; like bookName, it is copied into a container only at creation time.
     */
    protected String bookId = "";
    protected String bookName = "";
    protected OnScrollListener onScrollListener;
    /**
     * Passed to the FlipContainerView constructor, so it must be set before the containers are
     * created to take effect.
     */
    protected IBitmapLoader bitmapLoader;

    /**
     * 下划线管理器
     */
    protected PageUnderLineController underLineController;
    /**
     * Optional. When it is null, isFirstPage and isLastPage return false, the ignore checks never
     * block a turn, and handleTurnScroll refuses every drag.
     */
    protected FilpViewListener flipViewListener;
    /**
     * 页眉页脚相关
     */
    protected IPageHeaderFooterFactory headerFooterFactory;

    /**
     * 当前屏幕展示的View ，实现view复用
     */
    protected BaseFlipContainerView currentContainer;
    /**
     * 下一次展示的View
     */
    protected BaseFlipContainerView nextContainer;

    /**
     * 当前翻页是否已提交确认翻页
     */
    protected boolean turnCompleted;

    /**
     * 当前翻页动画是否为回弹（取消翻页）
     */
    protected boolean isReturningBack;

    /**
     * 初始情况adapter是空的，等待数据加载
     */
    protected Adapter<ReadPageInfo> adapter;
    /**
     * A single instance, registered on each adapter in setAdapter and removed on an adapter switch
     * or in onFlipViewRemoved. Android's Observable rejects registering it twice and removing it
     * when it is not registered.
     */
    private final FlipViewDataObserver dataObserver = new FlipViewDataObserver();
    /**
     * Called in insertion order by notifyBuffChanged; the same listener added twice is called
     * twice.
     */
    private final List<BuffChangeListener> buffChangeListeners = new ArrayList<>();
    /**
     * 当前页在AdapterData中的位置
     */
    private int curIndexInAdapter = -1;
    /**
     * adapter是否有数据
     */
    private boolean adapterEmpty = true;

    /**
     * Consulted per flip mode on whether drags animate, whether taps may turn, and whether a
     * released drag commits the turn.
     */
    @NonNull
    protected ITurnPageConfiguration turnPageConfiguration;
    protected IPageBuilder pageBuilder;
    protected IPageInfoExProvider pageInfoExProvider;
    /**
     * Gets raw events from onTouchEvent and decides interception; gesture callbacks come back to
     * this view as the registered interceptor.
     */
    @NonNull
    protected IReadPageTouchManager touchManager;
    @NonNull
    protected IClickRegionTypeDecider clickRegionTypeDecider;
    /**
     * Supplies the theme drawable that applyBackground sets on both containers.
     */
    protected DrawStateManager drawStateManager;
    protected ISelectionContext selectionContext;

    /**
     * Final and built in the constructor; as an inner class it reads this view's configuration and
     * cursor.
     */
    private final FlipScrollProcessor scrollProcessor;
    protected IOnContentPagePrepareListener contentPagePrepareListener;

    /**
     * Only stores collaborators and wires the touch manager. The containers are not created here;
     * initCurrentView and initNextView build them later.
     */
    public BaseFlipView(Context context, IPageBuilder pageBuilder,
            @NonNull IReadPageTouchManager touchManager,
            IClickRegionTypeDecider clickRegionTypeDecider,
            @NonNull ITurnPageConfiguration turnPageConfiguration,
            IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext,
            IOnContentPagePrepareListener listener, DrawStateManager drawStateManager) {
        super(context);
        this.turnPageConfiguration = turnPageConfiguration;
        this.pageInfoExProvider = pageInfoExProvider;
        this.pageBuilder = pageBuilder;
        this.touchManager = touchManager;
        this.clickRegionTypeDecider = clickRegionTypeDecider;
        this.drawStateManager = drawStateManager;
        // Must run before any adapter notification can arrive, because the range callbacks use
        // adapterHelper.
        initAdapterHelper();
        this.selectionContext = selectionContext;

        // This goes to the override further down, which paints only the containers. Both are still
        // null here, so nothing is painted yet.
        setBackgroundColor(Color.TRANSPARENT);

        // The touch manager then asks getPageAt for the page under a touch.
        touchManager.setPageGetter(this);

        // 并且拦截该手势
        touchManager.addInterceptor(this);

        // Built after the touch manager is wired; the gesture callbacks onScroll2, onFling,
        // onFlingEnd and onScrollEnd all delegate to it.
        this.scrollProcessor = new FlipScrollProcessor();

        this.contentPagePrepareListener = listener;
    }

    /**
     * Takes the offered size for both AT_MOST and EXACTLY. For example, AT_MOST 1920 gives 1920,
     * so wrap_content fills the parent's offer.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // wrap_content、match_parent、具体数值；UNSPECIFIED 时为 0
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        return 0;
    }

    /**
     * Same rule for width: EXACTLY 1080 gives 1080, and UNSPECIFIED gives 0.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // wrap_content、match_parent、具体数值；UNSPECIFIED 时为 0
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        return 0;
    }

    private void initFirstPage() {
        selectFirstPage();
    }

    /**
     * Points the cursor at item 0 and binds that item to the current container. With empty data
     * nothing happens, so the cursor keeps its previous value.
     */
    private void selectFirstPage() {
        List<ReadPageInfo> pages = adapter.getData();
        if (pages.size() > 0) {
            ReadPageInfo pageInfo = adapter.getItem(0);
            curIndexInAdapter = 0;
            setCurrentPageInfo(pageInfo);
        }
    }

    /**
     * Recomputed after setAdapter and at the start of each observer callback, so touch gating
     * follows the data size.
     */
    private void updateEmptyState() {
        adapterEmpty = adapter.getData().size() <= 0;
    }

    /**
     * Builds the position of a line's end. The absolute end is used when the current page's
     * position type carries absolute positions; the page offset, chapter end offset and paragraph
     * number are used when it carries relative positions. Both can apply at once. A null line
     * returns a new position with nothing set.
     */
    private QTextPosition buildEndPosition(@Nullable ReadLineInfo lineInfo) {
        QTextPosition pos = new QTextPosition();
        if (lineInfo != null) {
            // The line lies on the current page, whose position type tells which offsets hold.
            ReadPageInfo page = getCurrentPage();
            int type = page == null ? QTextPosition.POS_TYPE_NOT_INIT : page.getPositionType();
            if (QTextPosition.hasAbsolutePos(type)) {
                pos.setAbsoluteOffset(lineInfo.getAbsEnd());
            }
            if (QTextPosition.hasRelativePos(type)) {
                pos.setRelativeOffset(lineInfo.getPageOffset(), lineInfo.getChapterEndOffset());
                if (lineInfo.getParaItem() != null) {
                    pos.setChapterParaIndex(lineInfo.getParaItem().getParaNo());
                }
            }
        }
        return pos;
    }

    /**
     * Start-of-line counterpart of buildEndPosition: it uses the line's absolute start. The
     * relative part takes the page offset together with getChapterEndLong, and the paragraph
     * number when the line has a paragraph item.
     */
    private QTextPosition buildStartPosition(@Nullable ReadLineInfo lineInfo) {
        QTextPosition pos = new QTextPosition();
        if (lineInfo != null) {
            // The line lies on the current page, whose position type tells which offsets hold.
            ReadPageInfo page = getCurrentPage();
            int type = page == null ? QTextPosition.POS_TYPE_NOT_INIT : page.getPositionType();
            if (QTextPosition.hasAbsolutePos(type)) {
                pos.setAbsoluteOffset(lineInfo.getAbsStart());
            }
            if (QTextPosition.hasRelativePos(type)) {
                pos.setRelativeOffset(lineInfo.getPageOffset(), lineInfo.getChapterEndLong());
                if (lineInfo.getParaItem() != null) {
                    pos.setChapterParaIndex(lineInfo.getParaItem().getParaNo());
                }
            }
        }
        return pos;
    }

    /**
     * Used when a backward turn is requested while the listener reports no earlier page; the pager
     * listener is told through onActionEnd instead of a turn being made.
     */
    private void triggerFirstPageFlipPrev() {
        pagerFlipListener.onActionEnd();
    }

    /**
     * Used when a forward turn is requested past the listener's last page; it reports
     * onActionCancel to the pager listener.
     */
    private void triggerLastPageFlipNext() {
        pagerFlipListener.onActionCancel();
    }

    /**
     * Asks the flip view listener rather than the adapter: true only when a listener is set and it
     * reports no next page. hasNextPage, by contrast, checks only the adapter's loaded data.
     */
    protected boolean isLastPage() {
        return flipViewListener != null && !flipViewListener
                .hasNextPage();
    }

    /**
     * Returns at most one page, the current one; shouldNext does not change the result here. The
     * method is public and non-final, so a subclass showing several pages can override it.
     */
    public List<ReadPageInfo<?>> getCurrentPages(boolean shouldNext) {
        List<ReadPageInfo<?>> rs = new ArrayList<>();
        ReadPageInfo currentPageInfo = getCurrentPage();
        if (currentPageInfo != null) {
            rs.add(currentPageInfo);
        }
        return rs;
    }

    @Deprecated
    public boolean isScrollFlip() {
        return (this instanceof ScrollFlipView);
    }

    /**
     * The touch manager's scroll, fling and scroll-end callbacks all go to scrollProcessor, which
     * keeps the accept or refuse state for the current drag.
     */
    @Override
    public boolean onScroll2(@Nullable MotionPointF firstPoint, MotionPointF curPoint, float distanceX,
            float distanceY, ReadPageInfo pageInfo) {
        return scrollProcessor.onScroll(firstPoint, curPoint, distanceX, distanceY, pageInfo);
    }

    @Override
    public boolean onFlingEnd(MotionPointF firstPoint, MotionPointF curPoint, ReadPageInfo info) {
        return scrollProcessor.onFlingEnd(firstPoint, curPoint, info);
    }

    @Override
    public boolean onFling(MotionPointF lastPoint, MotionPointF curPoint, float velocityX,
            float velocityY, ReadPageInfo pageInfo) {
        return scrollProcessor.onFling(lastPoint, curPoint, velocityX, velocityY, pageInfo);
    }

    /**
     * The base class has no auto-read. The listener is told first, then an IllegalStateException
     * is thrown when YWReaderDebug.enabled is set; otherwise the call just returns.
     */
    public void startAutoRead() {
        getAutoReadListener().onAutoReadStart();
        if (YWReaderDebug.enabled) {
            throw new IllegalStateException("当前翻页模式: " + getFlipMode() + " 不支持自动阅读");
        }
    }

    /**
     * No-op by default; modes with auto-read override it.
     */
    public void stopAutoRead() {
    }

    /**
     * Stops a running turn animation at once. Flip modes without an animation have nothing to stop.
     */
    public void abortAnimation() {
    }

    /**
     * Per-mode switches and hooks; the defaults suit the paged, horizontally turning modes.
     */
    protected boolean isSmoothFlipEnabled() {
        return true;
    }

    /**
     * Defaults to true for paged modes.
     */
    public boolean isHorizontalFlip() {
        return true;
    }

    protected boolean isEdgeFlipEnabled() {
        return true;
    }

    /**
     * True for any index inside the adapter data. With 3 items, indexes 0 to 2 give true, while 3
     * or -1 give false; it is false while there is no adapter.
     */
    public boolean canSwitchTo(int index) {
        return index >= 0 && adapter != null && index < adapter.getData().size();
    }

    /**
     * Same rule as canSwitchTo.
     */
    public boolean supportsPageIndex(int index) {
        return canSwitchTo(index);
    }

    public boolean supportsDragFlip() {
        return true;
    }

    public void clearVisibleSelections() {
    }

    /**
     * Calls each registered listener in order with the ids of the old and new page location. The
     * size is read once before the loop, so a listener added during the loop is not called this
     * round.
     */
    public void notifyBuffChanged(long fontPageId, long backPageId) {
        int listenerSize = buffChangeListeners.size();
        for (int i = 0; i < listenerSize; i++) {
            BuffChangeListener listener = buffChangeListeners.get(i);
            listener.onBuffChanged(fontPageId, backPageId);
        }
    }

    protected void notifyPageChanged(PageLocation curPageLocation,
            PageLocation nextPageLocation) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(curPageLocation, nextPageLocation);
        }
    }

    /**
     * Jumps to a location without animation. The page comes from adapter.findPage, and its index
     * from an equals lookup in getData. The same before, bind and after sequence as a turn
     * follows. When the adapter has no page for the location, it returns false and changes
     * nothing.
     */
    public boolean moveToLocation(@NonNull PageLocation pageLocation) {
        Logger.info("BaseFlipView", "try moveToLocation(),pageLocation:" + pageLocation);
        // The old location is captured before the cursor moves, so both listener calls receive old
        // and new.
        PageLocation currentPageLocation = getCurPageLocation();
        ReadPageInfo readPageInfo = adapter.findPage(pageLocation);
        if (readPageInfo != null) {
            List<ReadPageInfo> pages = adapter.getData();
            int pageIndex = pages.indexOf(readPageInfo);
            beforePageChange(currentPageLocation, pageLocation);
            curIndexInAdapter = pageIndex;
            Logger.info("BaseFlipView", "readPageInfo:" + readPageInfo);
            setCurrentPageInfo(readPageInfo);

            // Buff listeners hear of this only when the two location ids differ.
            pageChanged(currentPageLocation, pageLocation);
            Logger.info("BaseFlipView", "moveToLocation()，succeed");
            return true;
        }
        return false;
    }

    /**
     * The subclass maps the tap point to a region; handleClickRegion always returns true, so the
     * tap is always consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionPointF event, ReadPageInfo readPageInfo,
            Vector<ReadPageInfo> visiblePageList) {
        ClickRegionType touchType = decideClickRegion(event.getPointF());
        return handleClickRegion(touchType);
    }

    /**
     * On finger-up, the configuration decides from drag start, drag end and view size whether the
     * turn commits. The subclass then animates the turn through onFlipRelease or the bounce-back
     * through onFlipCancel.
     */
    protected void handleFlipRelease(PointF firstPoint, PointF secondPoint) {
        boolean canTurnPage = turnPageConfiguration
                .shouldStartTurn(getFlipMode(), firstPoint, secondPoint, getWidth(), getHeight());
        if (canTurnPage) {
            onFlipRelease(secondPoint);
        } else {
            onFlipCancel(secondPoint);
        }
    }

    /**
     * Detaches the observer so the adapter stops calling into this view. It needs a prior
     * setAdapter, because Android's Observable rejects removing an observer that was never
     * registered.
     */
    public void onFlipViewRemoved() {
        Logger.info("BaseFlipView", "onFlipViewRemoved " + this);
        if (adapter != null) {
            adapter.removeObserver(dataObserver);
        }
    }

    /**
     * Passes the flag to both containers: scrolling sets true, and handleScrollUp sets false
     * before the release is handled.
     */
    public void setPageCurrent(boolean isCurrent) {
        if (currentContainer != null) {
            currentContainer.setPageCurrent(isCurrent);
        }
        if (nextContainer != null) {
            nextContainer.setPageCurrent(isCurrent);
        }
    }

    /**
     * Backgrounds are reapplied from drawStateManager first, then each container applies the
     * theme.
     */
    public void applyTheme(YWReaderTheme theme) {
        applyBackground(getWidth(), getHeight());
        if (nextContainer != null) {
            nextContainer.applyTheme(theme);
        }
        if (currentContainer != null) {
            currentContainer.applyTheme(theme);
        }
    }

    /**
     * Ignored when either location is null. The page listener always hears of the change; buff
     * listeners do only when ids differ, so 10 to 10 notifies the page listener alone, while 10 to
     * 11 notifies both.
     */
    protected void pageChanged(PageLocation curPageLocation, PageLocation nextPageLocation) {
        if (curPageLocation == null || nextPageLocation == null) {
            return;
        }
        Logger.info("BaseFlipView", "pageChanged(),curPageLocation:" + curPageLocation
                + ",nextPageLocation:" + nextPageLocation);
        notifyPageChanged(curPageLocation, nextPageLocation);
        if (isPageChanged(curPageLocation, nextPageLocation)) {
            notifyBuffChanged(curPageLocation.getId(), nextPageLocation.getId());
        }
    }

    /**
     * Sets paused only while reading, so pausing when idle leaves it unset.
     */
    public void pauseReading() {
        if (isReading()) {
            paused = true;
        }
    }

    public void refreshHeaderFooter() {
        if (nextContainer != null) {
            nextContainer.refreshHeaderFooter();
        }
        if (currentContainer != null) {
            currentContainer.refreshHeaderFooter();
        }
    }

    public abstract boolean isFlipInProgress();

    /**
     * Bounds the current page by its first and last lines turned into positions. The underline
     * controller then places the given position relative to those bounds. underLineController must
     * have been set.
     */
    public IPageUnderLiner.PointLocation locatePoint(String key, QTextPosition position) {
        QTextPosition startPos = buildStartPosition(getFirstCompletelyVisibleLine());
        QTextPosition endPos = buildEndPosition(getLastCompletelyVisibleLine());
        return underLineController.locatePoint(key, position, startPos, endPos);
    }

    /**
     * The current container gets a null rect, while the next container gets the full view bounds.
     */
    public void layoutCurrentPage() {
        if (currentContainer != null) {
            currentContainer.layoutPage(null);
        }
    }

    /**
     * For a 1080 by 1920 view this passes Rect(0, 0, 1080, 1920).
     */
    protected void layoutNextPage() {
        if (nextContainer != null) {
            nextContainer.layoutPage(new Rect(0, 0, getWidth(), getHeight()));
        }
    }

    /**
     * Forwards the loaded chapter id to the flip view listener's onPageChanged, when a listener is
     * set.
     */
    @Override
    public void onPageLoaded(long pageChapterId) {
        if (flipViewListener != null) {
            flipViewListener.onPageChanged(pageChapterId);
        }
    }

    /**
     * Lays out the current container, then the next one.
     */
    public void refreshViews() {
        Logger.info("BaseFlipView", "refreshViews: ");
        layoutCurrentPage();
        layoutNextPage();
    }

    /**
     * Clears both containers, so neither the shown page nor the page waiting underneath keeps
     * stale underlines.
     */
    @Override
    public void clearUnderlines() {
        if (currentContainer != null) {
            currentContainer.clearUnderlines();
        }
        if (nextContainer != null) {
            nextContainer.clearUnderlines();
        }
    }

    /**
     * Subclasses must call super here. Otherwise turnPageType stays NEXT or PREVIOUS, and
     * handleTurnScroll treats the next drag as a continuation and goes straight to onFlipMove.
     */
    @CallSuper
    public void resetStatus() {
        turnPageType = TurnPageType.IDLE;
        // 重置状态
        turnCompleted = false;
        Logger.debug("BaseFlipView", "resetStatus");
    }

    /**
     * The controller is updated for the current pages first. Then both containers get the
     * underline, so the page shown after a turn carries it as well.
     */
    @Override
    public void addUnderline(@NonNull String siganature, @NonNull QTextPosition startPercent,
            @NonNull QTextPosition endPercent) {
        underLineController.updateSearchUnderlines(
                getCurrentPages(false), siganature,
                startPercent, endPercent);
        if (currentContainer != null) {
            currentContainer.addUnderline(siganature, startPercent, endPercent);
        }
        if (nextContainer != null) {
            nextContainer.addUnderline(siganature, startPercent, endPercent);
        }
    }

    /**
     * Clears paused whether or not reading is active.
     */
    public void resumeReading() {
        paused = false;
    }

    /**
     * With no data every event is consumed, so it reaches neither the children nor onTouchEvent.
     * Otherwise the event goes through normal ViewGroup dispatch (onInterceptTouchEvent, children,
     * onTouchEvent), and touching records whether a finger is down.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (adapterEmpty) {
            return true;
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touching = false;
                    break;
                default:
                    break;
            }
            boolean result = super.dispatchTouchEvent(e);
            Logger.info("BaseFlipView", "dispatchTouchEvent(),event:" + e + ",result:" + result);
            return result;
        }
    }

    /**
     * The point is not used: the answer is always the current page, or null when there is no
     * adapter or the cursor is out of range.
     */
    @Override
    public ReadPageInfo getPageAt(PointF point) {
        if (adapter == null) {
            return null;
        } else if (curIndexInAdapter < 0 || curIndexInAdapter >= adapter.getData().size()) {
            return null;
        } else {
            return adapter.getItem(curIndexInAdapter);
        }
    }

    /**
     * NonNull is not enforced at runtime, so null is checked here and silently skipped.
     */
    public void addBuffChangeListener(@NonNull BuffChangeListener listener) {
        if (listener != null) {
            buffChangeListeners.add(listener);
        }
    }

    /**
     * The subclass classifies a drag from its start and current points as NEXT, PREVIOUS or IDLE;
     * the scroll processor and handleTurnScroll use that result.
     */
    protected abstract TurnPageType getTurnPageType(PointF firstPoint, PointF secondPoint);

    /**
     * Called before the cursor moves; skipped when either location is null.
     */
    protected void beforePageChange(PageLocation lastPageLocation, PageLocation nextPageLocation) {
        if (lastPageLocation == null || nextPageLocation == null) {
            return;
        }
        Logger.info("BaseFlipView", "beforePageChange(),curPageLocation:" + lastPageLocation
                + ",nextPageLocation:" + nextPageLocation);
        if (pageChangeListener != null) {
            pageChangeListener.beforePageChange(lastPageLocation, nextPageLocation);
        }
    }

    /**
     * Both containers get the current theme drawable; the width and height do not change what is
     * set. Called on size change and on theme change.
     */
    protected void applyBackground(int w, int h) {
        if (nextContainer != null) {
            ViewCompat.setBackground(nextContainer, drawStateManager.getThemeDrawable());
        }
        if (currentContainer != null) {
            ViewCompat.setBackground(currentContainer, drawStateManager.getThemeDrawable());
        }
    }

    /**
     * The subclass maps a tap point to PREVIOUS, NEXT, CENTER or another region for
     * handleClickRegion.
     */
    protected abstract ClickRegionType decideClickRegion(PointF event);


    /**
     * Hook that the data observer calls only when the view is attached and the cursor is valid.
     */
    protected void onAdapterUpdateProcessor() {
        // default do nothing
    }

    /**
     * Swaps only the references. Child order in the ViewGroup and page bindings are not touched.
     */
    protected void swapContainers() {
        BaseFlipContainerView temp = nextContainer;
        nextContainer = currentContainer;
        currentContainer = temp;
    }

    public AutoReadListener getAutoReadListener() {
        return autoReadListener;
    }

    /**
     * Key passed to turnPageConfiguration for every per-mode decision.
     */
    public abstract int getFlipMode();

    /**
     * Returns 0 when there is no current location; otherwise the adapter reports the size for the
     * current location's id.
     */
    public int getCurChapterListSize() {
        int ret = 0;
        PageLocation pageLocation = getCurPageLocation();
        if (pageLocation != null) {
            ret = adapter.getChapterSize(pageLocation.getId());
        }
        return ret;
    }

    protected int getCurIndexInAdapter() {
        return curIndexInAdapter;
    }

    /**
     * Logs an error and returns null when the cursor is outside the data, for example -1 before
     * any page is selected. Both branches read the adapter, so one must be set.
     */
    public PageLocation getCurPageLocation() {
        Logger.info("BaseFlipView", "getCurPageLocation(),curIndexInAdapter:" + curIndexInAdapter);
        if (curIndexInAdapter >= 0 && curIndexInAdapter < adapter.getData().size()) {
            ReadPageInfo pageInfo = adapter.getItem(curIndexInAdapter);
            PageLocation pageLocation = adapter.getLocation(pageInfo);
            Logger.info("BaseFlipView", "getCurPageLocation(),pageLocation:" + pageLocation);
            return pageLocation;
        } else {
            Logger.error("BaseFlipView", "getCurPageLocation() illeageState!!!"
                    + ",curIndexInAdapter:" + curIndexInAdapter
                    + ",data size:" + adapter.getData().size());
            return null;
        }
    }

    /**
     * Same bounds rule as getPageAt: null without an adapter or with the cursor out of range.
     */
    @Nullable
    public ReadPageInfo getCurrentPage() {
        if (adapter == null) {
            return null;
        } else if (curIndexInAdapter < 0 || curIndexInAdapter >= adapter.getData().size()) {
            return null;
        } else {
            return adapter.getItem(curIndexInAdapter);
        }
    }

    /**
     * Works only with a SimpleReadPageAdapter, where it collects every page of each group that
     * contains a current page. The break adds a group once, even when several current pages lie in
     * it. Any other adapter gives an empty vector.
     */
    @Override
    public Vector<ReadPageInfo> getCurrentPageList() {
        Vector<ReadPageInfo> rs = new Vector<ReadPageInfo>();
        List<ReadPageInfo<?>> curs = getCurrentPages(false);
        if (curs != null && curs.size() > 0) {
            // 包含当前页的分组中的所有页面
            if (adapter instanceof SimpleReadPageAdapter) {
                SimpleReadPageAdapter simadapter = (SimpleReadPageAdapter) adapter;
                Map<Long, List<ReadPageInfo>> pageGroupList = simadapter.getPageGroups();
                for (Map.Entry<Long, List<ReadPageInfo>> entry : pageGroupList.entrySet()) {
                    List<ReadPageInfo> tem = entry.getValue();
                    for (ReadPageInfo readPageInfo : curs) {
                        if (tem.contains(readPageInfo)) {
                            rs.addAll(tem);
                            break;
                        }
                    }
                }
            }
        }

        return rs;
    }

    /**
     * Returns the current page's first line; null when there is no page or the page has no lines.
     */
    @Nullable
    public ReadLineInfo getFirstCompletelyVisibleLine() {
        ReadPageInfo currentPage = getCurrentPage();
        if (currentPage != null) {
            List<ReadLineInfo> list = currentPage.getLines();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * Returns the current page's last line, under the same null rules.
     */
    @Nullable
    public ReadLineInfo getLastCompletelyVisibleLine() {
        ReadPageInfo currentPage = getCurrentPage();
        if (currentPage != null) {
            List<ReadLineInfo> list = currentPage.getLines();
            if (list != null && !list.isEmpty()) {
                return list.get(list.size() - 1);
            }
        }
        return null;
    }

    /**
     * Returns the item after the cursor. With the cursor at -1 and data present, this is item 0.
     */
    @Nullable
    public ReadPageInfo getNextPage() {
        int index = curIndexInAdapter + 1;
        if (adapter != null && index >= 0 && index < adapter.getData().size()) {
            return adapter.getItem(index);
        }
        return null;
    }

    /**
     * Returns null when the cursor is on the last item; for example, cursor 4 with 5 items gives
     * index 5, which is out of range.
     */
    protected PageLocation getNextPageLocation() {
        int nextIndex = curIndexInAdapter + 1;
        Logger.info("BaseFlipView", "getNextPageLocation(),nextIndex:" + nextIndex);
        if (nextIndex >= 0 && nextIndex < adapter.getData().size()) {
            ReadPageInfo nextReadPageInfo = adapter.getItem(nextIndex);
            PageLocation nextPageLocation = adapter.getLocation(nextReadPageInfo);
            Logger.info("BaseFlipView", "getNextPageLocation(),pageLocation:" + nextPageLocation);
            return nextPageLocation;
        } else {
            return null;
        }
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public IPageBuilder getPageBuilder() {
        return pageBuilder;
    }

    public IPageHeaderFooterFactory getPageHeaderFooterFactory() {
        return headerFooterFactory;
    }

    /**
     * Returns null at the start of the data: cursor 0 gives preIndex -1.
     */
    protected PageLocation getPrePageLocation() {
        int preIndex = curIndexInAdapter - 1;
        Logger.info("BaseFlipView", "getPrePageLocation(),preIndex:" + preIndex);
        if (preIndex >= 0 && preIndex < adapter.getData().size()) {
            ReadPageInfo prePageInfo = adapter.getItem(preIndex);
            PageLocation prePageLocation = adapter.getLocation(prePageInfo);
            Logger.info("BaseFlipView", "getPrePageLocation(),pageLocation:" + prePageLocation);
            return prePageLocation;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 in paged modes; the padding getters below work the same way, and scrolling modes
     * can override them.
     */
    public int getHeaderMaskHeight() {
        return 0;
    }

    public int getScrollPaddingBottom() {
        return 0;
    }

    public int getScrollPaddingTop() {
        return 0;
    }

    /**
     * Returns true so the touch manager keeps delivering the rest of the gesture; overrides must
     * call super.
     */
    @Override
    @CallSuper
    public boolean onDown(MotionPointF point, ReadPageInfo currentPage) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionPointF event, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionPointF event, ReadPageInfo readPageInfo) {
        return false;
    }

    /**
     * The commit step of a forward turn. The old location is captured and announced, the cursor
     * advances, the new page is bound to the current container, and pageChanged gets the fresh
     * location. At the end of the data it returns false with nothing changed; for example, cursor
     * 2 of 3 items fails.
     */
    protected boolean turnToNextPage() {
        if (hasNextPage()) {
            PageLocation curPageLocation = getCurPageLocation();
            beforePageChange(curPageLocation, getNextPageLocation());
            ++curIndexInAdapter;
            ReadPageInfo readPageInfo = adapter.getItem(curIndexInAdapter);
            Logger.info("BaseFlipView", "readPageInfo:" + readPageInfo);
            setCurrentPageInfo(readPageInfo);
            pageChanged(curPageLocation, getCurPageLocation());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Backward twin of turnToNextPage: it fails with no change when the cursor is 0.
     */
    protected boolean turnToPrePage() {
        if (hasPrevPage()) {
            PageLocation curPageLocation = getCurPageLocation();
            beforePageChange(curPageLocation, getPrePageLocation());
            --curIndexInAdapter;
            ReadPageInfo readPageInfo = adapter.getItem(curIndexInAdapter);
            Logger.info("BaseFlipView", "readPageInfo:" + readPageInfo);
            setCurrentPageInfo(readPageInfo);
            pageChanged(curPageLocation, getCurPageLocation());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the child views; each subclass supplies its own version.
     */
    public abstract void rebuildChildViews();

    public void setHeaderMaskHeight(int curHeight) {
    }

    public void scrollToTextPosition(QTextPosition qTextPosition,
            int anchorMode) {
    }

    public abstract boolean scrollForwardBy(int info);

    public abstract boolean scrollBackwardBy(int info);

    public void setScrollPadding(int topPadding, int bottomPadding) {
    }

    /**
     * Drives each move of a drag. It refuses with false when no flip view listener is set or the
     * load-state gate blocks. Otherwise it starts or continues the turn and returns true, even
     * when the move starts nothing.
     */
    protected boolean handleTurnScroll(TurnPageType type, PointF firstPoint, PointF curPoint,
            float x, float y, ReadPageInfo currentPage) {
        if (flipViewListener == null) {
            return false;
        }
        boolean needCacheCheck = flipViewListener != null && flipViewListener.isFlipEnabled();

        if (needCacheCheck) {
            boolean shouldInterceptTurnPage;
            // While the listener reports isFlipEnabled, a forward turn continues only if the
            // current page id is available, and a backward turn only if it is cached.
            if (turnPageType == TurnPageType.NEXT) {
                boolean hasCache = flipViewListener.isPageAvailable(getCurPageLocation().getId());
                shouldInterceptTurnPage = !hasCache;
            } else if (turnPageType == TurnPageType.PREVIOUS) {
                boolean hasCache = flipViewListener.isPageCached(getCurPageLocation().getId());
                shouldInterceptTurnPage = !hasCache;
            } else {
                shouldInterceptTurnPage = true;
            }
            if (shouldInterceptTurnPage) {
                return false;
            }
        }

        // On the first accepted move, the direction is recorded only if the adapter has a page
        // that way. Start and first move then run in the same call, so the subclass sees the start
        // point before any movement. An IDLE type starts nothing, but the event is still consumed.
        if (turnPageType == TurnPageType.IDLE) {
            if (type == TurnPageType.IDLE) {
                // 未开始翻页，并且检测到当前不是有效的action，则拦截当前事件
            } else if (type == TurnPageType.NEXT) {
                if (hasNextPage()) {
                    turnPageType = type;
                    onFlipStart(firstPoint, curPoint);
                    onFlipMove(firstPoint, curPoint, x, y);
                }
            } else {
                if (hasPrevPage()) {
                    turnPageType = type;
                    onFlipStart(firstPoint, curPoint);
                    onFlipMove(firstPoint, curPoint, x, y);
                }
            }
        } else {
            // Later moves skip the direction check: the direction stays fixed until resetStatus.
            onFlipMove(firstPoint, curPoint, x, y);
        }
        return true;
    }

    /**
     * Called when a turn finishes; it does nothing by default, and release below is likewise
     * empty.
     */
    public void onFlipEnd() {

    }

    public void release() {

    }

    /**
     * On finger-up, a turn in progress is marked not current and passed to handleFlipRelease, but
     * only if the adapter still has a page in that direction. With IDLE nothing happens. It always
     * returns true.
     */
    protected boolean handleScrollUp(PointF firstPoint, PointF curPoint) {
        Logger.info("BaseFlipView", "handleScrollUp,point:" + curPoint
                + ",turnPageType:" + turnPageType);
        if (turnPageType == TurnPageType.NEXT) {
            if (hasNextPage()) {
                setPageCurrent(false);
                handleFlipRelease(firstPoint, curPoint);
            }
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            if (hasPrevPage()) {
                setPageCurrent(false);
                handleFlipRelease(firstPoint, curPoint);
            }
        }
        return true;
    }

    /**
     * Subclass hooks run in the order start, any number of moves, then either release or cancel,
     * all within one drag.
     */
    protected abstract void onFlipStart(PointF firstPoint, PointF curPoint);

    protected abstract void onFlipMove(PointF firstPoint, PointF curPoint, float x, float y);

    protected abstract void onFlipCancel(PointF curPoint);

    protected abstract void onFlipRelease(PointF curPoint);

    /**
     * Every tap is consumed. Without a current location it is ignored. PREVIOUS and NEXT turn only
     * when the configuration allows tap turns for this mode. A loading page without cache swallows
     * the tap, and at the listener's first or last page the pager listener is told instead of
     * turning. CENTER reports onActionStart.
     */
    protected boolean handleClickRegion(ClickRegionType touchType) {
        Logger.info("BaseFlipView", "handleSingleTap(),touchType:" + touchType);

        if (getCurPageLocation() == null) {
            return true;
        }
        switch (touchType) {
            case PREVIOUS:
                if (turnPageConfiguration.canTurnPage(getFlipMode())) {
                    // True while the listener reports loading and the current page is not cached,
                    // so a tap does not start a turn toward a page that is missing.
                    if (ignorePrePageAction(getCurPageLocation().getId())) {
                        Logger.info("BaseFlipView", "handleSingleTap(),is loadingpage and no cache");
                    } else {
                        if (isFirstPage()) {
                            Logger.info("BaseFlipView", "handleSingleTap(),isFirstPage,so triggerFirstPageFlipPrev");
                            triggerFirstPageFlipPrev();
                        } else {
                            // The subclass performs the one-page backward turn.
                            scrollBackwardBy(0);
                        }
                    }
                } else {
                    Logger.info("BaseFlipView",
                            "handleSingleTap(),turnPageConfiguration cannot clickTurnPage");
                }
                break;
            case NEXT:
                if (turnPageConfiguration.canTurnPage(getFlipMode())) {
                    if (ignoreNextPageAction(getCurPageLocation().getId())) {
                        Logger.info("BaseFlipView", "handleSingleTap(),is loadingpage and no cache");
                    } else {
                        if (isLastPage()) {
                            Logger.info("BaseFlipView", "handleSingleTap(),isLastPage,so triggerLastPageFlipNext");
                            triggerLastPageFlipNext();
                        } else {
                            scrollForwardBy(0);
                        }
                    }
                } else {
                    Logger.info("BaseFlipView",
                            "handleSingleTap(),turnPageConfiguration cannot clickTurnPage");
                }
                break;
            case CENTER:
                pagerFlipListener.onActionStart();
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Checks only the loaded data: cursor 4 with 5 items gives index 5, so the result is false.
     * isLastPage asks the listener instead.
     */
    protected boolean hasNextPage() {
        int index = curIndexInAdapter + 1;
        boolean ret = index >= 0 && index < adapter.getData().size();
        Logger.info("BaseFlipView", "hasNextPage():" + ret);
        return ret;
    }

    /**
     * Cursor 0 gives index -1, so the result is false.
     */
    protected boolean hasPrevPage() {
        int index = curIndexInAdapter - 1;
        boolean ret = index >= 0 && index < adapter.getData().size();
        Logger.info("BaseFlipView", "hasPrevPage():" + ret);
        return ret;
    }

    @Override
    public boolean onShowPress(MotionPointF event, ReadPageInfo readPageInfo) {
        // do nothing
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionPointF event, ReadPageInfo readPageInfo) {
        return false;
    }

    @Override
    public boolean onUp(MotionPointF point, ReadPageInfo readPageInfo) {
        return true;
    }

    /**
     * The touch manager decides whether this view takes the gesture away from its children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = touchManager.isIntercepting(ev);
        Logger.info("BaseFlipView", "onInterceptTouchEvent,result:" + ret);
        return ret;
    }

    /**
     * Defaults to false, so the observer's layout check never logs here unless a subclass reports
     * layout work.
     */
    public boolean isLayoutComputing() {
        return false;
    }

    /**
     * Both containers are laid over the same rectangle, stacked on top of each other.
     */
    @Override
    @CallSuper
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (nextContainer != null) {
            nextContainer.layout(l, t, r, b);
        }
        if (currentContainer != null) {
            currentContainer.layout(l, t, r, b);
        }
    }

    /**
     * super runs first, the children are measured with the same specs, then this view's size is
     * taken from the specs, with 0 for UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Backgrounds are reapplied so the theme drawable is set again after each resize.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.info("BaseFlipView",
                String.format("onSizeChanged, w = %s, h = %s, oldw = %s, oldh = %s", w, h, oldw,
                        oldh));
        applyBackground(w, h);
    }

    /**
     * Both the touch manager and the default handling run for every event, since both values are
     * computed before the OR; the event counts as consumed if either says so.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Logger.info("BaseFlipView", "onTouchEvent(),event:" + e.getAction());
        boolean processTouchEvent = touchManager.onTouchEvent(e);
        boolean superOnTouchEvent = super.onTouchEvent(e);
        Logger.info("BaseFlipView", "onTouchEvent(),processTouchEvent:" + processTouchEvent
                + ",superOnTouchEvent:" + superOnTouchEvent);
        return processTouchEvent || superOnTouchEvent;
    }

    /**
     * True only when a listener is set, it reports isFlipEnabled, and it does not report the
     * current page id as available. For example, isFlipEnabled true with isPageAvailable(id) false
     * blocks a forward tap or drag.
     */
    public boolean ignoreNextPageAction(long curPageId) {
        if (flipViewListener != null) {
            boolean isLoadingPage = flipViewListener.isFlipEnabled();
            Logger.info("BaseFlipView", "ignoreNextPageAction(),isLoadingPage:" + isLoadingPage);
            if (isLoadingPage && !flipViewListener
                    .isPageAvailable(curPageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Backward counterpart: blocked when isFlipEnabled is true and the current page id is not
     * cached.
     */
    public boolean ignorePrePageAction(long curPageId) {
        if (flipViewListener != null) {
            boolean isLoadingPage = flipViewListener.isFlipEnabled();
            Logger.info("BaseFlipView", "ignorePrePageAction(),isLoadingPage:" + isLoadingPage);
            if (isLoadingPage && !flipViewListener.isPageCached(curPageId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The end of a plain scroll is handled like a release through the processor's onCancel.
     */
    @Override
    public boolean onScrollEnd(MotionPointF lastPoint, MotionPointF curPoint, ReadPageInfo pageInfo) {
        return scrollProcessor.onCancel(lastPoint, curPoint, pageInfo);
    }

    void initAdapterHelper() {
        adapterHelper = new AdapterHelper();
    }

    /**
     * Detaches the observer from the old adapter, attaches it to the new one, binds item 0, then
     * recomputes the empty flag. The cursor resets to 0 only when the new data is non-empty.
     * Passing the same adapter again removes and then re-adds the observer.
     */
    public void setAdapter(@NonNull Adapter adapter) {
        Adapter<ReadPageInfo> oldAdapter = this.adapter;
        // remove old observer from the old adapter
        if (oldAdapter != null) {
            oldAdapter.removeObserver(dataObserver);
        }

        this.adapter = adapter;
        if (adapter != null) {
            adapter.addObserver(dataObserver);
        }
        // Binding item 0 calls setCurrentPageInfo, which needs pagerFlipListener whenever the
        // current container already exists.
        initFirstPage();
        updateEmptyState();
    }

    public void setAutoReadListener(AutoReadListener autoReadListener) {
        this.autoReadListener = autoReadListener;
    }

    /**
     * Colours the two containers rather than this ViewGroup itself, so the view's own background
     * is left as it was.
     */
    @Override
    public void setBackgroundColor(int color) {
        FrameLayout layout = currentContainer;
        if (layout != null) {
            layout.setBackgroundColor(color);
        }
        FrameLayout nextLayout = nextContainer;
        if (nextLayout != null) {
            nextLayout.setBackgroundColor(color);
        }
    }

    public void setBitmapLoader(IBitmapLoader bitmapLoader) {
        this.bitmapLoader = bitmapLoader;
    }

    /**
     * Reaches only containers created after this call.
     */
    public void setCurBookID(String bookId) {
        this.bookId = bookId;
    }

    public void setCurBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Moves the cursor without binding a page or notifying listeners; the caller must rebind the
     * page itself.
     */
    protected void setCurIndexInAdapter(int index) {
        Logger.info("BaseFlipView", "setCurIndexInAdapter,curIndexInAdapter:" + index);
        this.curIndexInAdapter = index;
    }

    /**
     * Acts only when the current container exists. The page is bound, the pager listener gets old
     * and new pages with true for current, underlines are cleared on both containers, and the page
     * is laid out again. pageInfo must be non-null, since the log line reads it.
     */
    public void setCurrentPageInfo(ReadPageInfo pageInfo) {
        if (currentContainer != null) {
            ReadPageInfo readPageInfo = currentContainer.getPageInfo();
            Logger.info("BaseFlipView",
                    "setCurrentPageInfo，pageInfo.getChapterId:" + pageInfo.getChapterId() +
                            ",oldPage:" + (readPageInfo == null ? "" : readPageInfo.getPageInfoExKind()) +
                            ",newPageInfo.getPageInfoExKind():" + pageInfo
                            .getPageInfoExKind());
            currentContainer.setPageInfo(pageInfo);
            pagerFlipListener.onSetPageInfo(readPageInfo, pageInfo, true);
            clearUnderlines();
            layoutCurrentPage();
        }
    }

    /**
     * Next-container twin of setCurrentPageInfo, flagged false. Underlines are not cleared here.
     */
    protected void setNextPageInfo(ReadPageInfo pageInfo) {
        if (nextContainer != null) {
            ReadPageInfo pageInfo1 = nextContainer.getPageInfo();
            Logger.info("BaseFlipView",
                    "setNextPageInfo，pageInfo.getChapterId:" + pageInfo.getChapterId() +
                            ",oldPage:" + (pageInfo1 == null ? "" : Integer.valueOf(pageInfo1.getPageInfoExKind())) +
                            ",newPageInfo.getPageInfoExKind():"
                            + pageInfo.getPageInfoExKind());
            nextContainer.setPageInfo(pageInfo);
            pagerFlipListener.onSetPageInfo(pageInfo1, pageInfo, false);
            layoutNextPage();
        }
    }

    /**
     * Stored for containers created later and pushed to any that already exist.
     */
    public void setEngineContext(EngineContext e) {
        this.engineContext = e;
        if (currentContainer != null) {
            currentContainer.setEngineContext(engineContext);
        }
        if (nextContainer != null) {
            nextContainer.setEngineContext(engineContext);
        }
    }

    public void setListener(FilpViewListener listener) {
        this.flipViewListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setPageHeaderFooterFactory(IPageHeaderFooterFactory headerFooterFactory) {
        this.headerFooterFactory = headerFooterFactory;
    }

    public void setPageUnderLineController(PageUnderLineController underLineController) {
        this.underLineController = underLineController;
    }

    public void setPagerFlipListener(IPageFlipListener pagerFlipListener) {
        this.pagerFlipListener = pagerFlipListener;
    }

    public void setParaEndSignatureController(IParaEndSignature.Operator paraEndOperator) {
        this.paraEndOperator = paraEndOperator;
    }

    public void setSelectionController(ISelectionController selectionController) {
        this.selectionController = selectionController;
    }

    /**
     * Creates the current container once, configured from the fields as they are at that moment,
     * then adds it as a child. A second call without removing it first fails, because
     * ViewGroup.addView throws IllegalStateException for a child that already has a parent.
     */
    protected void initCurrentView() {
        if (currentContainer == null) {
            currentContainer = new FlipContainerView(getContext(), pageBuilder,
                    drawStateManager,
                    bitmapLoader,
                    contentPagePrepareListener);
            currentContainer.setEngineContext(engineContext);

            LayoutParams flipViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            currentContainer.setLayoutParams(flipViewLayoutParams);

            currentContainer.setId(R.id.cvCurrentPager);
            currentContainer.setTag("Current");
            // Only this container is flagged as the current page at creation; the next container
            // is not.
            currentContainer.setIsCurrentPage(true);
            currentContainer.setBookName(bookName);
            currentContainer.setBookId(bookId);
            currentContainer.setPageViewCallBack(this);
            currentContainer.setParaEndController(paraEndOperator);
            currentContainer.setPageInfoExProvider(pageInfoExProvider);
            // The scroll-mode flag is fixed at creation from the runtime type of this view.
            currentContainer.setIsScrollFlip(isScrollFlip());
            currentContainer.setPageHeaderFooterFactory(getPageHeaderFooterFactory());

            currentContainer.setSelectionController(selectionController);
            currentContainer.setPageUnderLineController(underLineController);
            currentContainer.setSelectionContext(selectionContext);
            // Called after every setter, so initialisation sees the full configuration.
            currentContainer.onPageInitialized();
        }
        addView(currentContainer);
    }

    /**
     * Same as initCurrentView for the next container, with the same single-add rule and no
     * current-page flag.
     */
    protected void initNextView() {
        if (nextContainer == null) {
            nextContainer = new FlipContainerView(getContext(), pageBuilder,
                    drawStateManager,
                    bitmapLoader,
                    contentPagePrepareListener);
            nextContainer.setEngineContext(engineContext);
            LayoutParams flipViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            nextContainer.setLayoutParams(flipViewLayoutParams);

            nextContainer.setId(R.id.cvNextPager);
            nextContainer.setTag("Next");
            nextContainer.setBookName(bookName);
            nextContainer.setBookId(bookId);
            nextContainer.setPageViewCallBack(this);
            nextContainer.setParaEndController(paraEndOperator);
            nextContainer.setPageInfoExProvider(pageInfoExProvider);
            nextContainer.setIsScrollFlip(isScrollFlip());
            nextContainer.setPageHeaderFooterFactory(getPageHeaderFooterFactory());

            nextContainer.setSelectionController(selectionController);
            nextContainer.setPageUnderLineController(underLineController);
            nextContainer.setSelectionContext(selectionContext);
            nextContainer.onPageInitialized();
        }
        addView(nextContainer);
    }

    public boolean isReading() {
        return isReading;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * True when either location is null or the ids differ; ids 7 and 7 give false.
     */
    protected boolean isPageChanged(PageLocation lastPageLocation, PageLocation curPageLocation) {
        boolean ret =
                lastPageLocation == null || curPageLocation == null || lastPageLocation.getId()
                        != curPageLocation.getId();
        return ret;
    }

    /**
     * Listener-based like isLastPage: true only when a listener is set and it reports no previous
     * page.
     */
    protected boolean isFirstPage() {
        return flipViewListener != null && !flipViewListener
                .hasPrevPage();
    }

    /**
     * Gets the previous location id as left and the new one as right, from pageChanged through
     * notifyBuffChanged.
     */
    public interface BuffChangeListener {

        void onBuffChanged(long left, long right);
    }

    /**
     * beforePageChange fires before the cursor moves and onPageChanged after the new page is
     * bound; both always receive non-null locations.
     */
    public interface PageChangeListener {

        void onPageChanged(PageLocation curPageLocation, PageLocation nextPageLocation);

        void beforePageChange(PageLocation curPageLocation, PageLocation nextPageLocation);

    }

    /**
     * Every callback is an empty default. The three-argument onItemRangeChanged forwards to the
     * two-argument form, so an observer may override either one.
     */
    public static abstract class AdapterDataObserver {

        public void onChanged() {

        }

        public void onItemRangeChanged(int positionStart, int itemCount) {

        }

        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {

        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {

        }

        public void onPageExtraChanged(long pageId) {

        }

    }

    /**
     * Each callback logs if layout is in progress, refreshes the empty flag, adjusts the cursor
     * where needed, and may then ask the subclass to refresh.
     */
    private class FlipViewDataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            // Only logs; it never throws.
            assertNotInLayoutOrScroll(null);
            updateEmptyState();
            triggerUpdateProcessor();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            assertNotInLayoutOrScroll(null);
            updateEmptyState();
            Logger.info("BaseFlipView", "onItemRangeChanged,curIndexInAdapter:" + curIndexInAdapter);
            // With no current page, any change goes to triggerUpdateProcessor, which selects item
            // 0 when there is data.
            if (curIndexInAdapter < 0) {
                triggerUpdateProcessor();
                return;
            }
            // adapterHelper decides whether the changed range touches the current cursor;
            // unrelated changes are ignored.
            if (adapterHelper.checkItemRangeChanged(curIndexInAdapter, positionStart, itemCount, payload)) {
                triggerUpdateProcessor();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            assertNotInLayoutOrScroll(null);
            updateEmptyState();
            Logger.info("BaseFlipView", "onItemRangeInserted,curIndexInAdapter:" + curIndexInAdapter);
            if (curIndexInAdapter < 0) {
                triggerUpdateProcessor();
                return;
            } else if (adapterHelper.checkItemRangeInserted(curIndexInAdapter, positionStart, itemCount)) {
                curIndexInAdapter += itemCount;
                triggerUpdateProcessor();
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            assertNotInLayoutOrScroll(null);
            updateEmptyState();
            Logger.info("BaseFlipView", "onItemRangeRemoved,curIndexInAdapter:" + curIndexInAdapter);
            if (curIndexInAdapter < 0) {
                triggerUpdateProcessor();
                return;
            } else if (adapterHelper.checkItemRangeRemoved(curIndexInAdapter, positionStart, itemCount)) {
                // A cursor past the removed range shifts down by the count; otherwise it falls to
                // positionStart. For example, cursor 8 with 3 items removed at 2 becomes 5.
                if (curIndexInAdapter > (positionStart + itemCount)) {
                    curIndexInAdapter -= itemCount;
                } else {
                    curIndexInAdapter = positionStart;
                }
                // Clamps the cursor to the last item; when the data is now empty this gives -1.
                if (curIndexInAdapter >= adapter.getData().size()) {
                    curIndexInAdapter = adapter.getData().size() - 1;
                }
                triggerUpdateProcessor();
            }
        }

        /**
         * Logs an error, without throwing, whenever isLayoutComputing reports true; a null message
         * is logged as empty.
         */
        void assertNotInLayoutOrScroll(String message) {
            if (isLayoutComputing()) {
                Logger.error("BaseFlipView",
                        "assertNotInLayoutOrScroll,Cannot call this method while FlipView is computing a layout or scrolling." +
                                "message:" + (message == null ? "" : message));
            }
        }

        /**
         * Normalises the cursor before calling the hook. -1 with data becomes 0, any other
         * out-of-range value becomes -1, and empty data gives -1. For example, size 4 with cursor
         * 6 ends at -1 and the hook is skipped. The page at the new cursor is not bound here.
         */
        void triggerUpdateProcessor() {
            if (adapter.getData().size() > 0) {
                if (curIndexInAdapter == -1) {
                    curIndexInAdapter = 0;
                } else if (curIndexInAdapter < 0 || curIndexInAdapter >= adapter.getData().size()) {
                    curIndexInAdapter = -1;
                }

            } else {
                curIndexInAdapter = -1;
            }
            boolean isAttached = isAttachedToWindow();
            Logger.info("BaseFlipView", "triggerUpdateProcessor(),isAttached:" + isAttached
                    + ",curIndexInAdapter:" + curIndexInAdapter);
            // The hook runs only on an attached view with a valid cursor.
            if (!isAttached || curIndexInAdapter == -1) {
                return;
            }
            Logger.info("BaseFlipView", "执行 onAdapterUpdateProcessor");
            onAdapterUpdateProcessor();
        }

    }

    /**
     * Abstract page source. The notify methods are final and fan out to every registered observer
     * through the private observable.
     */
    public static abstract class Adapter<T extends ReadPageInfo> {

        private final AdapterDataObservable observable = new AdapterDataObservable();

        public abstract void refresh();

        public abstract T getItem(int index);

        public final void notifyChanged() {
            observable.notifyChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount,
                @Nullable Object payload) {
            observable.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            observable.notifyItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            observable.notifyItemRangeRemoved(positionStart, itemCount);
        }

        public final void notifyPageExtraChanged(long pageId) {
            observable.notifyPageExtraChanged(pageId);
        }

        /**
         * Android's Observable throws IllegalArgumentException for null and IllegalStateException
         * if the observer is already registered.
         */
        public void addObserver(@NonNull AdapterDataObserver observer) {
            observable.registerObserver(observer);
        }

        /**
         * Throws IllegalStateException if the observer was never registered.
         */
        public void removeObserver(@NonNull AdapterDataObserver observer) {
            observable.unregisterObserver(observer);
        }

        /**
         * Looks up the page for a location; moveToLocation treats null as not found.
         */
        public abstract T findPage(@NonNull PageLocation pageLocation);

        public abstract int getChapterSize(long pageId);

        /**
         * Must not return null; size and index checks throughout the view read it directly.
         */
        @NonNull
        public abstract List<T> getData();

        @Nullable
        public abstract PageLocation getLocation(T page);

    }

    /**
     * Each notify loops from the last observer to the first, so an observer that unregisters
     * itself mid-loop does not cause another observer to be skipped.
     */
    static class AdapterDataObservable extends Observable<AdapterDataObserver> {

        public void notifyChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public void notifyPageExtraChanged(long pageId) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onPageExtraChanged(pageId);
            }
        }

    }

    /**
     * Per-drag state. scrollEnabled becomes false when the first move of a drag is refused, and
     * stays false until the gesture ends. flipScrolling marks that the first move was handled, so
     * canStartScroll runs once per drag. Fling, fling end and scroll end all reset both flags.
     */
    private class FlipScrollProcessor {

        private boolean scrollEnabled = true;
        private boolean flipScrolling = false;

        /**
         * On scroll end in an animated mode, a drag that was not refused is released through
         * handleScrollUp. The state is reset in every case, and the result is true when nothing is
         * released.
         */
        public boolean onCancel(MotionPointF lastPoint, MotionPointF curPoint,
                ReadPageInfo pageInfo) {
            Logger.info("BaseFlipView", "onCancel()");
            PointF pointF = lastPoint.getPointF();
            PointF curPointF = curPoint.getPointF();
            boolean result = true;
            if (turnPageConfiguration.isAnimating(getFlipMode()) && scrollEnabled) {
                result = handleScrollUp(pointF, curPointF);
            }
            flipScrolling = false;
            scrollEnabled = true;
            return result;
        }

        /**
         * Same release-and-reset rule as onCancel, for a fling.
         */
        public boolean onFling(MotionPointF firstPoint, MotionPointF curPoint, float velocityX,
                float velocityY, ReadPageInfo currentPage) {
            PointF firstPointF = firstPoint.getPointF();
            PointF curPointF = curPoint.getPointF();
            boolean result = true;
            if (turnPageConfiguration.isAnimating(getFlipMode()) && scrollEnabled) {
                result = handleScrollUp(firstPointF, curPointF);
            }
            flipScrolling = false;
            scrollEnabled = true;
            return result;
        }

        /**
         * A missing start point is consumed without action. Drags count only when the mode
         * animates turns. For example, a first move toward NEXT on the last loaded page makes
         * canStartScroll return false; scrollEnabled then stays false and later moves are consumed
         * without turning until the gesture ends.
         */
        public boolean onScroll(@Nullable MotionPointF firstPoint, MotionPointF curPoint,
                float distanceX, float distanceY, ReadPageInfo currentPage) {
            Logger.info("BaseFlipView", "onScroll(),isFlipScrollEnable:" + scrollEnabled
                    + ",isFlipScrolling:" + flipScrolling);
            if (firstPoint == null) {
                return true;
            }
            PointF firstPointF = firstPoint.getPointF();
            PointF curPointF = curPoint.getPointF();
            if (turnPageConfiguration.isAnimating(getFlipMode()) && scrollEnabled) {
                TurnPageType scrollType = getTurnPageType(firstPointF, curPointF);
                // Only the first move of a drag runs the start check.
                if (!flipScrolling) {
                    scrollEnabled = canStartScroll(scrollType);
                }
                if (scrollEnabled) {
                    // Containers are marked current while the drag moves; handleScrollUp marks
                    // them not current at release.
                    setPageCurrent(true);
                    boolean result = handleTurnScroll(
                            scrollType, firstPointF, curPointF, distanceX, distanceY, currentPage);
                    flipScrolling = true;
                    return result;
                }
            }
            return true;
        }

        /**
         * Same release-and-reset rule as onCancel, at the end of a fling.
         */
        public boolean onFlingEnd(MotionPointF firstPoint, MotionPointF curPoint,
                ReadPageInfo pageInfo) {
            PointF firstPointF = firstPoint.getPointF();
            PointF curPointF = curPoint.getPointF();
            boolean result = true;
            if (turnPageConfiguration.isAnimating(getFlipMode()) && scrollEnabled) {
                result = handleScrollUp(firstPointF, curPointF);
            }
            flipScrolling = false;
            scrollEnabled = true;
            return result;
        }

        /**
         * Refuses when there is no current location and allows an IDLE move. For NEXT or PREVIOUS
         * it refuses while that page is loading without cache. At the listener's first or last
         * page it tells the pager listener and refuses. Otherwise it allows the drag only if the
         * adapter has a page in that direction.
         */
        private boolean canStartScroll(TurnPageType scrollType) {
            if (getCurPageLocation() == null) {
                return false;
            } else {
                if (scrollType != TurnPageType.IDLE) {
                    long curId = getCurPageLocation().getId();
                    if (scrollType == TurnPageType.NEXT) {
                        boolean ignoreNext = ignoreNextPageAction(curId);
                        Logger.info("BaseFlipView",
                                "onScrollStart,ignoreNextPageAction():" + ignoreNext + ",curId:"
                                        + curId);
                        if (ignoreNext) {
                            return false;
                        }
                        if (isLastPage()) {
                            triggerLastPageFlipNext();
                            return false;
                        } else {
                            return hasNextPage();
                        }
                    } else if (scrollType == TurnPageType.PREVIOUS) {
                        boolean ignorePre = ignorePrePageAction(curId);
                        Logger.info("BaseFlipView",
                                "onScrollStart,ignorePrePageAction():" + ignorePre + ",curId:"
                                        + curId);
                        if (ignorePre) {
                            return false;
                        }
                        if (isFirstPage()) {
                            triggerFirstPageFlipPrev();
                            return false;
                        } else {
                            return hasPrevPage();
                        }
                    }
                }
            }
            return true;
        }


    }

}
