/*
 * A RecyclerView that, when nested inside other scrolling views, takes over a gesture only when
 * the finger moves mainly along an axis its layout manager can scroll. Down events record the
 * active pointer and its position. While the view is not yet dragging, a move event is compared
 * against that recorded point, and interception is refused when the dominant direction doesn't
 * suit the layout manager. Every other event goes to the normal RecyclerView logic.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;

import com.qq.reader.statistics.hook.view.HookRecyclerView;

public class NestingRecyclerView extends HookRecyclerView {
    private int lastTouchX;
    private int lastTouchY;
    private int lastTouchPointerId;

    public NestingRecyclerView(Context context) {
        super(context);
    }

    public NestingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public NestingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event == null)
            return false;
        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchPointerId = event.getPointerId(0);
                // Adds 0.5 before rounding, so 10.2 is stored as 11. The same rounding is applied
                // in every case, so the differences stay consistent.
                lastTouchX = Math.round(event.getX() + 0.5f);
                lastTouchY = Math.round(event.getY() + 0.5f);
                break;
            case MotionEventCompat.ACTION_POINTER_DOWN:
                lastTouchPointerId = event.getPointerId(actionIndex);
                lastTouchX = Math.round(event.getX(actionIndex) + 0.5f);
                lastTouchY = Math.round(event.getY(actionIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE: {
                // If the tracked pointer is no longer in the event, the view does not intercept.
                final int index = event.findPointerIndex(lastTouchPointerId);
                if (index < 0) {
                    return false;
                }
                final int x = Math.round(event.getX(index) + 0.5f);
                final int y = Math.round(event.getY(index) + 0.5f);
                //如果没有在滚动中
                if(getScrollState() != SCROLL_STATE_DRAGGING) {
                    // The stored point is not updated on move, so dx and dy are totals since the
                    // last down. For a horizontal-only manager, dx=30 and dy=10 intercepts, while
                    // dx=5 and dy=20 leaves the gesture to the child.
                    final int dx = x - lastTouchX;
                    final int dy = y - lastTouchY;
                    boolean startScroll = false;
                    if (getLayoutManager() != null && getLayoutManager().canScrollHorizontally() && Math.abs(dx) > Math.abs(dy)) {
                        startScroll = true;
                    }
                    if (getLayoutManager() != null && getLayoutManager().canScrollVertically() && Math.abs(dy) > Math.abs(dx)) {
                        startScroll = true;
                    }
                    // Also true whenever the manager scrolls both ways, so such a manager always
                    // reaches the normal intercept logic.
                    if (getLayoutManager() != null && (getLayoutManager().canScrollVertically()) &&
                            (getLayoutManager().canScrollHorizontally() || Math.abs(dy) > Math.abs(dx))) {
                        startScroll = true;
                    }
                    if (startScroll) {
                        return super.onInterceptTouchEvent(event);
                    }else {
                        return false;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
