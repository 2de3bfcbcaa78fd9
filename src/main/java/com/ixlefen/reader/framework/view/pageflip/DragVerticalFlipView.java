/*
 * Works like DragFlipView, with every offset on the Y axis and the height in place of the width. A
 * forward turn slides currentContainer up from 0 to -height. A backward turn parks nextContainer
 * at -height, toggles swapDrawingOrder and slides it down to 0. Every method that touches
 * translation, the scroller, tap regions or shadow layout is overridden so that nothing inherited
 * moves pages along X. The shadow here is a strip 20 pixels tall that follows the bottom edge of
 * the moving page.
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
import com.ixlefen.reader.framework.manager.DrawStateManager;
import com.ixlefen.reader.framework.mark.draw.ISelectionContext;
import com.ixlefen.reader.framework.setting.IClickRegionTypeDecider;
import com.ixlefen.reader.framework.setting.IPageBuilder;
import com.ixlefen.reader.framework.setting.ITurnPageConfiguration;
import com.ixlefen.reader.framework.utils.TouchUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.content.QShadowView;

/**
 * 纵向拖动翻页
 */
public class DragVerticalFlipView extends DragFlipView {

    public DragVerticalFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager readPageTouchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfirguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener onContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, readPageTouchManager, clickRegionTypeDecider, turnPageConfirguration, pageInfoExProvider, selectionContext, onContentPagePrepareListener, drawStateManager);
    }

    @Override
    protected TurnPageType getTurnPageType(PointF mDownPoint, PointF mLastPoint) {
        // Only y coordinates decide the direction, so a mostly horizontal drag is judged by its
        // small vertical part alone.
        int startPage = turnPageConfiguration.getStartPage(getFlipMode());
        return TouchUtil.checkScrollDirection(mDownPoint.y, mLastPoint.y, startPage);
    }

    @Override
    public boolean scrollForwardBy(int duration) {
        Logger.debug("DragVerticalFlipView", "nextPage: ");
        // The animation is stopped before any offsets are reset so that a pending frame cannot
        // move the pages afterwards.
        abortAnimation();
        if (hasNextPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.NEXT;
            // The page that will slide out starts at rest; a forward turn moves it from 0 up to
            // -height.
            currentContainer.setTranslationY(0);
            shadowView.setTranslationY(0);
            if (turnToNextPage()) {
                shadowView.setVisibility(VISIBLE);
                // The same bottom-right release point as the horizontal view is used. False is
                // returned when there is no next page or turnToNextPage fails.
                onFlipRelease(new PointF(getWidth(), getHeight()));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFlipStart(PointF mDownPoint, PointF mLastPoint) {
        Logger.debug("DragVerticalFlipView", "onFlipScrollStart, " + turnPageType);
        isTurningPage = true;
        turnPageConfiguration.onTurnStart(getFlipMode(), mDownPoint, mLastPoint);
        if (turnPageType == TurnPageType.NEXT) {
            turnToNextPage();
        } else {

            // The incoming page and the shadow are parked one full height above the top edge, so
            // the downward drag brings them in over currentContainer. The drawing-order toggle
            // made here is reversed in onAnimationEnd if the turn is rolled back.
            nextContainer.setTranslationY(-getHeight());
            shadowView.setTranslationY(-getHeight());
            swapDrawingOrder = !swapDrawingOrder;
            turnToPrePage();
        }
        // The shadow becomes visible for both directions once the offsets are in place.
        shadowView.setVisibility(VISIBLE);
        invalidate();

    }

    @Override
    protected void onFlipMove(PointF mDownPoint, PointF mLastPoint, float distanceX, float distanceY) {
        Logger.debug("DragVerticalFlipView", "onFlipScrolling ,mLoadType " + turnPageType + ", pos.x " + mLastPoint.x + ", distanceX " + distanceX);
        turnPageConfiguration.onTurnProgress(getFlipMode(), mDownPoint, mLastPoint, distanceX, distanceY, getWidth(), getHeight());
        if (turnPageType == TurnPageType.NEXT) {
            // Subtracting distanceY moves the page with the finger, and values above 0 are
            // clamped. From -500, distanceY 80 gives -580, while distanceY -600 gives 100, which
            // is clamped to 0.
            float translationY = currentContainer.getTranslationY() - distanceY;

            Logger.debug("DragVerticalFlipView", "onFlipScrolling translationY" + translationY);
            if (translationY > 0) {
                translationY = 0;
            }
            currentContainer.setTranslationY(translationY);
            shadowView.setTranslationY(translationY);
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            // The incoming page can move down only as far as 0, where it covers the current page.
            // With height 1920 and the page at -1200, distanceY -300 gives -900.
            float translationY = nextContainer.getTranslationY() - distanceY;
            Logger.debug("DragVerticalFlipView", "onFlipScrolling translationY" + translationY);
            if (translationY > 0) {
                translationY = 0;
            }
            nextContainer.setTranslationY(translationY);
            shadowView.setTranslationY(translationY);
        }
    }

    @Override
    public boolean scrollBackwardBy(int duration) {
        Logger.debug("DragVerticalFlipView", "prevPage: ");
        abortAnimation();
        if (hasPrevPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.PREVIOUS;
            // Same parking as a dragged backward turn, done here without a touch.
            nextContainer.setTranslationY(-getHeight());
            shadowView.setTranslationY(-getHeight());
            swapDrawingOrder = !swapDrawingOrder;
            if (turnToPrePage()) {
                shadowView.setVisibility(VISIBLE);
                onFlipRelease(new PointF(0, 0));
                return true;
            }
            // turnToPrePage failed, so the toggle, the offsets and the turn flag are undone before
            // false is returned.
            swapDrawingOrder = !swapDrawingOrder;
            nextContainer.setTranslationY(0);
            shadowView.setTranslationY(0);
            isTurningPage = false;
        }
        return false;
    }

    @Override
    protected ClickRegionType decideClickRegion(PointF pos) {
        // Tap regions come from the vertical decider, so regions are split along the height rather
        // than the width.
        return clickRegionTypeDecider.decideVerticalRegion(pos.x, pos.y, getWidth(), getHeight());
    }

    @Override
    protected void updateAnimationFrame() {
        // Only the moving page takes the scroller's y position: currentContainer for NEXT and
        // nextContainer otherwise. The shadow copies the same value so it stays on that page's
        // bottom edge.
        if (turnPageType == TurnPageType.NEXT) {
            Logger.debug("DragVerticalFlipView", "computeScroll  mScroller.getCurrX()" + scroller.getCurrX());
            currentContainer.setTranslationY(scroller.getCurrY());
        } else {
            nextContainer.setTranslationY(scroller.getCurrY());
        }
        shadowView.setTranslationY(scroller.getCurrY());
        // Schedules the next animation frame so that the next scroller position is applied.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onAnimationEnd() {
        Logger.debug("DragVerticalFlipView", "finishScroll: mLoadType = " + turnPageType + ", isDrawReverse = " + swapDrawingOrder + ", mIsReturnBack = " + isReturningBack);
        // The shadow is hidden and its offset cleared, ready for the next turn to place it again.
        shadowView.setVisibility(GONE);
        shadowView.setTranslationY(0);
        if (turnPageType == TurnPageType.NEXT) {
            // The page that slid up is returned to 0 before any swap, whether the turn completed
            // or rolled back.
            currentContainer.setTranslationY(0);
            if (!isReturningBack) {
                // With the swap made when a previous turn begins, swapDrawingOrder flips once
                // per completed turn and nets zero for a rolled-back one.
                this.swapDrawingOrder = !this.swapDrawingOrder;
                currentContainer.setIsCurrentPage(false);
                nextContainer.setIsCurrentPage(true);
                swapContainers();
            }
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            // The incoming page ends at 0 in both outcomes: it covers the old page after a
            // completed turn and is reset from -height after a rollback.
            nextContainer.setTranslationY(0);
            if (isReturningBack) {
                this.swapDrawingOrder = !this.swapDrawingOrder;
            } else {
                currentContainer.setIsCurrentPage(false);
                nextContainer.setIsCurrentPage(true);
                swapContainers();
            }
        }
        // The configuration and the listener are notified of the end of the turn, and resetStatus
        // runs last.
        turnPageConfiguration.onTurnFinished();
        pagerFlipListener.onAnimEnd();
        resetStatus();
    }

    @Override
    public void onFlipEnd(PointF mLastPoint) {
        Logger.debug("DragVerticalFlipView", "onFlipScrollConfirmAnimation: ");
        // Completes the turn: NEXT moves currentContainer to -height and PREVIOUS moves nextContainer to 0.
        // With height 1920, NEXT from -500 gives dy -1420 and PREVIOUS from -1200 gives dy 1200.
        isAnimating = true;
        int startk;
        int dy;

        if (turnPageType == TurnPageType.NEXT) {
            float translationY = currentContainer.getTranslationY();
            startk = (int) translationY;
            dy = (int) (-(getHeight()) - translationY);
        } else {
            float translationY = nextContainer.getTranslationY();
            startk = (int) translationY;
            dy = (int) (-translationY);
        }
        Logger.debug("DragVerticalFlipView", "startY = " + startk + ",dy = " + dy);
        // Only y is animated: startScroll takes startX, startY, dx, dy, so x is fixed at 0. The
        // duration comes from the configuration for this flip mode.
        scroller.startScroll(0, startk, 0, dy, turnPageConfiguration.getTurnDuration(getFlipMode()));
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    @Override
    public void onFlipStart(PointF mLastPoint) {
        Logger.debug("DragVerticalFlipView", "onFlipScrollRollbackAnimation: ");
        // Rolls back: NEXT returns currentContainer to 0 and PREVIOUS returns nextContainer to -height. With
        // height 1920, PREVIOUS from -600 gives dy -1320, ending at -1920.
        isAnimating = true;
        float starty;
        float dy;

        if (turnPageType == TurnPageType.NEXT) {
            starty = currentContainer.getTranslationY();
            dy = -starty;
        } else {
            starty = nextContainer.getTranslationY();
            dy = -starty - getHeight();
        }

        Logger.debug("DragVerticalFlipView", "starty = " + starty + ",dy = " + dy);

        // Start and delta are truncated toward zero by the int casts, so -600.8 starts the scroll
        // at -600.
        scroller.startScroll(0, (int) starty, 0, (int) dy, turnPageConfiguration.getTurnDuration(getFlipMode()));
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    @Override
    protected void onSetupViews() {
        // The shadow is a strip as wide as this view and 20 pixels tall, the reverse of the
        // horizontal view's width and height.
        addView(shadowView = new QShadowView(getContext(), true), ViewGroup.LayoutParams.MATCH_PARENT, 20);
    }

    @Override
    protected void onLayoutChildren(boolean changed, int l, int t, int r, int b) {
        // Layout is skipped while shadowView is still unassigned.
        if (shadowView != null) {
            // The strip spans b-1 to b+19, just below the bottom edge of a page at rest, and
            // follows that edge when translated. With b at 1920 it covers 1919 to 1939.
            shadowView.layout(l, b - 1, r, b - 1 + 20);
        }
    }

    /**
     * 翻页模式
     */
    @Override
    public int getFlipMode() {
        // This value is the key passed to each turnPageConfiguration call that takes a mode in
        // this view.
        return 4;
    }
}
