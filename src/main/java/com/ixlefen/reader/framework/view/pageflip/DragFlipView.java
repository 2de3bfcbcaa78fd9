/*
 * Turns pages by sliding one page horizontally over the other, with a 20-pixel shadow strip that
 * moves along with the sliding page. A forward turn slides currentContainer left from 0 to -width
 * and uncovers nextContainer. A backward turn first parks nextContainer at -width, toggles
 * swapDrawingOrder, and then slides it right to 0. During a drag, onFlipStart(down, last) sets up
 * the turn and onFlipMove applies offsets directly. onFlipEnd then animates the turn to
 * completion, or the single-argument onFlipStart animates it back; both start the shared scroller,
 * and updateAnimationFrame copies its positions onto the moving container and the shadow.
 * onAnimationEnd clears the offsets, hides the shadow and, for a completed turn, swaps the
 * containers.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.ixlefen.reader.framework.anno.ClickRegionType;
import com.ixlefen.reader.framework.anno.TurnPageType;
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener;
import com.ixlefen.reader.framework.controller.event.IReadPageTouchManager;
import com.ixlefen.reader.framework.controller.event.MotionPointF;
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.utils.TouchUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.content.QShadowView;

/**
 * 横向拖动翻页
 */
public class DragFlipView extends DoubleDeckerFlipView {

    /**
     * Strip 20 pixels wide, added in onSetupViews. Every offset applied to the moving container is
     * copied onto it, and it is visible from the start of a turn until onAnimationEnd hides it.
     */
    protected QShadowView shadowView;

