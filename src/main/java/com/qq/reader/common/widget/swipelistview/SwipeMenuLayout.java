/*
 * Keeps one list row's content view and its swipe menu side by side, with the menu laid out just
 * past the right edge and hidden there. A single offset, clamped between zero and the menu's
 * width, shifts both views left by the same amount, so the menu slides in as the content slides
 * out. The list view feeds touch events to onSwipe, and on release the offset picks opening or
 * closing. Two Scrollers animate those moves, and computeScroll follows whichever one state
 * selects, so state must be set before a scroll starts.
 */
package com.qq.reader.common.widget.swipelistview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * One row of a SwipeMenuListView: the adapter's content view with its swipe menu to the right of
 * it. A left swipe slides the content aside to uncover the menu; past half the menu's width the
 * menu opens, else it closes again.
 */
public class SwipeMenuLayout extends FrameLayout {

    /**
     * state changes when an animation starts, not when it ends, so isOpen is already true while
     * the menu is still sliding open.
     */
    private static final int STATE_CLOSE = 0;
    private static final int STATE_OPEN = 1;

    private final View mContentView;
    private final SwipeMenuView mMenuView;
    private final Scroller mOpenScroller;
    private final Scroller mCloseScroller;
    private int state = STATE_CLOSE;
    /**
     * How far, in pixels, content and menu are shifted left; setOffset keeps it within 0 and the
     * menu's width.
     */
    private int mOffset;
    /**
     * The X and offset at touch-down, so each move is measured from where the drag began, even
     * over a half-open menu.
     */
    private int mDownX;
    private int mDownOffset;
    private int position;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView, Interpolator closeInterpolator,
                           Interpolator openInterpolator) {
        super(contentView.getContext());
        mContentView = contentView;
        mMenuView = menuView;
        mMenuView.setLayout(this);
        // A null interpolator falls back to the Scroller's default curve.
        mOpenScroller = openInterpolator != null ? new Scroller(getContext(), openInterpolator) : new Scroller(getContext());
        mCloseScroller = closeInterpolator != null ? new Scroller(getContext(), closeInterpolator) : new Scroller(getContext());
        // AbsListView.LayoutParams, because this layout is itself the list's row view.
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Layout params the caller already set on the content are kept.
        if (mContentView.getLayoutParams() == null) {
            mContentView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(mContentView);
        // The menu wraps its width and fills the row's height; onMeasure pins that height to the
        // content's.
        addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SwipeMenuView getMenuView() {
        return mMenuView;
    }

    public View getContentView() {
        return mContentView;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Keeps the menu's position in step with the row's.
     */
    public void setPosition(int position) {
        this.position = position;
        mMenuView.setPosition(position);
    }

    public boolean isOpen() {
        return state == STATE_OPEN;
    }

    /** Follows a touch sequence that the list view has taken as a horizontal swipe. */
    public boolean onSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownOffset = mOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left grows the offset; with a down at x=300 and offset 0, a move to
                // x=240 gives 0 + 300 - 240 = 60.
                setOffset(mDownOffset + mDownX - (int) event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The test is strictly greater than half, so with a 200-pixel menu an offset of
                // 101 opens and 100 closes.
                if (mOffset > mMenuView.getWidth() / 2) {
                    smoothOpenMenu();
                } else {
                    smoothCloseMenu();
                }
                break;
            default:
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

    public void smoothOpenMenu() {
        state = STATE_OPEN;
        // The other scroller is stopped so the two never drive the offset at once.
        mCloseScroller.forceFinished(true);
        // Scrolls from the current offset by the rest of the menu's width over 350 ms, e.g. from
        // 60 by 140 for a 200-pixel menu.
        mOpenScroller.startScroll(mOffset, 0, mMenuView.getWidth() - mOffset, 0, 350);
        postInvalidate();
    }

    public void smoothCloseMenu() {
        state = STATE_CLOSE;
        mOpenScroller.forceFinished(true);
        // Scrolls back from the current offset to 0 over 350 ms.
        mCloseScroller.startScroll(mOffset, 0, -mOffset, 0, 350);
        postInvalidate();
    }

    /** Closes the menu at once, as a reused row must show no menu left open. */
    public void closeMenu() {
        // Both scrollers are stopped so a later computeScroll finds nothing running and cannot
        // move the row again.
        mOpenScroller.forceFinished(true);
        mCloseScroller.forceFinished(true);
        state = STATE_CLOSE;
        setOffset(0);
    }

    @Override
    public void computeScroll() {
        Scroller scroller = state == STATE_OPEN ? mOpenScroller : mCloseScroller;
        // While the scroller runs, its X becomes the offset and another frame is asked for; once
        // it is done, nothing more happens.
        if (scroller.computeScrollOffset()) {
            setOffset(scroller.getCurrX());
            postInvalidate();
        }
    }

    private void setOffset(int offset) {
        int max = mMenuView.getWidth();
        // Clamps, e.g. with a 200-pixel menu, 260 becomes 200 and -30 becomes 0; before the menu
        // has a width, any offset becomes 0.
        mOffset = Math.max(0, Math.min(offset, max));
        mContentView.setTranslationX(-mOffset);
        mMenuView.setTranslationX(-mOffset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured with an unspecified height, so its natural height becomes the
        // row's height.
        measureChild(mContentView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit from the parent, the row takes the content's measured width.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = mContentView.getMeasuredWidth();
        }
        int height = mContentView.getMeasuredHeight();
        // The menu gets its natural width and exactly the content's height.
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
        // The menu starts at the row's right edge, out of view until the offset translates it in.
        mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        // Re-applies the offset after layout so the translation matches the menu's current width,
        // clamping it if the menu got narrower.
        setOffset(mOffset);
    }
}
