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

/**
 * Flip mode without animation. Every confirm or rollback calls the controller's startFlip and
 * finishFlip back to back, then resets the state at once.
 */
public class NoneFlipView extends BaseFlipView {
    protected boolean flipStarted = false;

    public NoneFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager touchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfiguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener iOnContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, touchManager, clickRegionTypeDecider, turnPageConfiguration, pageInfoExProvider, selectionContext,
                iOnContentPagePrepareListener, drawStateManager);
    }



    @Override
    public int getFlipMode() {
        // This mode id is passed to every flipCalculator call.
        return 0;
    }

    private void resetFlipState() {
        flipCalculator.reset(getFlipMode());
        resetStatus();
    }

    @Override
    public boolean isFlipStarted() {
        return flipStarted;
    }

    @Override
    protected TurnPageType getTurnPageType(PointF firstTouchPoint, PointF currentTouchPoint) {
        int scrollDirection = flipCalculator.getScrollDirection(getFlipMode());
        return TouchUtil.checkScrollDirection(firstTouchPoint.x, currentTouchPoint.x, scrollDirection);
    }

    @Override
    public boolean nextPage(int duration) {
        Logger.debug("NoneFlipView", "nextPage: ");
        stopAnimAndRefresh();
        if (canTurnNext()) {
            turnPageType = TurnPageType.NEXT;
            // The point is ignored by this class's onFlipTurnPageConfirm.
            onFlipTurnPageConfirm(new PointF(getWidth(), getHeight()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void refreshCurrentPage() {
        // 只有在未滑动的时候才更新当前页面视图
        if (!isFlipStarted()) {
            ReadPageInfo readPageInfo = pageProvider.getPageInfo(getCurIndexInAdapter());
            // If no page info exists for the current index, nothing is refreshed.
            if (readPageInfo != null) {
                Logger.debug("NoneFlipView", "readPageInfo:" + readPageInfo);
                setCurrentPageInfo(readPageInfo);
                refreshPageView();
            }
        }
    }

    @Override
    protected void onFlipScrollStart(PointF firstTouchPoint, PointF currentTouchPoint) {
        Logger.debug("NoneFlipView", "onFlipScrollStart(),mLoadType:" + turnPageType);
        flipStarted = true;
        flipCalculator.startTouch(getFlipMode(), firstTouchPoint, currentTouchPoint);
    }

    @Override
    protected void onFlipScroll(PointF firstTouchPoint, PointF currentTouchPoint, float velocityX, float velocityY) {
        flipCalculator.updateTouch(getFlipMode(), firstTouchPoint, currentTouchPoint,
                velocityX, velocityY, getWidth(), getHeight());
    }

    @Override
    protected void onFlipTurnPageRollback(PointF endPoint) {
        Logger.debug("NoneFlipView", "onFlipTurnPageRollback()");
        // With nothing to animate, the rollback completes immediately. resetFlipState then clears
        // flipStarted.
        isReturningBack = true;
        flipController.rollback(turnPageType == TurnPageType.NEXT);
        flipController.startFlip();
        flipController.finishFlip();
        resetFlipState();
    }

    @Override
    protected void onFlipTurnPageConfirm(PointF endPoint) {
        Logger.debug("NoneFlipView", "onFlipTurnPageConfirm()");
        isReturningBack = false;
        // Any type other than NEXT turns to the previous page.
        if (turnPageType == TurnPageType.NEXT) {
            turnToNextPage();
        } else {
            turnToPreviousPage();
        }
        flipController.startFlip();
        flipController.finishFlip();
        resetFlipState();
    }

    @Override
    public boolean prevPage(int duration) {
        Logger.debug("NoneFlipView", "prevPage: ");
        stopAnimAndRefresh();
        if (canTurnPrevious()) {
            turnPageType = TurnPageType.PREVIOUS;
            onFlipTurnPageConfirm(new PointF(0, 0));
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void resetStatus() {
        super.resetStatus();
        // Cleared after the base reset, so refreshCurrentPage updates again.
        flipStarted = false;
    }

    @Override
    protected ClickRegionType getClickRegionType(PointF touchPoint) {
        return clickRegionDecider.decideHorizontalRegion(touchPoint.x, touchPoint.y, getWidth(), getHeight());
    }

    @Override
    public void rebuildViews() {
        // Clears all children and builds them anew.
        removeAllViews();
        initViews();
    }

    @Override
    public void stopAnimAndRefresh() {
        // 无翻页动画，无需停止
    }

}