    public DragFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager readPageTouchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfirguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener onContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, readPageTouchManager, clickRegionTypeDecider, turnPageConfirguration, pageInfoExProvider, selectionContext, onContentPagePrepareListener, drawStateManager);
    }

    @Override
    protected TurnPageType getTurnPageType(PointF mDownPoint, PointF mLastPoint) {
        // Only x coordinates decide the direction, so vertical finger movement is ignored here;
        // the configuration's start page for this flip mode is passed through to TouchUtil.
        int startPage = turnPageConfiguration.getStartPage(getFlipMode());
        return TouchUtil.checkScrollDirection(mDownPoint.x, mLastPoint.x, startPage);
    }

    @Override
    public boolean scrollForwardBy(int duration) {
        Logger.debug("DragFlipView", "nextPage: ");
        // The running animation is stopped first so that its frames cannot overwrite the offsets
        // set below.
        abortAnimation();
        if (hasNextPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.NEXT;
            // The page that will slide out starts at rest; a forward turn moves it from 0 toward
            // -width.
            currentContainer.setTranslationX(0);
            shadowView.setTranslationX(0);
            if (turnToNextPage()) {
                shadowView.setVisibility(VISIBLE);
                // A synthetic release at the bottom-right corner hands the turn to the inherited
                // onFlipRelease. False is returned when there is no next page or turnToNextPage
                // fails.
                onFlipRelease(new PointF(getWidth(), getHeight()));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFlipStart(PointF mDownPoint, PointF mLastPoint) {
        Logger.debug("DragFlipView", "onFlipScrollStart " + turnPageType);
        isTurningPage = true;
        turnPageConfiguration.onTurnStart(getFlipMode(), mDownPoint, mLastPoint);
        if (turnPageType == TurnPageType.NEXT) {
            turnToNextPage();
        } else {
            // For a backward turn the incoming page is parked one width past the left edge, with
            // the shadow beside it, so the drag can slide it in over currentContainer.
            // swapDrawingOrder is toggled before turnToPrePage, and onAnimationEnd toggles it back
            // if the turn is rolled back.
            nextContainer.setTranslationX(-getWidth());
            shadowView.setTranslationX(-getWidth());
            swapDrawingOrder = !swapDrawingOrder;
            turnToPrePage();
        }
        // The shadow is made visible in both directions, but only after the offsets above are set.
        shadowView.setVisibility(VISIBLE);
        invalidate();

    }

    @Override
    protected void onFlipMove(PointF mDownPoint, PointF mLastPoint, float distanceX, float distanceY) {
        Logger.debug("DragFlipView", "onFlipScrolling ,mLoadType " + turnPageType + ", pos.x " + mLastPoint.x + ", distanceX " + distanceX);
        turnPageConfiguration.onTurnProgress(getFlipMode(), mDownPoint, mLastPoint, distanceX, distanceY, getWidth(), getHeight());
        if (turnPageType == TurnPageType.NEXT) {
            // Subtracting distanceX moves the page with the finger, and the clamp keeps it from
            // going right of rest. With currentContainer at -300, distanceX 50 gives -350, while
            // distanceX -400 gives 100, which is clamped to 0.
            float translationX = currentContainer.getTranslationX() - distanceX;

            Logger.debug("DragFlipView", "onFlipScrolling translationX" + translationX);
            if (translationX > 0) {
                translationX = 0;
            }
            currentContainer.setTranslationX(translationX);
            shadowView.setTranslationX(translationX);
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            // The incoming page starts at -width and may only move right up to 0, where it fully
            // covers currentContainer. With width 1080 and the page at -700, distanceX -200 gives
            // -500.
            float translationX = nextContainer.getTranslationX() - distanceX;
            Logger.debug("DragFlipView", "onFlipScrolling translationX" + translationX);
            if (translationX > 0) {
                translationX = 0;
            }
            nextContainer.setTranslationX(translationX);
            shadowView.setTranslationX(translationX);
        }
    }

    @Override
    public boolean scrollBackwardBy(int duration) {
        Logger.debug("DragFlipView", "prevPage: ");
        abortAnimation();
        if (hasPrevPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.PREVIOUS;
            // Same setup as a dragged backward turn in onFlipStart, done here without a touch.
            nextContainer.setTranslationX(-getWidth());
            shadowView.setTranslationX(-getWidth());
            swapDrawingOrder = !swapDrawingOrder;
            if (turnToPrePage()) {
                shadowView.setVisibility(VISIBLE);
                // A release at the top-left corner is the counterpart of the bottom-right corner
                // used by scrollForwardBy.
                onFlipRelease(new PointF(0, 0));
                return true;
            }
            // turnToPrePage failed, so the drawing-order toggle is undone, nextContainer and the
            // shadow go back to 0, the turn flag is cleared, and false is returned.
            swapDrawingOrder = !swapDrawingOrder;
            nextContainer.setTranslationX(0);
            shadowView.setTranslationX(0);
            isTurningPage = false;
        }
        return false;
    }

    @Override
    protected ClickRegionType decideClickRegion(PointF pos) {
        // Tap regions are decided from a horizontal split of the view's width and height.
        return clickRegionTypeDecider.decideHorizontalRegion(pos.x, pos.y, getWidth(), getHeight());
    }

    @Override
    public boolean onDown(MotionPointF event, ReadPageInfo drawPageInfo) {
        Logger.debug("DragFlipView", "onDown: ");
        // True is returned whatever super.onDown returned.
        super.onDown(event, drawPageInfo);
        return true;
    }

    @Override
    protected void updateAnimationFrame() {
        // Only the moving page follows the scroller: currentContainer for NEXT, nextContainer for PREVIOUS.
        // The shadow copies the same offset to stay on that page's edge.
        if (turnPageType == TurnPageType.NEXT) {
            Logger.debug("DragFlipView", "computeScroll  mScroller.getCurrX()" + scroller.getCurrX());
            currentContainer.setTranslationX(scroller.getCurrX());
        } else {
            nextContainer.setTranslationX(scroller.getCurrX());
        }
        shadowView.setTranslationX(scroller.getCurrX());
        // Schedules a redraw on the next animation frame so that the following scroller position
        // is applied.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onAnimationEnd() {
        Logger.debug("DragFlipView", "finishScroll: mLoadType = " + turnPageType + ", isDrawReverse = " + swapDrawingOrder + ", mIsReturnBack = " + isReturningBack);
        // The shadow is hidden and zeroed here; the next turn sets its offset again before showing
        // it.
        shadowView.setVisibility(GONE);
        shadowView.setTranslationX(0);
        // With the swap made when a previous turn begins, swapDrawingOrder flips once per
        // completed turn and nets zero for a rolled-back one.
        if (turnPageType == TurnPageType.NEXT) {
            // The page that slid out is put back at 0 before swapContainers runs. On rollback it
            // has already animated back to 0, so this call only confirms the position.
            currentContainer.setTranslationX(0);
            if (!isReturningBack) {
                this.swapDrawingOrder = !this.swapDrawingOrder;
                currentContainer.setIsCurrentPage(false);
                nextContainer.setIsCurrentPage(true);
                swapContainers();
            }
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            // The incoming page ends at 0 in both outcomes: after a completed turn it covers the
            // old page, and after a rollback it is reset from -width.
            nextContainer.setTranslationX(0);
            if (isReturningBack) {
                this.swapDrawingOrder = !this.swapDrawingOrder;
            } else {
                currentContainer.setIsCurrentPage(false);
                nextContainer.setIsCurrentPage(true);
                swapContainers();
            }
        }
        // The configuration and the listener are told the turn has ended, and resetStatus runs
        // last.
        turnPageConfiguration.onTurnFinished();
        pagerFlipListener.onAnimEnd();
        resetStatus();
        Logger.debug("DragFlipView", "isFlipInProgress():" + isFlipInProgress());

    }

    @Override
    public void onFlipEnd(PointF mLastPoint) {
        Logger.debug("DragFlipView", "onFlipScrollConfirmAnimation: ");
        // Completes the turn: NEXT moves currentContainer to -width and PREVIOUS moves nextContainer to 0.
        // With width 1080, NEXT from -300 gives dx -780 and PREVIOUS from -700 gives dx 700.
        isAnimating = true;
        int startX;
        int dx;

        if (turnPageType == TurnPageType.NEXT) {
            float translationX = currentContainer.getTranslationX();
            startX = (int) translationX;
            dx = (int) (-(getWidth()) - translationX);
        } else {
            float translationX = nextContainer.getTranslationX();
            startX = (int) translationX;
            dx = (int) (-translationX);
        }
        Logger.debug("DragFlipView", "startx = " + startX + ",dx = " + dx);
        // Only the x axis is animated, with the duration the configuration gives for this flip
        // mode. The float offsets were truncated toward zero by the int casts above.
        scroller.startScroll(startX, 0, dx, 0, turnPageConfiguration.getTurnDuration(getFlipMode()));
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    @Override
    public void onFlipStart(PointF mLastPoint) {
        Logger.debug("DragFlipView", "onFlipScrollRollbackAnimation: ");
        // Rolls back: NEXT returns currentContainer to 0 and PREVIOUS returns nextContainer to -width. With
        // width 1080, PREVIOUS from -400 gives dx -680, ending at -1080.
        isAnimating = true;
        float startX;
        float dx;

        if (turnPageType == TurnPageType.NEXT) {
            startX = currentContainer.getTranslationX();
            dx = -startX;
        } else {
            startX = nextContainer.getTranslationX();
            dx = -startX - getWidth();
        }

        Logger.debug("DragFlipView", "startx = " + startX + ",dx = " + dx);

        // Start and delta are truncated to ints here, so an offset of -400.6 starts the scroll at
        // -400.
        scroller.startScroll((int) startX, 0, (int) dx, 0, turnPageConfiguration.getTurnDuration(getFlipMode()));
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    @Override
    protected void onSetupViews() {
        // With addView(child, width, height), the shadow becomes a strip 20 pixels wide and as
        // tall as this view.
        addView(shadowView = new QShadowView(getContext(), false), 20, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayoutChildren(boolean changed, int l, int t, int r, int b) {
        // The strip spans r-1 to r+19, so at translation 0 it sits just past the right edge of a
        // page at rest and follows that edge when translated. With r at 1080 it covers 1079 to
        // 1099.
        shadowView.layout(r - 1, t, r - 1 + 20, b);
    }

    /**
     * 翻页模式
     */
    @Override
    public int getFlipMode() {
        // This value is the key passed to each turnPageConfiguration call that takes a mode,
        // namely getStartPage, onTurnStart, onTurnProgress and getTurnDuration.
        return 2;
    }
}
