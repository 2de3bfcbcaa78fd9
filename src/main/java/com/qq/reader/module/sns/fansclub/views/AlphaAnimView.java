/*
 * An image view that dims while a list is dragged and returns to full opacity shortly after
 * scrolling stops. It also offers separate show and hide helpers that animate visibility. It
 * reacts to scrolling only when registered as an AbsListView scroll listener. A touch scroll calls
 * fadeToDim, an idle state posts showRunnable after hideDelay, and that runnable calls
 * fadeToOpaque. animState is set by the animators' start and end callbacks, and each fade reads it
 * to cancel the opposite fade before animating from the current alpha.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookImageView;

public class AlphaAnimView extends HookImageView implements  AbsListView.OnScrollListener {

    /**
     * Which fade is running. Cancelling an animator also fires its onAnimationEnd, so a cancelled
     * fade resets this to NONE before the new fade's start sets it.
     */
    private enum AnimState {
        NONE,SHOWING, HIDEING
    }

    private AnimState animState = AnimState.NONE;
    private Animator showAnimator;
    private Animator dimAnimator;
    /**
     * Times are in milliseconds: 300 for each fade, and 500 from scroll idle to fading back in.
     * dimAlpha is where the drag fade stops.
     */
    private long animDuration = 300;
    private long hideDelay = 500;
    private float dimAlpha = 0.3f;
    /**
     * Skipped while a fade-in already runs, so repeated idle events do not stack a second show
     * animator.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (animState != AnimState.SHOWING) {
                fadeToOpaque();
            }
        }
    };

    public AlphaAnimView(Context context) {
        super(context);
    }

    public AlphaAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns early at or below dimAlpha. For example, alpha 0.2 with dimAlpha 0.3 starts nothing.
     */
    private void fadeToDim() {
        float from = getAlpha();
        if (from <= dimAlpha) {
            return;
        }

        // A pending fade-in must not fire once a drag has begun. getHandler is null while the view
        // is detached.
        if (getHandler() != null) {
            getHandler().removeCallbacks(showRunnable);
        }

        if (isShowing()) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
        }

        dimAnimator = createAlphaAnimator(from, dimAlpha, animDuration);
        dimAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animState = AnimState.NONE;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animState = AnimState.HIDEING;
            }
        });
        dimAnimator.start();

    }

    /**
     * Mirrors fadeToDim toward alpha 1. It returns at full opacity and cancels a running dim
     * first.
     */
    private void fadeToOpaque() {
        float from = getAlpha();
        if(from >= 1f) {
            return;
        }

        if(isHiding()) {
            if(dimAnimator != null) {
                dimAnimator.cancel();
            }
        }

        showAnimator = createAlphaAnimator(from, 1, animDuration);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animState = AnimState.NONE;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animState = AnimState.SHOWING;
            }
        });
        showAnimator.start();
    }

    private Animator createAlphaAnimator(float from, float to, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "alpha", from, to);
        animator.setDuration(duration);
        return animator;
    }

    private boolean isHiding() {
        return animState == AnimState.HIDEING;
    }

    private boolean isShowing() {
        return animState == AnimState.SHOWING;
    }

    /**
     * Independent of animState. The animated path fades to 0 over 200 ms and sets GONE only when
     * it ends. An already GONE view is left untouched.
     */
    public void hide(boolean animate) {
        if (getVisibility() == GONE) {
            return;
        }

        if (animate) {
            Animator alphaAnimator = createAlphaAnimator(getAlpha(), 0f, 200);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(View.GONE);
                }
            });
            alphaAnimator.start();
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * The animated path makes the view VISIBLE as the 200 ms fade starts. The plain path resets
     * alpha to 1 first, because an animated hide leaves it at 0.
     */
    public void show(boolean animate) {
        if (getVisibility() == VISIBLE) {
            return;
        }

        if (animate) {
            Animator alphaAnimator = createAlphaAnimator(getAlpha(), 1, 200);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            alphaAnimator.start();
        } else {
            setAlpha(1f);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getVisibility() == View.VISIBLE) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                if (animState != AnimState.HIDEING) {
                    fadeToDim();
                }
            } else if (scrollState == SCROLL_STATE_FLING) {
            } else if (scrollState == SCROLL_STATE_IDLE) {
                if (getHandler() != null) {
                    getHandler().removeCallbacks(showRunnable);
                    postDelayed(showRunnable, hideDelay);
                }
            }
        }
    }

    /**
     * Required by the listener interface; item positions are not used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
