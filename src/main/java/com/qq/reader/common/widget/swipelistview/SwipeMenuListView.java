/*
 * Every adapter set on this list is wrapped in a SwipeMenuAdapter, and touches are sorted into
 * horizontal swipes for a row or ordinary vertical scrolling. Each touch-down records its point
 * and the row under it, and closes another row's open menu. Until the finger has moved past the
 * touch slop, the gesture is undecided. A vertical move leaves the events to the list, while a
 * horizontal one cancels the list's own handling and sends the rest of the gesture to the row. The
 * show*State methods only forward the footer state to the load-more list.
 */
package com.qq.reader.common.widget.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;

import com.qq.reader.view.pullupdownlist.XListView;

/**
 * Load-more list whose rows can be swiped left to uncover a menu (SwipeMenuAdapter wraps each row
 * in a SwipeMenuLayout). Only one row's menu is open at a time: touching another row closes it.
 */
public class SwipeMenuListView extends XListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Gesture states: undecided, a horizontal swipe, or a vertical scroll.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private Interpolator mOpenInterpolator;
    private Interpolator mCloseInterpolator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private SwipeMenuAdapter mSwipeAdapter;
    /**
     * The row under the current gesture, or null when the touch is not on a SwipeMenuLayout.
     */
    private SwipeMenuLayout mTouchView;
    private int mTouchState = TOUCH_STATE_NONE;
    private float mDownX;
    private float mDownY;
    private int mTouchSlop;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Distance a finger must move before a gesture counts as horizontal or vertical.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The listener known at this moment is copied into the new wrapper.
        SwipeMenuAdapter swipeAdapter = new SwipeMenuAdapter(getContext(), adapter);
        swipeAdapter.setOnMenuItemClickListener(mOnMenuItemClickListener);
        mSwipeAdapter = swipeAdapter;
        super.setAdapter(swipeAdapter);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
        // A listener set after setAdapter reaches the existing wrapper; one set before is picked
        // up by setAdapter.
        if (mSwipeAdapter != null) {
            mSwipeAdapter.setOnMenuItemClickListener(listener);
        }
    }

    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    /** The note is private: its replies are not listed, so no load-more footer shows. */
    public void showPrivateState() {
        hideFooter();
    }

    /** No replies yet: nothing to load, no footer. */
    public void showEmptyState() {
        hideFooter();
    }

    public void showNoMoreState() {
        showNoMore();
    }

    public void showLoadMoreState() {
        resetLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down is seen here before any child can take it, so the row is recorded even when
        // onTouchEvent never gets the down. When both methods see the same down, startTouch
        // records the same values twice.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        }
        // Whether to intercept is still left to the load-more list.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Distances are measured from the down point, not from the previous move.
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    return true;
                } else if (mTouchState == TOUCH_STATE_NONE) {
                    // Vertical is tested first, so with a slop of 16 a move of dx 20 and dy 18
                    // becomes a scroll.
                    if (dy > mTouchSlop) {
                        mTouchState = TOUCH_STATE_Y;
                    } else if (dx > mTouchSlop && mTouchView != null) {
                        mTouchState = TOUCH_STATE_X;
                        // A copy turned into a cancel makes the list drop its own press and scroll
                        // tracking before the row takes over. The copy is recycled once the list
                        // has seen it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row gets the release so it can settle open or closed.
                if (mTouchState == TOUCH_STATE_X) {
                    if (mTouchView != null) {
                        mTouchView.onSwipe(ev);
                    }
                    mTouchState = TOUCH_STATE_NONE;
                    return true;
                }
                mTouchState = TOUCH_STATE_NONE;
                break;
            default:
                break;
        }
        // Undecided and vertical gestures, downs and other actions fall through to the list's own
        // handling.
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_STATE_NONE;
        // Turns the list position into a child index, e.g. position 12 with the first visible item
        // at 10 gives child 2.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        // Views that are not SwipeMenuLayout yield null, so no swipe starts on them.
        SwipeMenuLayout touched = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        // Touching any other row, or outside all rows, smoothly closes the menu that is open, so
        // at most one stays open.
        if (mTouchView != null && mTouchView != touched && mTouchView.isOpen()) {
            mTouchView.smoothCloseMenu();
        }
        mTouchView = touched;
        if (mTouchView != null) {
            // The row records the down so its drag is measured from this point.
            mTouchView.onSwipe(ev);
        }
    }
}
