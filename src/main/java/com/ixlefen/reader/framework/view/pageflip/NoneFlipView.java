/*
 * Turns pages at once with no animation. Touch gestures only report progress to
 * turnPageConfiguration; releasing or cancelling fires the pager listener callbacks back to back
 * and resets state in the same call. Programmatic turns call onFlipRelease directly with a fixed
 * point. flipStarted marks a gesture from its start until resetStatus, and while it is set adapter
 * updates do not refresh the current page.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.PointF;

import com.ixlefen.reader.framework.anno.ClickRegionType;
import com.ixlefen.reader.framework.anno.TurnPageType;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.utils.TouchUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;

public class NoneFlipView extends BaseFlipView {
    /**
     * Set by onFlipStart and cleared only by resetStatus; isFlipInProgress reports it.
     */
    protected boolean flipStarted = false;

    public NoneFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager touchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfiguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener iOnContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, touchManager, clickRegionTypeDecider, turnPageConfiguration, pageInfoExProvider, selectionContext,
                iOnContentPagePrepareListener, drawStateManager);
    }



    @Override
    public int getFlipMode() {
        return 0;
    }

    /**
     * Every ending, whether released or cancelled, notifies the configuration and then clears
     * status, which also clears flipStarted.
     */
    private void resetFlipState() {
        turnPageConfiguration.onTurnCancel(getFlipMode());
        resetStatus();
    }

    @Override
    public boolean isFlipInProgress() {
        return flipStarted;
    }

    @Override
    protected TurnPageType getTurnPageType(PointF firstTouchPoint, PointF currentTouchPoint) {
        int scrollDirection = turnPageConfiguration.getStartPage(getFlipMode());
        return TouchUtil.checkScrollDirection(firstTouchPoint.x, currentTouchPoint.x, scrollDirection);
    }

    @Override
    public boolean scrollForwardBy(int duration) {
        Logger.debug("NoneFlipView", "nextPage: ");
        abortAnimation();
        if (hasNextPage()) {
            turnPageType = TurnPageType.NEXT;
            // The point passed is not read by onFlipRelease here; the turn happens immediately.
            onFlipRelease(new PointF(getWidth(), getHeight()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onAdapterUpdateProcessor() {
        // 只有在未滑动的时候才更新当前页面视图
        if (!isFlipInProgress()) {
            // Reloads the current page from the adapter, and skips it when the adapter has no item
            // at that index.
            ReadPageInfo readPageInfo = adapter.getItem(getCurIndexInAdapter());
            if (readPageInfo != null) {
                Logger.debug("NoneFlipView", "readPageInfo:" + readPageInfo);
                setCurrentPageInfo(readPageInfo);
                refreshViews();
            }
        }
    }

    @Override
    protected void onFlipStart(PointF firstTouchPoint, PointF currentTouchPoint) {
        Logger.debug("NoneFlipView", "onFlipStart(),mLoadType:" + turnPageType);
        flipStarted = true;
        turnPageConfiguration.onTurnStart(getFlipMode(), firstTouchPoint, currentTouchPoint);
    }

    @Override
    protected void onFlipMove(PointF firstTouchPoint, PointF currentTouchPoint, float velocityX, float velocityY) {
        turnPageConfiguration.onTurnProgress(getFlipMode(), firstTouchPoint, currentTouchPoint,
                velocityX, velocityY, getWidth(), getHeight());
    }

    @Override
    protected void onFlipCancel(PointF endPoint) {
        Logger.debug("NoneFlipView", "onFlipCancel()");
        isReturningBack = true;
        // With no animation, start, flip and end are reported one after another so listeners still
        // see a complete cycle.
        pagerFlipListener.onAnimStart(turnPageType == TurnPageType.NEXT);
        pagerFlipListener.onFlipStart();
        pagerFlipListener.onAnimEnd();
        resetFlipState();
    }

    @Override
    protected void onFlipRelease(PointF endPoint) {
        Logger.debug("NoneFlipView", "onFlipRelease()");
        isReturningBack = false;
        // Any type other than NEXT turns to the previous page.
        if (turnPageType == TurnPageType.NEXT) {
            turnToNextPage();
        } else {
            turnToPrePage();
        }
        pagerFlipListener.onFlipStart();
        pagerFlipListener.onAnimEnd();
        resetFlipState();
    }

    @Override
    public boolean scrollBackwardBy(int duration) {
        Logger.debug("NoneFlipView", "prevPage: ");
        abortAnimation();
        if (hasPrevPage()) {
            turnPageType = TurnPageType.PREVIOUS;
            onFlipRelease(new PointF(0, 0));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void resetStatus() {
        super.resetStatus();
        flipStarted = false;
    }

    @Override
    protected ClickRegionType decideClickRegion(PointF touchPoint) {
        return clickRegionTypeDecider.decideHorizontalRegion(touchPoint.x, touchPoint.y, getWidth(), getHeight());
    }

    @Override
    public void rebuildChildViews() {
        removeAllViews();
        initNextView();
        initCurrentView();
    }

    /**
     * Nothing runs asynchronously, so there is nothing to stop; the scroll methods still call this
     * through the shared contract.
     */
    @Override
    public void abortAnimation() {
        // 无翻页动画，无需停止
    }

}
