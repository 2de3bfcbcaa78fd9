/*
 * Base for feed cards with several tappable areas inside one card. onInnerTouch records which area
 * and position were touched, then posts a FeedMultiClickBaseCardTargetSelector that marks the area
 * selected after the tap timeout. Movement beyond the slop, lifting the finger or a cancel clears
 * the selection. The down and latest positions are fields shared by the touch handler and the
 * selector.
 */
package com.qq.reader.module.feed.card;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.qq.reader.module.bookstore.qnative.page.NativeBasePage;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.data.impl.IClickInner;

/**
 * 放于此处的主要有多个点击区域的卡片
 * 卡片内选中模式的父类
 * **/
public abstract class FeedMultiClickBaseCard extends FeedBaseCard implements IClickInner {
    View clickTarget;
    private int pressedPosition;
    private Runnable pendingSelect;

    float downX = 0;
    float downY = 0;

    float upX = 0;
    float upY = 0;

    /**
     * Slop in raw screen pixels; isTouchMoved checks each axis separately. Example: down at
     * (100,100) and current at (105,112) gives a y distance of 12 > 10, so the touch counts as
     * moved.
     */
    private int touchSlop = 10;

    final boolean isTouchMoved() {
        return Math.abs(downX - upX) > touchSlop || Math.abs(downY - upY) > touchSlop;
    }

    public FeedMultiClickBaseCard(NativeBasePage bindPage, String cardRootId) {
        super(bindPage, cardRootId);
    }

    public int getPressedPosition() {
        return pressedPosition;
    }

    /**
     * Follows a touch on one of the click areas: remembers the area and its position, and shows
     * it pressed after the tap timeout unless the finger has moved away by then.
     */
    protected boolean onInnerTouch(View target, int position, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickTarget = target;
                pressedPosition = position;
                // The latest position starts equal to the down position, so a touch that never
                // moves reads as not moved.
                downX = upX = event.getRawX();
                downY = upY = event.getRawY();
                FeedMultiClickBaseCardTargetSelector select = new FeedMultiClickBaseCardTargetSelector();
                select.card = this;
                pendingSelect = select;
                target.postDelayed(select, ViewConfiguration.getTapTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                upX = event.getRawX();
                upY = event.getRawY();
                if (isTouchMoved()) {
                    target.setSelected(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upX = event.getRawX();
                upY = event.getRawY();
                // Cancels a selector that has not run yet, so a tap shorter than the tap timeout
                // never shows the pressed state.
                target.removeCallbacks(pendingSelect);
                target.setSelected(false);
                break;
            default:
                break;
        }
        // Always false, so the event is left unconsumed for the caller.
        return false;
    }
}
