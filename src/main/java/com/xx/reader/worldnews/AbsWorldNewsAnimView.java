/*
 * Base class for a timed banner view; each subclass supplies its layout, which is inflated in the
 * constructor. When attached, it raises a shared attached count and calls onAttachedContainer. It
 * then starts a countdown of maxDuration seconds and plays the slide-down entry animation. Each
 * second onCountdownTick receives the seconds left. When time runs out, or on an upward fling, the
 * slide-up animation plays; when it ends, the view removes itself from its parent and notifies
 * closeListener. Two running flags stop the animations from overlapping.
 */
package com.xx.reader.worldnews;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.statistics.hook.view.HookFrameLayout;
import com.xx.reader.R;

public abstract class AbsWorldNewsAnimView extends HookFrameLayout {

    /**
     * Exit animation. Its end handler is the only place in this class that removes the view and
     * fires closeListener.
     */
    private Animation slideUpAnimation;

    private Animation slideDownAnimation;

    private GestureDetector gestureDetector;

    private CountDownTimer countDownTimer;

    private OnCloseListener closeListener;
    // 最大时长，单位：秒
    private int maxDuration = 8;

    /**
     * Set from animation listener callbacks. Together with slideDownRunning, it blocks a slide-up
     * from starting while either animation is playing.
     */
    private boolean slideUpRunning = false;

    private boolean slideDownRunning = false;

    /** How many world-news views are attached to a window now. */
    private static int attachedCount = 0;

    /** True while a world-news view is on screen. */
    public static boolean isShowing() {
        // The count is static and shared by all instances, so this reports whether any instance is
        // attached, not this particular one.
        return attachedCount > 0;
    }

    public AbsWorldNewsAnimView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Must run before onAttachedToWindow, which starts slideDownAnimation; the constructor ensures
     * this order.
     */
    private void initAnimations() {
        // slide down animation
        slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.xx_worldnews_animation_slidedown);
        slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.xx_worldnews_animation_slideup);
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideUpRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideUpRunning = false;
                // Posted so the view is taken out of its parent on a later pass of the main loop,
                // not while this animation callback is still being dispatched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent() != null && getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(AbsWorldNewsAnimView.this);
                        }
                        // callback on close.
                        if (closeListener != null) {
                            // Runs after the removal attempt. If the parent was attached,
                            // onDetachedFromWindow has already cancelled the timer.
                            closeListener.onClose();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                slideDownRunning = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                slideDownRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * 初始化手势
     */
    private void initGestures() {
        gestureDetector = new GestureDetector(
                getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Claiming the down event is what lets the detector go on to report taps
                        // and flings for the rest of the gesture.
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A confirmed single tap goes to the click listener set below, which logs
                        // the click and reports it to EventTrackAgent.
                        return performClick();
                    }

                    @Override
                    public boolean onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX, float distanceY) {
                        return super.onScroll(firstEvent, secondEvent, distanceX, distanceY);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // A negative Y velocity means an upward fling. Flings with zero or
                        // positive vertical velocity do nothing here.
                        if (velocityY < 0) {
                            // 向上滑动动画
                            if (!slideDownRunning && !slideUpRunning) {
                                startAnimation(slideUpAnimation);
                            }
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                }
        );
        // Every touch event goes to the detector, and its return value decides whether this view
        // consumes the event.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("AbsWorldNewsAnimView", "onClick invoked.");
                EventTrackAgent.onClick(v);
            }
        });
    }

    /**
     * 初始化计时器和手势
     */
    private void initTimerAndGestures() {
        initAnimations();

        // The length is fixed here at construction. With the default of 8 it runs 8000 ms and
        // ticks every 1000 ms. A later setMaxDuration changes getMaxDuration but not this timer.
        countDownTimer = new CountDownTimer(maxDuration * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 7400 ms left is reported as 7.
                onCountdownTick((int) (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Closes through slideUp, which does nothing if the entry animation is still
                // running when time ends.
                slideUp();
            }
        };

        initGestures();
    }

    /**
     * @return 最大时长，单位：秒
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Incremented before the subclass hook runs, so isShowing is already true inside
        // onAttachedContainer.
        attachedCount++;
        onAttachedContainer(AbsWorldNewsAnimView.this);
        // 启动计时器
        countDownTimer.start();
        // slide down animation
        startAnimation(slideDownAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clamped at zero so a detach without a matching attach cannot push the shared count
        // negative.
        attachedCount = Math.max(0, attachedCount - 1);
        // 取消计时器
        countDownTimer.cancel();
    }

    /**
     * 在{@link #onAttachedToWindow()}时调用，并将自己作为参数传入
     * @param root 当前View视图
     */
    abstract void onAttachedContainer(ViewGroup root);

    /**
     * 设置 最大时长，单位：秒<br>
     * @param maxDuration 最大时长
     */
    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * 没有动画在执行时，播放向上收起动画
     */
    public void slideUp() {
        // A request made while either animation runs is dropped, not queued.
        if (!slideDownRunning && !slideUpRunning) {
            startAnimation(slideUpAnimation);
        }
    }

    public AbsWorldNewsAnimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsWorldNewsAnimView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        // getLayoutId is called from this constructor, before subclass fields are initialised, so
        // it must not depend on subclass state. A return value of 0 fails construction.
        if (layoutId == 0) {
            throw new RuntimeException("must assign a layout in this view.");
        }
        // Inflated with this view as the root, so the layout's views become children of this
        // FrameLayout.
        LayoutInflater.from(context).inflate(layoutId, this);
        // The timer, animations and listeners must exist before onAttachedToWindow uses them.
        initTimerAndGestures();
    }

    /**
     * 返回资源文件，继承后必须设置，不然将报错
     * @return 布局ID
     */
    abstract int getLayoutId();

    /**
     * 开放的扩展点：每隔1秒回调一次，参数表示剩余的播放时间，单位：秒
     * @param remainSecond 剩余时间
     */
    public void onCountdownTick(int remainSecond) { }

    /**
     * Package-private, so only code in this package can implement it and register it through
     * setOnCloseListener.
     */
    interface OnCloseListener {
        void onClose();
    }
}
