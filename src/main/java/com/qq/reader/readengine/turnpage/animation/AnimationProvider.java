package com.qq.reader.readengine.turnpage.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Moves a page turn: where the finger (or the forced turn) started and how far the page moved,
 * driven by a scroller; the page view asks it on each draw while it animates.
 */
public class AnimationProvider {

    /** What the turn is doing. */
    public enum Mode {
        NoScrolling,
        ManualScrolling,
        AnimatedScrollingForward,
        AnimatedScrollingBackward,
        ForceScrolling
    }

    private final Scroller scroller;
    private final View view;
    private Mode mode = Mode.NoScrolling;
    private int startX;
    private int startY;

    public AnimationProvider(Context context, View view) {
        this.scroller = new Scroller(context, new DecelerateInterpolator());
        this.view = view;
    }

    public void setStartPoint(int x, int y) {
        startX = x;
        startY = y;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public Mode getMode() {
        return mode;
    }

    /** Starts moving the page by (dx, dy) from (x, y) over duration ms. */
    public void startScrolling(int x, int y, int dx, int dy, Mode mode, int duration) {
        this.mode = mode;
        startX = x;
        startY = y;
        scroller.startScroll(x, y, dx, dy, duration);
        if (view != null) {
            view.postInvalidateOnAnimation();
        }
    }

    /** Advances the turn; false once it ended. */
    public boolean computeScroll() {
        if (mode == Mode.NoScrolling) {
            return false;
        }
        if (scroller.computeScrollOffset()) {
            if (view != null) {
                view.postInvalidateOnAnimation();
            }
            return true;
        }
        mode = Mode.NoScrolling;
        return false;
    }

    public int getCurrX() {
        return scroller.getCurrX();
    }

    public int getCurrY() {
        return scroller.getCurrY();
    }

    public boolean isAnimating() {
        return mode != Mode.NoScrolling && !scroller.isFinished();
    }

    public void abort() {
        scroller.abortAnimation();
        mode = Mode.NoScrolling;
    }
}
