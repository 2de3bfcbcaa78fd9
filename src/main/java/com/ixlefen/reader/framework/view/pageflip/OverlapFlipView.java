/*
 * Shows the current page clipped above a horizontal divider at offsetHeight, with the page
 * underneath visible below it and a shadow strip drawn at the divider. The divider moves down in
 * two ways: the AutoScrollRunnable frame loop steps it through advanceOffset, and a vertical drag
 * moves it through handleTurnScroll. When the divider passes the bottom it wraps toward the top
 * and turnToNextPage advances the adapter index. flipActive is the state both paths share: while a
 * drag is active, setOffsetHeight ignores outside updates and the auto loop does not step. A drag
 * must be anchored by recordTouchY before later moves are measured from it.
 */
package com.ixlefen.reader.framework.view.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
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
import com.ixlefen.reader.framework.utils.log.Logger;
import com.ixlefen.reader.framework.view.IPageInfoExProvider;
import com.ixlefen.reader.framework.view.pageflip.scrollpage.AutoReadScroller;

public class OverlapFlipView extends BaseFlipView {

    /**
     * Touch Y at the last drag anchor; later drag movement is measured from here.
     */
    private int lastTouchY;
    /**
     * Divider position saved at the same anchor; drag movement is added to it.
     */
    private int dragBaseOffset;
    /**
     * True from when a vertical drag passes 5 pixels until the fling or scroll-end that finishes
     * it.
     */
    private boolean flipActive;
    /**
     * Keeps one drag past the bottom from turning more than one page; it is cleared together with
     * flipActive.
     */
    private boolean pageSwitched;
    /**
     * Null before auto reading starts and after resetStatus.
     */
    private AutoScrollRunnable autoScrollRunnable;
    // Y position of the divider between the current page and the page underneath; -1 until set
    private int offsetHeight;
    private final Drawable shadowDrawable;

    /**
     * Frame callback that drives auto reading: it reposts itself before doing its work, so the
     * loop keeps running until isReading becomes false or paused becomes true.
     */
    class AutoScrollRunnable implements Runnable {
        private final AutoReadScroller scroller;

        public AutoScrollRunnable() {
            this.scroller = new AutoReadScroller(1.0f);
        }

        private void postFrame() {
            // Removing any pending post first means repeated start calls keep a single queued
            // frame instead of stacking several.
            OverlapFlipView.this.removeCallbacks(this);
            ViewCompat.postOnAnimation(OverlapFlipView.this, this);
        }

        public void stop() {
            OverlapFlipView.this.removeCallbacks(this);
        }

        public void start() {
            this.scroller.reset();
            postFrame();
        }

        @Override
        public void run() {
            // Posting nothing when reading is off or paused ends the loop; resumeReading restarts
            // it through start.
            if (OverlapFlipView.this.isReading && !OverlapFlipView.this.paused) {
                postFrame();
                // During a drag the finger owns the divider, so the scroller is reset instead of
                // stepped.
                if (!OverlapFlipView.this.isFlipInProgress()) {
                    int computeScrollOffset = this.scroller.computeScrollOffset(OverlapFlipView.this.drawStateManager.getSettingFloat());
                    // Only a positive step moves the divider.
                    if (computeScrollOffset > 0) {
                        OverlapFlipView.this.advanceOffset(computeScrollOffset);
                    }
                } else {
                    this.scroller.reset();
                }
                OverlapFlipView.this.invalidate();
            }
        }
    }

    public OverlapFlipView(Context context, IPageBuilder iPageBuilder, IReadPageTouchManager iReadPageTouchManager, IClickRegionTypeDecider iClickRegionTypeDecider, ITurnPageConfiguration iTurnPageConfiguration, IPageInfoExProvider iPageInfoExProvider, ISelectionContext iSelectionContext, IOnContentPagePrepareListener iOnContentPagePrepareListener, DrawStateManager drawStateManager) {
        super(context, iPageBuilder, iReadPageTouchManager, iClickRegionTypeDecider, iTurnPageConfiguration, iPageInfoExProvider, iSelectionContext, iOnContentPagePrepareListener, drawStateManager);
        // -1 means the divider is not placed yet; advanceOffset treats it like reaching the
        // bottom.
        this.offsetHeight = -1;
        this.shadowDrawable = ShadowDrawable.createShadowDrawable(true);
    }

    public int getOffsetHeight() {
        return this.offsetHeight;
    }

    @Override
    protected boolean handleClickRegion(@NonNull ClickRegionType clickRegionType) {
        refreshViews();
        return true;
    }

