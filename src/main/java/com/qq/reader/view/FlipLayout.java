package com.qq.reader.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that slides its content to the left by a horizontal drag, uncovering a view on its
 * right (the reader's end page), and slides it back by a drag to the right. The flip offset runs
 * from 0 (content shown) to the flip width (right view shown). The states are
 * {@link #STATE_FLIPPING} while a drag or its animation runs, {@link #STATE_CLOSED} with the
 * content shown and {@link #STATE_OPENED} with the right view shown.
 */
public abstract class FlipLayout extends FrameLayout {

    public static final int STATE_FLIPPING = 100;
    public static final int STATE_CLOSED = 101;
    public static final int STATE_OPENED = 102;

    private static final int ANIMATION_DURATION = 250;

    /** Follows a flip from the touch that may start it to its end. */
    public interface FlipListener {
        void onTouchDown();

        void onFlipStart();

        void onFlipOffset(float velocityX);

        void onFlingLeft(float velocityX);

        void onFlingRight(float velocityX);

        void onFlipCancel();

        void onFlipEnd();

        void onRightViewShow();

        void onRightViewHide();
    }

    /** Asked before a tap is passed on to the content. */
    public interface OnTapListener {
        boolean canTap();
    }

    private FlipListener flipListener;
    private OnTapListener onTapListener;
    private int state = STATE_CLOSED;
    private float offset;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean dragFromOpened;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;
    private final int touchSlop;
    private final int minFlingVelocity;

    public FlipLayout(Context context) {
        this(context, null);
    }

    public FlipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public void setFlipListener(FlipListener listener) {
        flipListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        onTapListener = listener;
    }

    public int getCurrentState() {
        return state;
    }

    /** True when a drag to the left may uncover the right view now. */
    protected abstract boolean canFlipLeft(float downX);

    /** The distance the content slides until the right view is fully shown. */
    protected abstract int getFlipWidth();

    /** Places the content and the right view for the given offset. */
    protected abstract void applyOffset(float offset);

    protected float getOffset() {
        return offset;
    }

    /** Back to the content, at once and without callbacks. */
    public void resetState() {
        cancelAnimation();
        dragging = false;
        state = STATE_CLOSED;
        offset = 0;
        applyOffset(0);
    }

    /** Lays the children out again for the current state (after a size change). */
    public void resetLayout() {
        if (state == STATE_OPENED) {
            offset = getFlipWidth();
        } else if (state == STATE_CLOSED) {
            offset = 0;
        }
        applyOffset(offset);
    }

    /** Slides back to the content. */
    public void close() {
        if (state != STATE_CLOSED) {
            animateTo(0);
        }
    }

    /** Slides the right view in. */
    public void open() {
        if (state != STATE_OPENED) {
            animateTo(getFlipWidth());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                dragFromOpened = state == STATE_OPENED;
                trackVelocity(ev, true);
                if (flipListener != null) {
                    flipListener.onTouchDown();
                }
                // While the content is in front but may not be tapped (its right view is pending), the
                // gesture stays here, where a drag may still move the right view. A shown right view
                // gets its own touches.
                return state == STATE_CLOSED && onTapListener != null && !onTapListener.canTap();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    if ((dx < 0 && state == STATE_CLOSED && canFlipLeft(downX))
                            || (dx > 0 && state == STATE_OPENED)) {
                        startDrag(ev);
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev, false);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    if (Math.abs(dx) > touchSlop && ((dx < 0 && canFlipLeft(downX)) || (dx > 0 && state == STATE_OPENED))) {
                        startDrag(ev);
                    }
                    return true;
                }
                float x = ev.getX();
                offset = Math.max(0, Math.min(getFlipWidth(), offset + (lastX - x)));
                lastX = x;
                applyOffset(offset);
                if (flipListener != null) {
                    flipListener.onFlipOffset(currentVelocity());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float velocity = currentVelocity();
                    boolean toOpen;
                    if (velocity < -minFlingVelocity) {
                        if (flipListener != null) {
                            flipListener.onFlingLeft(velocity);
                        }
                        toOpen = true;
                    } else if (velocity > minFlingVelocity) {
                        if (flipListener != null) {
                            flipListener.onFlingRight(velocity);
                        }
                        toOpen = false;
                    } else {
                        toOpen = offset > getFlipWidth() / 3f;
                        if (dragFromOpened) {
                            toOpen = offset > getFlipWidth() * 2f / 3f;
                        }
                    }
                    animateTo(toOpen ? getFlipWidth() : 0);
                }
                releaseVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent ev) {
        cancelAnimation();
        dragging = true;
        lastX = ev.getX();
        state = STATE_FLIPPING;
        getParent().requestDisallowInterceptTouchEvent(true);
        if (flipListener != null && !dragFromOpened) {
            flipListener.onFlipStart();
        }
    }

    private void animateTo(final float target) {
        cancelAnimation();
        final boolean wasOpened = state == STATE_OPENED || dragFromOpened;
        state = STATE_FLIPPING;
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            applyOffset(offset);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                offset = target;
                applyOffset(offset);
                boolean opened = target > 0;
                state = opened ? STATE_OPENED : STATE_CLOSED;
                dragFromOpened = false;
                if (flipListener == null) {
                    return;
                }
                if (opened) {
                    if (!wasOpened) {
                        flipListener.onFlipEnd();
                    }
                    flipListener.onRightViewShow();
                } else {
                    if (!wasOpened) {
                        flipListener.onFlipCancel();
                    }
                    flipListener.onRightViewHide();
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void trackVelocity(MotionEvent ev, boolean reset) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (reset) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private float currentVelocity() {
        if (velocityTracker == null) {
            return 0f;
        }
        velocityTracker.computeCurrentVelocity(1000);
        return velocityTracker.getXVelocity();
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        releaseVelocityTracker();
        super.onDetachedFromWindow();
    }
}
