/*
 * A relative layout that wraps a horizontal RecyclerView and a VerticalTextView hint and adds an
 * elastic pull at the list's ends. dispatchTouchEvent tracks raw touch positions and decides early
 * in each gesture whether the parent may intercept. When the list cannot scroll further, it moves
 * the list by 40% of the finger movement and moves the hint by the same amount. On up or cancel,
 * the release listener fires if the accumulated hint offset reached hintThreshold. A 300 ms
 * animator then shrinks both translations back to zero. addView captures the two children by type,
 * and onSizeChanged derives the threshold from the hint's width.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.pay.R;
import com.ixlefen.baseutil.YWCommonUtil;

public class HorizontalScrollView extends HookRelativeLayout {

    private RecyclerView recyclerView;         // 支持滚动的子视图
    private VerticalTextView hintView;         // 提示视图

    /**
     * When false, the hint neither moves nor changes, hintOffset stays at the 0 set on
     * ACTION_DOWN, and the release listener can never fire because 0 is never at or below a
     * negative threshold.
     */
    private boolean showMore = true;
    /**
     * Sum of the damped horizontal movement since ACTION_DOWN. It is not clamped, unlike the
     * hint's drawn position.
     */
    private float hintOffset = 0;              // 提示视图偏移量
    /**
     * Negative pixels, because pulling left gives negative translations. Zero disables the release
     * callback.
     */
    private int hintThreshold = 0;             // 提示视图阈值
    private float lastTouchX;                  // 上次检测时间的触摸点X轴
    private float lastTouchY;                  // 上次检测时间的触摸点Y轴
    private ValueAnimator releaseAnimator;     // 释放动画
    private OnReleaseListener releaseListener; // 滑动释放监听器
    private boolean directionLocked = false;   // 策略锁定（防止中途切换滑动方向）
    /**
     * Counts ACTION_MOVE events in the current gesture. After the third move the direction
     * decision is frozen.
     */
    private int moveCount = 0;                 // 计数，用来决定策略


    public interface OnReleaseListener {
        void onRelease();
    }

    public HorizontalScrollView(Context context) {
        this(context, null);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default of minus 65 dp, used until onSizeChanged replaces it from the hint's width.
        hintThreshold = -YWCommonUtil.dpToPx(65.0F);
    }

    @SuppressLint("ResourceAsColor")
    private void setHintTextTranslationX(float diffX) {
        if (!showMore) {
            return;
        }
        if (hintView != null) {
            hintOffset += diffX;
            // 只限制显示位置，累计偏移量不受阈值限制
            float translationX = hintOffset;
            if (translationX <= hintThreshold) {
                translationX = hintThreshold;
                hintView.setVerticalText("\u91ca\u653e\u67e5\u770b");
                hintView.setTextColor(getContext().getResources().getColor(R.color.common_color_blue500));
            } else {
                hintView.setVerticalText("\u66f4\u591a");
                hintView.setTextColor(getContext().getResources().getColor(R.color.common_color_gray900));
            }
            hintView.setOffset(translationX, hintThreshold);
            hintView.setTranslationX(translationX);
        }
    }

    @Override
    public void addView(View child) {
        if (child instanceof RecyclerView) {
            this.recyclerView = (RecyclerView) child;
        } else if (child instanceof VerticalTextView) {
            this.hintView = (VerticalTextView) child;
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Routes the two-argument overload through the single-argument one so children added
        // either way are captured.
        child.setLayoutParams(params);
        addView(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a captured RecyclerView, touches are dispatched normally with no elastic effect.
        if (recyclerView == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Gives interception back to the parent when the gesture ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                // A release during a running animation neither fires the listener nor restarts the
                // animation.
                if (releaseAnimator == null || !releaseAnimator.isRunning()) {
                    if (hintThreshold != 0 && hintOffset <= hintThreshold && releaseListener != null) {
                        releaseListener.onRelease();
                    }
                    // Each frame multiplies the current translation by a value falling from 1 to
                    // 0, so it shrinks step by step and is exactly 0 on the last frame. For
                    // example, -100 at value 0.8 becomes -80, and later frames scale that value
                    // down further.
                    releaseAnimator = ValueAnimator.ofFloat(1f, 0f);
                    releaseAnimator.setDuration(300);
                    releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // getAnimatedValue returns an Object, so it is converted through its
                            // string form.
                            float value = Float.parseFloat(animation.getAnimatedValue().toString());
                            recyclerView.setTranslationX(recyclerView.getTranslationX() * value);
                            if (hintView != null) {
                                hintView.setTranslationX(hintView.getTranslationX() * value);
                            }
                        }
                    });
                    releaseAnimator.start();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Resets the per-gesture state; coordinates are raw screen positions.
                hintOffset = 0;
                moveCount = 0;
                directionLocked = false;
                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while the list springs back.
                if (releaseAnimator != null && releaseAnimator.isRunning()) {
                    break;
                }
                float diffX = ev.getRawX() - lastTouchX;
                float diffY = ev.getRawY() - lastTouchY;

                // Horizontal-dominant moves keep the parent from intercepting, and others let it
                // intercept. Moves one to three each re-evaluate this; from the fourth move on,
                // the choice stays fixed.
                if (!directionLocked) {
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                if (++moveCount > 2) {
                    directionLocked = true;
                }

                lastTouchX = ev.getRawX();
                lastTouchY = ev.getRawY();
                // Damping: a 50 px finger move shifts the list by 20 px.
                diffX *= 0.4f;
                if (diffX > 0) {
                    // Dragging right while the list can still scroll left and is not pulled left
                    // lets the list scroll normally. At the left edge, the translation can grow
                    // positive, which is the left overscroll.
                    if (recyclerView.canScrollHorizontally(-1) && !(recyclerView.getTranslationX() < 0)) {
                        break;
                    }
                    float translationX = diffX + recyclerView.getTranslationX();
                    // Undoing a leftward pull while the list can still scroll left stops at 0
                    // instead of overshooting to the right.
                    if (recyclerView.canScrollHorizontally(-1) && translationX >= 0) {
                        translationX = 0;
                    }
                    recyclerView.setTranslationX(translationX);
                    setHintTextTranslationX(diffX);
                } else if (diffX < 0) {
                    // Dragging left acts only at the right end of the list or while it is shifted
                    // right. The clamp below stops an undo of a right shift at 0 while the list
                    // can still scroll right.
                    boolean judge = !recyclerView.canScrollHorizontally(1) || recyclerView.getTranslationX() > 0;
                    if (judge) {
                        float translationX = diffX + recyclerView.getTranslationX();
                        if (translationX <= 0 && recyclerView.canScrollHorizontally(1)) {
                            translationX = 0;
                        }
                        recyclerView.setTranslationX(translationX);
                        setHintTextTranslationX(diffX);
                    }
                }
                break;
        }
        // While the list is displaced, the event is consumed without reaching the children, so the
        // list does not also scroll during the pull.
        if (recyclerView.getTranslationX() == 0) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (hintView != null) {
            // A width of 0 means the hint has no measured size yet, so a 40 dp fallback is used.
            // Without a hint, the constructor default stays.
            hintThreshold = -hintView.getWidth();
            if (hintThreshold == 0) {
                hintThreshold = -YWCommonUtil.dpToPx(40.0F);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void setOnReleaseListener(OnReleaseListener releaseListener) {
        this.releaseListener = releaseListener;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean getShowMore() {
        return this.showMore;
    }

}
