/*
 * Base for eased page flips. Drags arrive at handleTurnScroll, which checks cache and data bounds,
 * records the direction in turnPageType and feeds the subclass start and move hooks. Release moves
 * the current adapter index one step and notifies listeners, while cancel marks the flip as
 * returning. computeScroll polls a Scroller, eased by the configured interpolator, for per-frame
 * updates, and finishing or aborting clears both flip flags. Adapter updates that arrive mid-flip
 * refresh only the next page and defer the current page reload until the animation ends.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.PointF;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.ixlefen.reader.framework.anno.TurnPageType;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;

/**
 * 缓动类翻页效果基类.
 * <p>
 * 本类实现基本的滑动和翻页处理，具体翻页动画怎么实现由子类实现
 */
public abstract class BaseAnimatedFlipView extends BaseFlipView {

    /**
     * Either flag makes isFlipInProgress true, which defers current-page reloads.
     */
    protected boolean isAnimating;
    protected boolean isTurningPage = false; // 是否处于翻页状态中
    protected Scroller scroller;

    /**
     * Deferred current-page reload, queued when the adapter updates mid-flip and run by
     * finishAnimation.
     */
    private UpdateCurrentRunnable pendingUpdateRunnable = null;


    public BaseAnimatedFlipView(Context context, IPageBuilder pageBuilder, @NonNull IReadPageTouchManager readPageTouchManager, IClickRegionTypeDecider clickRegionTypeDecider, @NonNull ITurnPageConfiguration configuration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener onContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, readPageTouchManager, clickRegionTypeDecider, configuration, pageInfoExProvider, selectionContext, onContentPagePrepareListener, drawStateManager);
        // The easing curve depends on the flip mode; the Scroller exists only after the super
        // constructor returns.
        Interpolator interpolator = configuration.getInterpolator(getFlipMode());
        scroller = new Scroller(context, interpolator);
    }

    @Override
    public boolean isFlipInProgress() {
        return isAnimating || isTurningPage;
    }


    @Override
    protected void onAdapterUpdateProcessor() {
        // Mid-flip the current page is left as is and only the incoming page is refreshed; a later
        // update simply replaces the queued runnable.
        if(!isFlipInProgress()){
            resetCurPage2();
        } else {
            Logger.debug("BaseAnimatedFlipView", "isOperatingTurnPage，暂不刷新cur内容");
            pendingUpdateRunnable = new UpdateCurrentRunnable();
            updateNextPage();
        }
    }

    private void resetCurPage2() {
        int curIndexInAdapter = getCurIndexInAdapter();
        // An out-of-range index, such as one equal to the data size after removals, means there is
        // nothing to reload.
        if (curIndexInAdapter < 0 || curIndexInAdapter >= adapter.getData().size()) {
            return;
        }
        ReadPageInfo readPageInfo = adapter.getItem(curIndexInAdapter);
        if (readPageInfo != null) {
            Logger.info("BaseAnimatedFlipView", "resetCurPage()，readPageInfo.getChapterId():" + readPageInfo.getChapterId() + ",readPageInfo:" + readPageInfo);
            setCurrentPageInfo(readPageInfo);
        }
    }

    private void updateNextPage() {

        int nextIndex = -1;

        // While animating, the target is the current index; otherwise it is one step in the drag
        // direction, so current 4 dragging NEXT gives 5. IDLE keeps -1, which the range check
        // rejects.
        if (isAnimating) {
            nextIndex = getCurIndexInAdapter();
        } else if (turnPageType == TurnPageType.NEXT) {
            nextIndex = getCurIndexInAdapter() + 1;
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            nextIndex = getCurIndexInAdapter() - 1;
        }

        if (nextIndex < 0 || nextIndex >= adapter.getData().size()) {
            return;
        }

        ReadPageInfo readPageInfo = adapter.getItem(nextIndex);
        if (readPageInfo != null) {
            Logger.info("BaseAnimatedFlipView", "readPageInfo:" + readPageInfo);
            setNextPageInfo(readPageInfo);
            layoutNextPage();
        }

    }


    @Override
    @CallSuper
    public void abortAnimation() {
        // Acts only if the scroller is still running or a flip is marked animating, and then ends
        // it through finishAnimation so that onAnimationEnd and any deferred update still run.
        if (!scroller.isFinished() || isAnimating) {
            Logger.warn("BaseAnimatedFlipView", "abortAnimation");
            scroller.abortAnimation();
            isTurningPage = false;
            finishAnimation();
        }
        isAnimating = false;
    }

    private void finishAnimation() {
        // Flags are cleared before the hook and the deferred update, because the runnable rechecks
        // isFlipInProgress and would otherwise skip the reload.
        isAnimating = false;
        isTurningPage = false;
        onAnimationEnd();

        if (pendingUpdateRunnable != null) {
            pendingUpdateRunnable.run();
            // Cleared after running, so each queued update runs at most once.
            pendingUpdateRunnable = null;
        }
    }

    @Override
    public void resetStatus() {
        super.resetStatus();
        // Adds clearing the drag flag to the base reset; isAnimating is left as is.
        isTurningPage = false;
    }

    /**
     * 每帧数据的回调，可以在此函数里边进行动画的缓动操作
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        //Compute the current scrolling position
        if (scroller.computeScrollOffset()) {
            //获取当前scroller的位移量
            updateAnimationFrame();
        } else if (isAnimating) {
            // Reached on the first frame after the scroller finishes; clearing isAnimating makes
            // later frames skip this branch.
            finishAnimation();
        }
    }

    /**
     * Called on each frame in which computeScrollOffset reports the scroller still moving.
     */
    protected abstract void updateAnimationFrame();


    /**
     * 切换到下一页
     */
    @Override
    protected boolean turnToNextPage() {
        // At the last page nothing changes and false is returned.
        if (hasNextPage()) {
            beforePageChange(getCurPageLocation(), getNextPageLocation());
            // Listeners hear of the change before the adjacent page is loaded as the next page.
            setNextPageInfo(adapter.getItem(getCurIndexInAdapter() + 1));
            return true;
        }
        return false;
    }

    /**
     * 设置为拖动前一页模式
     */
    @Override
    protected boolean turnToPrePage() {
        if (hasPrevPage()) {
            beforePageChange(getCurPageLocation(), getPrePageLocation());
            setNextPageInfo(adapter.getItem(getCurIndexInAdapter() - 1));
            return true;
        }
        return false;
    }

    @Override
    protected boolean handleTurnScroll(TurnPageType scrollType, PointF lastTouchPoint, PointF currentTouchPoint, float distanceX, float distanceY, ReadPageInfo readPageInfo) {

        if (flipViewListener == null) {
            return false;
        }

        boolean isLoadingPage = flipViewListener != null && flipViewListener.isFlipEnabled();

        Logger.info("BaseAnimatedFlipView", "handleFlipScroll,isLoadingPage:" + isLoadingPage);

        // When this flag is on, a drag also needs the target page ready: NEXT asks isPageAvailable
        // and PREVIOUS asks isPageCached for the current page id. An IDLE drag keeps isNoCache
        // true and is refused.
        if (isLoadingPage) {
            // 是否有缓存
            boolean isNoCache = true;
            if (scrollType == TurnPageType.NEXT) {
                //向左滑动，判断下一页缓存中没有，不允许向左滑动
                isNoCache = !flipViewListener.isPageAvailable(getCurPageLocation().getId());
            } else if (scrollType == TurnPageType.PREVIOUS) {
                //向右滑动，判断前面一章缓存是否有，没有的话，不允许向右滑动
                isNoCache = !flipViewListener.isPageCached(getCurPageLocation().getId());
            }
            Logger.info("BaseAnimatedFlipView", "handleFlipScroll,isLoadingPage:" + isLoadingPage + ",isNoCache:" + isNoCache);
            if (isNoCache) {
                return false;
            }
        }


        // 是否向左滑动，并已经到了下边界
        if (scrollType == TurnPageType.NEXT && !hasNextPage()) {
            // Refusing here leaves turnPageType untouched, so no flip starts at a data boundary.
            return false;
        }

        if (scrollType == TurnPageType.PREVIOUS && !hasPrevPage()) {
            return false;
        }


        // An idle view starts a new flip once a direction is known, an animating one aborts that
        // animation and restarts the flip in the new direction, and a flip already being dragged
        // just keeps moving. Returning true tells the caller the drag was taken.
        if (turnPageType == TurnPageType.IDLE) {

            if (scrollType != TurnPageType.IDLE) {
                turnPageType = scrollType;
                Logger.info("BaseAnimatedFlipView", "onFlipScrollStart,newScrollType:" + scrollType);
                onFlipStart(lastTouchPoint, currentTouchPoint);
                onFlipMove(lastTouchPoint, currentTouchPoint, distanceX,distanceY);
            }
        } else if (isAnimating) {
            if (scrollType != TurnPageType.IDLE) {
                abortAnimation();
                turnPageType = scrollType;
                onFlipStart(lastTouchPoint, currentTouchPoint);
                onFlipMove(lastTouchPoint, currentTouchPoint, distanceX,distanceY);
            }
        } else {

            onFlipMove(lastTouchPoint, currentTouchPoint, distanceX,distanceY);
        }

        return true;
    }

    @Override
    protected void onFlipCancel(PointF startPoint) {
        // Marks the flip as going back; listeners get true when the cancelled flip was toward the
        // next page.
        isReturningBack = true;
        pagerFlipListener.onAnimStart(turnPageType == TurnPageType.NEXT);
        onFlipStart(startPoint);
    }

    protected abstract void onFlipStart(PointF startPoint);

    @Override
    protected void onFlipRelease(PointF startPoint) {
        //结束一次滑动
        isReturningBack = false;

        // The subclass ends the flip first; the adapter index then moves one step in the flip
        // direction, and IDLE leaves it unchanged.
        onFlipEnd(startPoint);
        PageLocation oldLocation = getCurPageLocation();
        if (turnPageType == TurnPageType.NEXT) {
            setCurIndexInAdapter(getCurIndexInAdapter() + 1);
            notifyPageChanged(oldLocation, getCurPageLocation());
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            setCurIndexInAdapter(getCurIndexInAdapter() - 1);
            notifyPageChanged(oldLocation, getCurPageLocation());
        }
    }


    protected abstract void onFlipEnd(PointF startPoint);


    protected abstract void onAnimationEnd();

    class UpdateCurrentRunnable implements Runnable {
        @Override
        public void run() {
            // Rechecked at run time, so if onAnimationEnd has already begun another flip the
            // reload is skipped.
            if (!isFlipInProgress()) {
                resetCurPage2();
            }
        }
    }

}
