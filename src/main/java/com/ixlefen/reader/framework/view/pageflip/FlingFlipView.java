/*
 * Turns pages horizontally by moving both containers together side by side, so the incoming page
 * enters from one edge as the current page leaves through the other. For NEXT, nextContainer
 * starts one width to the right, and for PREVIOUS one width to the left. Drags move
 * currentContainer, and nextContainer is always placed at that fixed offset from it. onFlipEnd
 * animates currentContainer to -width or +width, the single-argument onFlipStart animates it back
 * to 0, and updateAnimationFrame applies each scroller position to both containers. onAnimationEnd
 * swaps the containers only when the turn completed.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.PointF;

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

/**
 * 横向单层翻页
 */
public class FlingFlipView extends SingleLayerFlipView {


    public FlingFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager readPageTouchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfirguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener onContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, readPageTouchManager, clickRegionTypeDecider, turnPageConfirguration, pageInfoExProvider, selectionContext, onContentPagePrepareListener, drawStateManager);
    }

    @Override
    protected TurnPageType getTurnPageType(PointF mDownPoint, PointF mLastPoint) {
        // Only the horizontal component of the drag decides between NEXT and PREVIOUS.
        int startPage = turnPageConfiguration.getStartPage(getFlipMode());
        return TouchUtil.checkScrollDirection(mDownPoint.x, mLastPoint.x, startPage);
    }

    @Override
    public boolean scrollForwardBy(int duration) {
        Logger.debug("FlingFlipView", "nextPage: ");
        // Any running animation is stopped before the containers are repositioned.
        abortAnimation();
        if (hasNextPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.NEXT;
            // Both pages are placed for a NEXT turn before turnToNextPage runs: the current page
            // at rest and the incoming page one width to the right.
            currentContainer.setTranslationX(0);
            nextContainer.setTranslationX(getWidth());
            if (turnToNextPage()) {
                // A synthetic bottom-right release point is passed to the inherited onFlipRelease.
                // False is returned when there is no next page or turnToNextPage fails.
                onFlipRelease(new PointF(getWidth(), getHeight()));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFlipStart(PointF mDownPoint, PointF mLastPoint) {
        Logger.debug("FlingFlipView", "onFlipScrollStart " + turnPageType);
        isTurningPage = true;
        turnPageConfiguration.onTurnStart(getFlipMode(), mDownPoint, mLastPoint);
        if (turnPageType == TurnPageType.NEXT) {
            // Same placement as scrollForwardBy: the incoming page waits just past the right edge.
            currentContainer.setTranslationX(0);
            nextContainer.setTranslationX(getWidth());
            turnToNextPage();
        } else {
            // For PREVIOUS the incoming page waits just past the left edge, so the drag pulls both
            // pages to the right.
            currentContainer.setTranslationX(0);
            nextContainer.setTranslationX(-getWidth());
            turnToPrePage();
        }
        invalidate();

    }

    @Override
    protected void onFlipMove(PointF mDownPoint, PointF mLastPoint, float distanceX, float distanceY) {
        Logger.debug("FlingFlipView", "onFlipScrolling ,mLoadType " + turnPageType + ", pos.x " + mLastPoint.x + ", distanceX " + distanceX);
        turnPageConfiguration.onTurnProgress(getFlipMode(), mDownPoint, mLastPoint, distanceX, distanceY, getWidth(), getHeight());
        // Both values start from the same distanceX, but in the NEXT and PREVIOUS branches the
        // next page's value is replaced with one derived from the clamped current value.
        float curViewTranslationX = currentContainer.getTranslationX() - distanceX;
        float nextViewTranslationX = nextContainer.getTranslationX() - distanceX;

        if (turnPageType == TurnPageType.NEXT) {
            // Only currentContainer is clamped: it never moves right of rest for NEXT or left of rest for
            // PREVIOUS. nextContainer follows the clamped value at one width's distance.
            if (curViewTranslationX > 0) {
                curViewTranslationX = 0;
            }
            // With width 1080, the current page at -200 and distanceX 100, the current page goes
            // to -300 and the next page to 780.
            nextViewTranslationX = curViewTranslationX + getWidth();
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            if (curViewTranslationX < 0) {
                curViewTranslationX = 0;
            }
            // With the current page at 300 and distanceX -50, the current page goes to 350 and the
            // next page to -730.
            nextViewTranslationX = curViewTranslationX - getWidth();
        }
        Logger.debug("FlingFlipView", "onFlipMove(),curViewTranslationX:" + curViewTranslationX + ",nextViewTranslationX:" + nextViewTranslationX);
        currentContainer.setTranslationX(curViewTranslationX);
        nextContainer.setTranslationX(nextViewTranslationX);
    }

    @Override
    public boolean scrollBackwardBy(int duration) {
        Logger.debug("FlingFlipView", "prevPage: ");
        abortAnimation();
        if (hasPrevPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.PREVIOUS;
            currentContainer.setTranslationX(0);
            // The incoming page is parked one width to the left, as in a dragged backward turn.
            nextContainer.setTranslationX(-getWidth());
            if (turnToPrePage()) {
                onFlipRelease(new PointF(0, 0));
                return true;
            }
            // Only the turn flag is cleared on failure; the offsets set above are left in place.
            isTurningPage = false;
        }
        return false;
    }

    @Override
    protected ClickRegionType decideClickRegion(PointF pos) {
        // Tap regions are decided from a horizontal split, as in the horizontal drag view.
        return clickRegionTypeDecider.decideHorizontalRegion(pos.x, pos.y, getWidth(), getHeight());
    }

    @Override
    protected void updateAnimationFrame() {
        if (turnPageType == TurnPageType.NEXT) {
            Logger.debug("FlingFlipView", "computeScroll  mScroller.getCurrX()" + scroller.getCurrX());
            currentContainer.setTranslationX(scroller.getCurrX());
            // During animation nextContainer is derived from currentContainer plus or minus one width, so
            // the two pages stay exactly one width apart.
            nextContainer.setTranslationX(getWidth() + scroller.getCurrX());
        } else {
            // For PREVIOUS the incoming page sits one width to the left of the current page.
            currentContainer.setTranslationX(scroller.getCurrX());
            nextContainer.setTranslationX(-getWidth() + scroller.getCurrX());
        }
        // Requests the next animation frame so that the next scroller position moves both pages.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onAnimationEnd() {
        Logger.debug("FlingFlipView", "finishScroll: mLoadType = " + turnPageType + ", mIsReturnBack = " + isReturningBack);
        // Only a completed turn marks the incoming page current and swaps the containers. No
        // shadow or drawing-order state is touched here.
        if (!isReturningBack) {
            currentContainer.setIsCurrentPage(false);
            nextContainer.setIsCurrentPage(true);
            swapContainers();
        }
        // The configuration and listener callbacks run before resetStatus.
        turnPageConfiguration.onTurnFinished();
        pagerFlipListener.onAnimEnd();
        resetStatus();
    }

    @Override
    public void onFlipEnd(PointF mLastPoint) {
        Logger.debug("FlingFlipView", "onFlipScrollConfirmAnimation: ");
        isAnimating = true;
        int startX;
        float translationX;
        int dx;

        // Completes the turn: currentContainer goes to -width for NEXT or +width for PREVIOUS. With width
        // 1080, NEXT from -200 gives dx -880 and PREVIOUS from 300 gives dx 780.
        if (turnPageType == TurnPageType.NEXT) {
            translationX = currentContainer.getTranslationX();
            startX = (int) translationX;
            dx = -getWidth();
        } else {
            translationX = currentContainer.getTranslationX();
            startX = (int) translationX;
            dx = getWidth();
        }
        // The delta is the target minus the float offset: a NEXT turn from -200 gives -1080 -
        // (-200) = -880.
        dx = (int) (dx - translationX);
        Logger.debug("FlingFlipView", "startx = " + startX + ",dx = " + dx);
        // Only x is animated; updateAnimationFrame keeps nextContainer one width away from each
        // frame's position.
        scroller.startScroll(startX, 0, dx, 0, turnPageConfiguration.getTurnDuration(getFlipMode()));
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    @Override
    public void onFlipStart(PointF mLastPoint) {
        Logger.debug("FlingFlipView", "onFlipScrollRollbackAnimation: ");
        isAnimating = true;
        // Rollback returns currentContainer to 0 in both directions; nextContainer follows at one width's
        // distance.
        float translationX = currentContainer.getTranslationX();
        float dx = -translationX;
        Logger.debug("FlingFlipView", "startx = " + translationX + ",dx = " + dx);

        // Start and delta are truncated toward zero, so from 250.7 the scroll starts at 250 with
        // dx -250.
        scroller.startScroll((int) translationX, 0, (int) dx, 0, turnPageConfiguration.getTurnDuration(getFlipMode()));
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    /**
     * 翻页模式
     */
    @Override
    public int getFlipMode() {
        // This value is the key passed to each turnPageConfiguration call that takes a mode in
        // this view.
        return 3;
    }

}
