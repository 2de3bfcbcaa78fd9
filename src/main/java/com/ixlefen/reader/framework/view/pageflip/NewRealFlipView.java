/*
 * Draws a page-curl turn over two stacked page containers. A RealFlipImpl overlay, made invisible
 * in onSetupViews and again when each animation ends, holds a full-size bitmap snapshot of the
 * page being curled, which is painted through pageCanvas. Touch callbacks feed the overlay
 * adjusted pull and touch points. onFlipEnd, or the rollback starter, hands the remaining distance
 * to the scroller, and updateAnimationFrame copies each scroller frame back into the overlay.
 * onAnimationEnd hides the overlay, swaps the containers when the turn is committed and resets
 * state. Until onSizeChanged creates the bitmap, pageCanvas is null and snapshots are skipped.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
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
import com.ixlefen.reader.framework.theme.YWReaderTheme;
import com.ixlefen.reader.framework.utils.BitmapUtil;
import com.ixlefen.reader.framework.utils.TouchUtil;
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.pager.BaseFlipContainerView;

public class NewRealFlipView extends DoubleDeckerFlipView {
    /**
     * Where the gesture was first pressed, set in onDown and again in onFlipStart; adjustTouchY
     * tests its y, not the current y, to decide whether a next-page curl is pinned to the bottom
     * edge.
     */
    protected final PointF touchPoint = new PointF();
    private Drawable backgroundDrawable;
    private RealFlipImpl flipView;
    /**
     * Canvas over the overlay's bitmap, so drawing a container into it fills the curl snapshot;
     * null until the view has a non-zero size.
     */
    private @Nullable
    Canvas pageCanvas;

    public NewRealFlipView(Context context, IPageBuilder pageBuilder, IReadPageTouchManager touchManager, IClickRegionTypeDecider clickRegionTypeDecider, ITurnPageConfiguration turnPageConfiguration, IPageInfoExProvider pageInfoExProvider, ISelectionContext selectionContext, IOnContentPagePrepareListener iOnContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, pageBuilder, touchManager, clickRegionTypeDecider, turnPageConfiguration, pageInfoExProvider, selectionContext,
                iOnContentPagePrepareListener, drawStateManager);
        // On API levels 14 to 18 the whole view is forced onto a software layer.
        if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 18) {
            enableSoftwareLayer();
        }
    }

    @Override
    public int getFlipMode() {
        // Mode key passed to every turnPageConfiguration call, so settings and callbacks are
        // looked up for this curl style.
        return 1;
    }


    /**
     * Pins the curl's y to the bottom edge for every previous-page turn, and for next-page turns
     * pressed in the middle third of the height, which gives a flatter curl; other touches follow
     * the finger. Example with height 1800: a press at y 900 lies in 600..1200, so any current y
     * becomes 1799.91.
     */
    private float adjustTouchY(float currentTouchY) {
        float result;
        if (turnPageType == TurnPageType.PREVIOUS) {
            result = getStationaryY();
        } else {
            if (turnPageType == TurnPageType.NEXT) {
                if (isInMiddleRegion(touchPoint.y)) {
                    result = getStationaryY();
                } else {
                    result = currentTouchY;
                }
            } else {
                result = currentTouchY;
            }
        }
        return result;
    }

    /**
     * Keeps the theme drawable as-is when the size is not positive, the drawable is not a
     * BitmapDrawable, or scaling returns null; otherwise the bitmap is scaled to width x height so
     * it fills a container exactly.
     */
    private void initBackground(int width, int height) {
        Logger.debug("NewRealFlipView", String.format("initBackground width = %s, height = %s", width, height));
        Drawable backgroundDrawable = drawStateManager.getThemeDrawable();
        if (width > 0 && height > 0) {
            if (backgroundDrawable instanceof BitmapDrawable) {
                Bitmap bitmap = BitmapUtil.scaleBitmap(((BitmapDrawable) backgroundDrawable).getBitmap(), width, height);
                if (bitmap == null) {
                    this.backgroundDrawable = backgroundDrawable;
                    Logger.warn("NewRealFlipView", "zoomBitmap failed");
                } else {
                    this.backgroundDrawable = new BitmapDrawable(bitmap);
                    Logger.debug("NewRealFlipView", String.format("zoomBitmap succeed , width = %s, height= %s",
                            this.backgroundDrawable.getIntrinsicWidth(), this.backgroundDrawable.getIntrinsicHeight()));
                }
            } else {
                this.backgroundDrawable = backgroundDrawable;
                Logger.debug("NewRealFlipView", "initBackground ,not bitmapDrawable " + backgroundDrawable);
            }
        } else {
            this.backgroundDrawable = backgroundDrawable;
        }

    }

    /**
     * The new bitmap is allocated before the old one is recycled, so if allocation throws
     * OutOfMemoryError the overlay keeps its previous bitmap and canvas.
     */
    private void createPageBitmap(int width, int height) {
        if (width > 0 && height > 0) {
            try {
                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                if (b != null && !b.isRecycled()) {
                    pageCanvas = new Canvas(b);
                }
                Bitmap old = flipView.getBitmap();
                if (old != null && !old.isRecycled()) {
                    old.recycle();
                }
                flipView.setBitmap(b);
            } catch (OutOfMemoryError error) {
                Logger.warn("NewRealFlipView", "RealFlipView create page bitmap failed : " + error.getMessage());
                error.printStackTrace();
            }
        }
    }

    /**
     * Snapshots the current container, which after turnToPrePage holds the page being uncurled,
     * and then reveals the overlay.
     */
    private void showPreviousPage() {
        drawViewToCanvas(currentContainer, pageCanvas);
        flipView.invalidate();
        flipView.setVisibility(VISIBLE);
    }

    /**
     * touchY是否在Y轴的中部区域
     */
    private boolean isInMiddleRegion(float touchY) {
        // True only strictly between one third and two thirds of the view height; the boundaries
        // themselves count as outside.
        return touchY > getHeight() / 3.0f && touchY < getHeight() * 2.0f / 3.0f;
    }

    /**
     * 获得当前的X轴静止点
     */
    private float getStationaryX() {
        // Sits 0.09 px inside the right edge; with width 1080 the result is 1079.91.
        return getWidth() - 0.09f;
    }

    /**
     * 获得当前的Y轴静止点
     */
    private float getStationaryY() {
        return getHeight() - 0.09f;
    }

    private void enableSoftwareLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Matches the 0.09 px inset of the stationary points, but measured from the left edge.
     */
    private float getOriginX() {
        return 0.09f;
    }

    /**
     * Draws nothing when the canvas is null, but still logs the elapsed time.
     */
    private void drawViewToCanvas(BaseFlipContainerView view, Canvas canvas) {
        long start = System.currentTimeMillis();
        if (canvas != null) {
            view.draw(canvas);
        }
        Logger.debug("NewRealFlipView", "drawView2Canvas time : " + (System.currentTimeMillis() - start));
    }

    @Override
    protected TurnPageType getTurnPageType(PointF firstTouchPoint, PointF currentTouchPoint) {
        // The configured start page for this mode tells TouchUtil how horizontal movement maps
        // onto next or previous.
        int scrollDirection = turnPageConfiguration.getStartPage(getFlipMode());
        return TouchUtil.checkScrollDirection(firstTouchPoint.x, currentTouchPoint.x, scrollDirection);
    }

    @Override
    public boolean scrollForwardBy(int duration) {
        Logger.debug("NewRealFlipView", "nextPage: ");
        // Stops any running curl before a programmatic turn starts.
        abortAnimation();
        if (hasNextPage()) {
            isTurningPage = true;
            if (turnToNextPage()) {
                turnPageType = TurnPageType.NEXT;
                float startX = getStationaryX();
                float startY = getStationaryY();
                // Toggled here and toggled back in onAnimationEnd if the turn rolls back, so the
                // two container layers stay consistent.
                swapDrawingOrder = !swapDrawingOrder;
                flipView.invalidate();
                flipView.setStartXY(startX, startY);
                flipView.setVisibility(VISIBLE);
                drawViewToCanvas(nextContainer, pageCanvas);
                // The curl starts and is released at the bottom-right stationary point, so no drag
                // is needed before the scroller animates.
                onFlipRelease(new PointF(startX, startY));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFlipStart(PointF firstTouchPoint, PointF currentTouchPoint) {
        // Overwrites the press point from onDown with the gesture's first point, which
        // adjustTouchY uses for this gesture.
        touchPoint.set(firstTouchPoint);
        isTurningPage = true;
        turnPageConfiguration.onTurnStart(getFlipMode(), firstTouchPoint, currentTouchPoint);
        // 设置有可翻动页面
        flipView.setExistPage(true);
        if (turnPageType == TurnPageType.NEXT) {
            swapDrawingOrder = !swapDrawingOrder;
            //加载当前页面到canvas
            turnToNextPage();
            drawViewToCanvas(nextContainer, pageCanvas);
            flipView.invalidate();
            flipView.setPullXY(currentTouchPoint.x, adjustTouchY(currentTouchPoint.y));
            flipView.setVisibility(VISIBLE);
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            turnToPrePage();
            // A previous-page curl is pulled from the left edge at the adjusted y, whatever the
            // finger's x.
            flipView.setPullXY(getOriginX(), adjustTouchY(currentTouchPoint.y));
            // The snapshot and reveal are deferred with post, so they run on a later pass of the
            // main thread's queue instead of inside this touch callback.
            post(new Runnable() {
                @Override
                public void run() {
                    drawViewToCanvas(currentContainer, pageCanvas);
                    flipView.setVisibility(VISIBLE);
                    flipView.invalidate();
                }
            });
        }
        invalidate();
    }

    @Override
    protected void onFlipMove(PointF firstTouchPoint, PointF currentTouchPoint, float velocityX, float velocityY) {
        turnPageConfiguration.onTurnProgress(getFlipMode(), firstTouchPoint, currentTouchPoint,
                velocityX, velocityY, getWidth(), getHeight());
        flipView.setTouchXY(currentTouchPoint.x, adjustTouchY(currentTouchPoint.y));
        flipView.invalidate();
    }

    @Override
    public void abortAnimation() {
        Logger.debug("NewRealFlipView", "stopAnimAndRefresh");
        // Clears the overlay's touch point before the base class stops the animation.
        flipView.setTouchXY(0, 0);
        super.abortAnimation();
    }

    @Override
    public void applyTheme(YWReaderTheme theme) {
        // Rebuilds the scaled background at the current size first, so both containers receive the
        // new theme's drawable.
        applyBackground(getWidth(), getHeight());
        if (currentContainer != null) {
            currentContainer.applyTheme(theme);
        }
        if (nextContainer != null) {
            nextContainer.applyTheme(theme);
        }
        flipView.setBgColor(theme.getBackgroundColor());
    }


    @Override
    public boolean scrollBackwardBy(int duration) {
        Logger.debug("NewRealFlipView", "prevPage: ");
        abortAnimation();
        if (hasPrevPage()) {
            isTurningPage = true;
            // If the previous page cannot be loaded, the turning flag is cleared again and false
            // is returned.
            if (turnToPrePage()) {
                turnPageType = TurnPageType.PREVIOUS;
                float startX = getOriginX();
                float startY = getStationaryY();
                flipView.setStartXY(startX, startY);
                // Deferred like the drag case, and onFlipRelease starts the animation from the
                // left-edge point before the snapshot is drawn.
                post(this::showPreviousPage);
                onFlipRelease(new PointF(startX, startY));
                return true;
            }
            isTurningPage = false;
        }
        return false;
    }

    @Override
    public void refreshViews() {
        super.refreshViews();
        flipView.invalidate();
    }

    @Override
    public void layoutCurrentPage() {
        super.layoutCurrentPage();
        flipView.invalidate();
    }

    @Override
    public void resetStatus() {
        Logger.debug("NewRealFlipView", "resetStatus: ");
        super.resetStatus();
        flipView.setExistPage(false);
        // Also marks the overlay as having no page, so it has nothing to curl until the next turn
        // sets this again.
        flipView.reset();
    }

    @Override
    protected void applyBackground(int width, int height) {
        initBackground(width, height);
        if (currentContainer != null) {
            // The same drawable instance is shared by both containers.
            ViewCompat.setBackground(currentContainer, backgroundDrawable);
        }
        if (nextContainer != null) {
            ViewCompat.setBackground(nextContainer, backgroundDrawable);
        }
    }

    @Override
    protected ClickRegionType decideClickRegion(PointF touchPoint) {
        // Only horizontal regions are decided for taps, matching a curl that turns sideways.
        return clickRegionTypeDecider.decideHorizontalRegion(touchPoint.x, touchPoint.y, getWidth(), getHeight());
    }

    @Override
    public boolean onDown(MotionPointF motionPoint, ReadPageInfo readPageInfo) {
        Logger.debug("NewRealFlipView", "onDown: ");
        super.onDown(motionPoint, readPageInfo);
        // Recorded on every press, so the middle-region test has a value before onFlipStart runs.
        touchPoint.set(motionPoint.getPointF());
        return true;
    }

    /**
     * 执行翻页动画
     */
    @Override
    protected void updateAnimationFrame() {
        boolean isPreFlip;
        isPreFlip = (this.turnPageType == TurnPageType.PREVIOUS);
        Logger.debug("NewRealFlipView", "onScrollAnimating(),mScroller.getCurrX():" + scroller.getCurrX() + ",isPreFlip:" + isPreFlip + ",mIsReturnBack:" + isReturningBack);
        // While a previous-page turn rolls back, the scroller is stopped as soon as the overlay's
        // offsetX goes negative, and that frame is not applied; otherwise each frame's scroller
        // position becomes the curl point.
        if (flipView.offsetX < 0 && isPreFlip && isReturningBack) { // 回到上一页的回弹效果
            Logger.debug("NewRealFlipView", "onScrollAnimating,mScroller.abortAnimation()");
            scroller.abortAnimation();
        } else {
            flipView.setTouchXY(scroller.getCurrX(), scroller.getCurrY());
        }
        // Both the overlay and this view are invalidated on the next animation frame, so the curl
        // and the pages under it are redrawn together.
        ViewCompat.postInvalidateOnAnimation(flipView);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Committed turns move dispatch from nextContainer to currentContainer before commitPageTurn. The
     * calculator, controller and status are reset on every ending, including rollback.
     */
    @Override
    protected void onAnimationEnd() {
        flipView.setVisibility(INVISIBLE);
        flipView.setExistPage(false);
        // A committed turn moves touch dispatch to the page that becomes current and swaps the
        // containers. A rolled-back next turn only undoes the drawing-order toggle made when it
        // started. A rolled-back previous turn changes nothing, since its start did not toggle.
        if (turnPageType == TurnPageType.NEXT) {
            if (!isReturningBack) {
                nextContainer.disableDispatch();
                currentContainer.enableDispatch();
                swapContainers();
            } else {
                swapDrawingOrder = !swapDrawingOrder;
            }
        } else if (turnPageType == TurnPageType.PREVIOUS) {
            if (!isReturningBack) {
                swapDrawingOrder = !swapDrawingOrder;
                nextContainer.disableDispatch();
                currentContainer.enableDispatch();
                swapContainers();
            }
        }
        // Listeners are told the turn ended and state is reset on every outcome, committed or
        // rolled back.
        turnPageConfiguration.onTurnCancel(getFlipMode());
        pagerFlipListener.onAnimEnd();
        resetStatus();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reallocates the snapshot bitmap to match each new size; a zero size leaves the old
        // bitmap in place.
        createPageBitmap(w, h);
    }

    @Override
    protected void onFlipEnd(PointF endPoint) {
        // Starts the commit animation from the release point, with distances computed by the
        // overlay for the turn's direction.
        isAnimating = true;
        boolean isNextFlip = (this.turnPageType == TurnPageType.NEXT);
        flipView.setTouchXY(endPoint.x, adjustTouchY(endPoint.y));
        // Index 0 is the x distance and index 1 the y distance; both are added to the start point
        // to reach the end point.
        int[] distanceArr = flipView.calculateScrollDistances(isNextFlip);
        float startX = endPoint.x;
        float startY = adjustTouchY(endPoint.y);
        Logger.debug("NewRealFlipView", "onFlipScrollConfirmAnimation,startX:" + startX + ",startY:" + startY +
                ",distanceArr[0]:" + distanceArr[0] + ",distanceArr[1]:" + distanceArr[1] +
                ",resultX:" + (startX + distanceArr[0]) + ",resultY:" + (startY + distanceArr[1]));
        flipView.setExistPage(true);
        // Both containers stop taking touches while the curl animates; onAnimationEnd re-enables
        // the one that ends up current.
        nextContainer.disableDispatch();
        currentContainer.disableDispatch();
        int duration;
        duration = turnPageConfiguration.getTurnDuration(getFlipMode());
        // The start point is cut to whole pixels, so a release at 700.6 starts the scroll at 700.
        scroller.startScroll((int) startX, (int) startY, distanceArr[0], distanceArr[1], duration);
        pagerFlipListener.onFlipStart();
        invalidate();
    }

    /**
     * Despite its name this starts the rollback animation: the same scroller set-up as onFlipEnd,
     * but with distances that bring the curl back to where it began.
     */
    @Override
    protected void onFlipStart(PointF endPoint) {
        Logger.debug("NewRealFlipView", "onFlipScrollRollbackAnimation: ");
        isAnimating = true;
        boolean isNextFlip = (turnPageType == TurnPageType.NEXT);
        Logger.debug("NewRealFlipView", "isNextFlip: " + isNextFlip);
        flipView.setTouchXY(endPoint.x, adjustTouchY(endPoint.y));
        int[] distanceArr = flipView.calculateRollbackDistances(isNextFlip);
        flipView.setExistPage(true);
        nextContainer.disableDispatch();
        currentContainer.disableDispatch();
        pagerFlipListener.onFlipStart();
        scroller.startScroll((int) endPoint.x, (int) adjustTouchY(endPoint.y), distanceArr[0], distanceArr[1], turnPageConfiguration.getTurnDuration(getFlipMode()));
        invalidate();
    }

    @Override
    protected void onSetupViews() {
        // The overlay is created once and reused, so its bitmap and background colour survive
        // later setup calls.
        if (flipView == null) {
            flipView = new RealFlipImpl(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            flipView.setLayoutParams(lp);
            flipView.setBgColor(drawStateManager.getThemeColor());
        }
        addView(flipView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        flipView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayoutChildren(boolean changed, int l, int t, int r, int b) {
        if (flipView != null) {
            // The overlay always covers this view's full child bounds.
            flipView.layout(l, t, r, b);
        }
    }
}