    public boolean isFlipInProgress() {
        return this.flipActive;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Action 0 is ACTION_DOWN; a press below the divider, over the page underneath, is taken
        // by this view instead of its children.
        if (motionEvent.getAction() == 0 && motionEvent.getY() > this.offsetHeight) {
            return true;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    /**
     * Ignored during a drag, so neither the auto loop nor moveToLocation can move the divider
     * under the finger.
     */
    public void setOffsetHeight(int height) {
        if (!this.flipActive) {
            this.offsetHeight = height;
        }
    }

    @Override
    public boolean canSwitchTo(int index) {
        return false;
    }

    @Override
    public int getFlipMode() {
        return 7;
    }

    /**
     * A programmatic turn switches to the next page at once; the divider is not moved.
     */
    @Override
    public boolean scrollForwardBy(int info) {
        return turnToNextPage();
    }

    @Override
    public boolean scrollBackwardBy(int info) {
        return turnToPrePage();
    }

    @Override
    public boolean onFling(MotionPointF motionPointF, MotionPointF motionPointF2, float velocityX, float velocityY, ReadPageInfo readPageInfo) {
        // Ends an active drag and consumes the gesture, leaving the divider where the finger
        // released it.
        if (this.flipActive) {
            this.flipActive = false;
            this.pageSwitched = false;
            return true;
        }
        return super.onFling(motionPointF, motionPointF2, velocityX, velocityY, readPageInfo);
    }

    @Override
    public boolean onScrollEnd(MotionPointF motionPointF, MotionPointF motionPointF2, ReadPageInfo readPageInfo) {
        if (this.flipActive) {
            this.flipActive = false;
            this.pageSwitched = false;
            return true;
        }
        return super.onScrollEnd(motionPointF, motionPointF2, readPageInfo);
    }

    @Override
    public boolean supportsPageIndex(int index) {
        return false;
    }

    @Override
    public boolean supportsDragFlip() {
        return false;
    }

    @Override
    public void resetStatus() {
        super.resetStatus();
        this.isReading = false;
        this.paused = false;
        this.flipActive = false;
        // A divider at full height makes the clip in drawChild show the whole current page.
        this.offsetHeight = getHeight();
        AutoScrollRunnable autoScrollRunnable = this.autoScrollRunnable;
        if (autoScrollRunnable != null) {
            autoScrollRunnable.stop();
            this.autoScrollRunnable = null;
        }
    }

    @Override
    protected ClickRegionType decideClickRegion(@NonNull PointF pointF) {
        return this.clickRegionTypeDecider.decideHorizontalRegion(pointF.x, pointF.y, getWidth(), getHeight());
    }

    @Override
    protected TurnPageType getTurnPageType(@NonNull PointF pointF, @NonNull PointF pointF2) {
        // Every gesture reports IDLE and the flip callbacks below are empty; the divider moves
        // only through handleTurnScroll and the auto loop.
        return TurnPageType.IDLE;
    }

    @Override
    protected void onFlipStart(@NonNull PointF pointF, @NonNull PointF pointF2) {
    }

    @Override
    protected void onFlipMove(@NonNull PointF pointF, @NonNull PointF pointF2, float distanceX, float distanceY) {
    }

    @Override
    protected void onFlipCancel(@NonNull PointF pointF) {
    }

    @Override
    protected void onFlipRelease(@NonNull PointF pointF) {
    }

    @Override
    public void rebuildChildViews() {
        // The next view is set up before the current one, so in the default child drawing order
        // the clipped current page is drawn over it.
        removeAllViews();
        initNextView();
        initCurrentView();
    }

    @Override
    public void onFlipEnd() {
    }

    @Override
    protected void onAdapterUpdateProcessor() {
        // Refreshes the page underneath with the adapter item at the current index.
        ReadPageInfo pageInfo = this.adapter.getItem(getCurIndexInAdapter());
        if (pageInfo != null) {
            Logger.debug("OverlapFlipView", "readPageInfo:" + pageInfo);
            setNextPageInfo(pageInfo);
            layoutNextPage();
        }
    }

    @Override
    protected boolean turnToNextPage() {
        int curIndexInAdapter = getCurIndexInAdapter();
        // There must be at least one item after the current index: with 5 items, index 3 can turn
        // to 4, but index 4 cannot.
        if (curIndexInAdapter < 0 || curIndexInAdapter >= adapter.getData().size() - 1) {
            return false;
        }
        ReadPageInfo pageInfo = this.adapter.getItem(getCurIndexInAdapter());
        Logger.debug("OverlapFlipView", "switchToNextPage,curIndex:" + curIndexInAdapter + ",readPageInfo:" + pageInfo);
        setCurrentPageInfo(pageInfo);
        if (!hasNextPage()) {
            return false;
        }
        // The location is captured before the index moves, so beforePageChange and pageChanged
        // receive the old and the new location.
        PageLocation curPageLocation = getCurPageLocation();
        beforePageChange(curPageLocation, getNextPageLocation());
        setNextPageInfo(this.adapter.getItem(getCurIndexInAdapter() + 1));
        setCurIndexInAdapter(getCurIndexInAdapter() + 1);
        pageChanged(curPageLocation, getCurPageLocation());
        return true;
    }

    /**
     * Example with height 1000: offset 990 and delta 15 give 1005 ≥ 1000, so the offset restarts
     * at 0 and is set to 15 after the turn. If no page can be turned, the auto-read listener is
     * told to stop, but the divider still wraps.
     */
    private void advanceOffset(int delta) {
        int offsetHeight = getOffsetHeight();
        if (offsetHeight == -1 || offsetHeight + delta >= getHeight()) {
            offsetHeight = 0;
            if (turnToNextPage()) {
                onFlipEnd();
            } else {
                AutoReadListener autoReadListener = this.autoReadListener;
                if (autoReadListener != null) {
                    autoReadListener.onAutoReadStop();
                }
            }
        }
        setOffsetHeight(offsetHeight + delta);
    }

    @Override
    protected boolean handleTurnScroll(@NonNull TurnPageType turnPageType, @NonNull PointF pointF, @NonNull PointF pointF2, float distanceX, float distanceY, @NonNull ReadPageInfo readPageInfo) {
        Logger.debug("OverlapFlipView", "handleFlipScroll");
        // The 5-pixel threshold is measured from the gesture start point; crossing it anchors the
        // drag at the current touch.
        if (Math.abs((int) (pointF2.y - pointF.y)) >= 5 && !this.flipActive) {
            recordTouchY(pointF2.y);
            this.flipActive = true;
        }
        if (this.flipActive) {
            int moveY = (int) (pointF2.y - this.lastTouchY);
            // Example: anchor touch Y 300, base offset 400, finger now at 350 gives a target of
            // 450.
            int targetY = this.dragBaseOffset + moveY;
            Logger.debug("OverlapFlipView", "distantTouchMoveY:" + moveY + ",dividerTargetY:" + targetY);
            if (targetY < 0) {
                // Clamps at the top and re-anchors, so moving back down moves the divider again at
                // once instead of first making up the overshoot.
                this.offsetHeight = 0;
                recordTouchY(pointF2.y);
            } else if (targetY >= getHeight()) {
                // The overshoot carries over to the top: a target of 1030 with height 1000 leaves
                // the divider at 30.
                this.offsetHeight = targetY - getHeight();
                recordTouchY(pointF2.y);
                if (!this.pageSwitched) {
                    this.pageSwitched = true;
                    if (turnToNextPage()) {
                        onFlipEnd();
                    } else {
                        AutoReadListener autoReadListener = this.autoReadListener;
                        if (autoReadListener != null) {
                            autoReadListener.onAutoReadStop();
                        }
                    }
                }
            } else {
                this.offsetHeight = targetY;
            }
        }
        return true;
    }

    /**
     * Anchors the drag: later moves are measured from this touch Y and added to the divider
     * position at this moment.
     */
    private void recordTouchY(float touchY) {
        this.lastTouchY = (int) touchY;
        this.dragBaseOffset = this.offsetHeight;
    }

    @Override
    public void startAutoRead() {
        Logger.debug("OverlapFlipView", "startAutoScroll");
        this.isReading = true;
        this.paused = false;
        // Any running loop is stopped before a fresh runnable replaces it, so only one loop posts
        // frames.
        if (this.autoScrollRunnable != null) {
            this.autoScrollRunnable.stop();
        }
        AutoScrollRunnable autoScrollRunnable = new AutoScrollRunnable();
        this.autoScrollRunnable = autoScrollRunnable;
        autoScrollRunnable.start();
    }

    @Override
    public void stopAutoRead() {
        super.stopAutoRead();
        // Only the pending frame is removed; the runnable is kept so resumeReading can restart it.
        AutoScrollRunnable autoScrollRunnable = this.autoScrollRunnable;
        if (autoScrollRunnable != null) {
            autoScrollRunnable.stop();
        }
    }

    @Override
    public void resumeReading() {
        super.resumeReading();
        AutoScrollRunnable autoScrollRunnable = this.autoScrollRunnable;
        if (autoScrollRunnable != null) {
            autoScrollRunnable.start();
        }
    }

    @Override
    public boolean moveToLocation(@NonNull PageLocation pageLocation) {
        boolean onPageLocationSet = super.moveToLocation(pageLocation);
        // After a jump the divider returns to -1, which empties the clip of the current page and
        // makes the next auto step turn a page.
        if (onPageLocationSet) {
            setOffsetHeight(-1);
        }
        return onPageLocationSet;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The shadow is drawn after the children, in a 20-pixel strip starting at the divider.
        this.shadowDrawable.setBounds(0, this.offsetHeight, getWidth(), this.offsetHeight + 20);
        this.shadowDrawable.draw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
        boolean drawChild;
        // Only the current page is clipped, to the rows above the divider; the page underneath is
        // drawn whole and shows below the divider.
        if (view == this.currentContainer) {
            int save = canvas.save();
            canvas.clipRect(0, 0, getWidth(), this.offsetHeight);
            drawChild = super.drawChild(canvas, view, drawingTime);
            // Restoring the canvas keeps the clip from affecting other children and the shadow.
            canvas.restoreToCount(save);
        } else {
            drawChild = super.drawChild(canvas, view, drawingTime);
        }
        return drawChild;
    }
}
