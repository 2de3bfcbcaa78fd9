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

    protected QShadowView shadowView;

    public DragFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager readPageTouchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfirguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener onContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, readPageTouchManager, clickRegionTypeDecider, turnPageConfirguration, pageInfoExProvider, selectionContext, onContentPagePrepareListener, drawStateManager);
    }

    /**
     * Direction comes from horizontal movement only, checked against the start page configured for
     * this flip mode.
     */
    @Override
    protected TurnPageType decideTurnPageType(PointF mDownPoint, PointF mLastPoint) {
        int startPage = turnPageConfiguration.getStartPage(getFlipMode());
        return TouchUtil.checkScrollDirection(mDownPoint.x, mLastPoint.x, startPage);
    }

    @Override
    public boolean turnNextPage(int duration) {
        Logger.debug("DragFlipView", "nextPage: ");
        // Settles any running turn first, so the translations and drawing order set below start
        // from a finished state.
        finishPendingTurn();
        if (canTurnNextPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.NEXT;
            // For a next turn, the current page slides left from rest and uncovers the adjacent
            // page beneath it. The shadow starts at the same offset.
            curView.setTranslationX(0);
            shadowView.setTranslationX(0);
            if (prepareNextPage()) {
                shadowView.setVisibility(VISIBLE);
                // The auto turn starts from the bottom-right corner; turnPrevPage starts from the
                // origin.
                startAutoTurn(new PointF(getWidth(), getHeight()));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFlipScrollStart(PointF mDownPoint, PointF mLastPoint) {
        Logger.debug("DragFlipView", "onFlipScrollStart " + turnPageType);
        isTurningPage = true;
        turnPageConfiguration.onTurnStart(getFlipMode(), mDownPoint, mLastPoint);
        if (turnPageType == TurnPageType.NEXT) {
            // For NEXT the current page stays at rest until the drag moves it, so only the content
            // is prepared.
            prepareNextPage();
        } else {
            // The adjacent page is parked one width off the left edge and slides in over the
            // current page. Drawing order is swapped to put it on top, and onAnimationEnd undoes
            // the swap if the turn rolls back.
            adjacentView.setTranslationX(-getWidth());
            shadowView.setTranslationX(-getWidth());
            drawingOrderSwapped = !drawingOrderSwapped;
            preparePrevPage();
        }
        shadowView.setVisibility(VISIBLE);
        invalidate();

    }

    @Override
    protected void onFlipScrolling(PointF mDownPoint, PointF mLastPoint, float distanceX, float distanceY) {
        Logger.debug("DragFlipView", "onFlipScrolling ,mLoadType " + turnPageType + ", pos.x " + mLastPoint.x + ", distanceX " + distanceX);
        turnPageConfiguration.onTurnProgress(getFlipMode(), mDownPoint, mLastPoint, distanceX, distanceY, getWidth(), getHeight());
        if (turnPageType == TurnPageType.NEXT) {
            // distanceX is subtracted. For example, translation -100 with distanceX 30 becomes
            // -130.
            float translationX = curView.getTranslationX() - distanceX;

            Logger.debug("DragFlipView", "onFlipScrolling translationX" + translationX);
            // Clamped at 0 so the moving page never passes its resting position to the right;
            // dragging back only returns it to rest.
            if (translationX > 0) {
                translationX = 0;
            }
            curView.setTranslationX(translationX);
            shadowView.setTranslationX(translationX);
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            float translationX = adjacentView.getTranslationX() - distanceX;
            Logger.debug("DragFlipView", "onFlipScrolling translationX" + translationX);
            if (translationX > 0) {
                translationX = 0;
            }
            adjacentView.setTranslationX(translationX);
            shadowView.setTranslationX(translationX);
        }
    }

    @Override
    public boolean turnPrevPage(int duration) {
        Logger.debug("DragFlipView", "prevPage: ");
        finishPendingTurn();
        if (canTurnPrevPage()) {
            isTurningPage = true;
            turnPageType = TurnPageType.PREVIOUS;
            adjacentView.setTranslationX(-getWidth());
            shadowView.setTranslationX(-getWidth());
            drawingOrderSwapped = !drawingOrderSwapped;
            if (preparePrevPage()) {
                shadowView.setVisibility(VISIBLE);
                startAutoTurn(new PointF(0, 0));
                return true;
            }
        }
        return false;
    }

    @Override
    protected ClickRegionType getClickRegionType(PointF pos) {
        // Tap regions are decided on the horizontal split of the view's size.
        return clickRegionTypeDecider.decideHorizontalRegion(pos.x, pos.y, getWidth(), getHeight());
    }

    @Override
    public boolean onDown(MotionPointF event, ReadPageInfo drawPageInfo) {
        Logger.debug("DragFlipView", "onDown: ");
        super.onDown(event, drawPageInfo);
        // Always reports the down event as handled, whatever super returns.
        return true;
    }

    @Override
    protected void updateAnimationFrame() {
        // Only the moving page follows the scroller: curView for NEXT, adjacentView for PREVIOUS.
        // The shadow copies the same offset to stay on that page's edge.
        if (turnPageType == TurnPageType.NEXT) {
            Logger.debug("DragFlipView", "computeScroll  mScroller.getCurrX()" + scroller.getCurrX());
            curView.setTranslationX(scroller.getCurrX());
        } else {
            adjacentView.setTranslationX(scroller.getCurrX());
        }
        shadowView.setTranslationX(scroller.getCurrX());
        // Schedules the next frame, so updates keep coming while the scroller runs.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    protected void onAnimationEnd() {
        Logger.debug("DragFlipView", "finishScroll: mLoadType = " + turnPageType + ", isDrawReverse = " + drawingOrderSwapped + ", mIsReturnBack = " + isReturnBack);
        shadowView.setVisibility(GONE);
        shadowView.setTranslationX(0);
        // With the swap made when a previous turn begins, drawingOrderSwapped flips once per
        // completed turn and nets zero for a rolled-back one.
        if (turnPageType == TurnPageType.NEXT) {
            curView.setTranslationX(0);
            if (!isReturnBack) {
                // The page that was underneath becomes current, so the order flips only once a
                // next turn completes.
                this.drawingOrderSwapped = !this.drawingOrderSwapped;
                curView.onTurnedOut();
                adjacentView.onTurnedIn();
                onPageTurned();
            }
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            adjacentView.setTranslationX(0);
            if (isReturnBack) {
                // Rolled back, so this undoes the swap made when the previous turn began.
                this.drawingOrderSwapped = !this.drawingOrderSwapped;
            } else {
                curView.onTurnedOut();
                adjacentView.onTurnedIn();
                onPageTurned();
            }
        }
        turnPageConfiguration.onTurnFinished(getFlipMode());
        animationController.onAnimationFinished();
        resetTurnState();
        Logger.debug("DragFlipView", "isOperatingTurnPage():" + isOperatingTurnPage());

    }

    @Override
    public void onFlipEnd(PointF mLastPoint) {
        Logger.debug("DragFlipView", "onFlipScrollConfirmAnimation: ");
        // Completes the turn: NEXT moves curView to -width and PREVIOUS moves adjacentView to 0.
        // With width 1080, NEXT from -300 gives dx -780 and PREVIOUS from -700 gives dx 700.
        isAnimating = true;
        int startX;
        int dx;

        if (turnPageType == TurnPageType.NEXT) {
            float translationX = curView.getTranslationX();
            // Offsets are cast to int for the scroller, dropping any fraction of a pixel.
            startX = (int) translationX;
            dx = (int) (-(getWidth()) - translationX);
        } else {
            float translationX = adjacentView.getTranslationX();
            startX = (int) translationX;
            dx = (int) (-translationX);
        }
        Logger.debug("DragFlipView", "startx = " + startX + ",dx = " + dx);
        scroller.startScroll(startX, 0, dx, 0, turnPageConfiguration.getTurnDuration(getFlipMode()));
        animationController.onAnimationStarted();
        invalidate();
    }

    @Override
    public void onFlipStart(PointF mLastPoint) {
        Logger.debug("DragFlipView", "onFlipScrollRollbackAnimation: ");
        // Rolls back: NEXT returns curView to 0 and PREVIOUS returns adjacentView to -width. With
        // width 1080, PREVIOUS from -400 gives dx -680, ending at -1080.
        isAnimating = true;
        float startX;
        float dx;

        if (turnPageType == TurnPageType.NEXT) {
            startX = curView.getTranslationX();
            dx = -startX;
        } else {
            startX = adjacentView.getTranslationX();
            dx = -startX - getWidth();
        }

        Logger.debug("DragFlipView", "startx = " + startX + ",dx = " + dx);

        scroller.startScroll((int) startX, 0, (int) dx, 0, turnPageConfiguration.getRollbackDuration(getFlipMode()));
        animationController.onAnimationStarted();
        invalidate();
    }

    @Override
    protected void onSetupViews() {
        // The shadow is a strip 20 pixels wide at full height.
        addView(shadowView = new QShadowView(getContext(), false), 20, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayoutChildren(boolean changed, int l, int t, int r, int b) {
        // Laid out from one pixel inside the right edge, so under translation it stays on the
        // right edge of the moving page.
        shadowView.layout(r - 1, t, r - 1 + 20, b);
    }

    /**
     * 翻页模式
     */
    @Override
    public int getFlipMode() {
        // Passed to every turnPageConfiguration call, so start page and durations are looked up
        // for this mode.
        return 2;
    }
}
