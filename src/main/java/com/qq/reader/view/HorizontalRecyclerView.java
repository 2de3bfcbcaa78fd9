/*
 * Keeps a horizontal row's drags from its scrolling parents while the finger has moved at least as
 * far sideways as up or down, and hands the gesture back once it turns mostly vertical or ends.
 * The choice is made again on each move, before the event reaches the normal RecyclerView
 * handling.
 */
package com.qq.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qq.reader.statistics.hook.view.HookRecyclerView;

/**
 * RecyclerView for a horizontal row inside a vertically scrolling page: a mostly horizontal drag
 * is kept from the parents, a mostly vertical one is left to them.
 */
public class HorizontalRecyclerView extends HookRecyclerView {
    /**
     * Where the current touch went down, in this view's own coordinates; each move is measured
     * from here.
     */
    private float downX;
    private float downY;

    public HorizontalRecyclerView(Context context) {
        super(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Claimed at once on down, so no parent takes the gesture before the first move is
                // judged.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Measured from the down point, not the last step: 30 across and 10 down keeps the
                // row, 10 across and 30 down frees the parents, and a tie stays with the row.
                getParent().requestDisallowInterceptTouchEvent(dx >= dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released at the end so the next gesture starts with the parents free again.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
