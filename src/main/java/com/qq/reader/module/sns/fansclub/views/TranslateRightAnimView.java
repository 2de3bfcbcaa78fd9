/*
 * Floating daily task entrance that slides mostly off to the right while a list is dragged and
 * slides back once scrolling rests. It listens to the list's scroll states and drives translationX
 * with ObjectAnimators through animateHide and animateShow. animState tracks which of these is
 * running so each can cancel the other. show and hide toggle the whole view with their own 200 ms
 * slide, and bindData fills the done/total count and the tip image or icon.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.xx.reader.R;
import com.ixlefen.component.imageloader.YWImageLoader;

public class TranslateRightAnimView extends HookLinearLayout implements AbsListView.OnScrollListener {
    /**
     * Length in ms of the scroll-driven slides; autoHideDelay is how long the list must rest idle
     * before the view slides back.
     */
    private int animDuration = 300;
    private int autoHideDelay = 500;
    private AnimState animState = AnimState.NONE;
    private Animator showAnimator;
    private Animator hideAnimator;
    private ImageView taskGiftView;
    private ViewGroup entranceView;
    private TextView taskInfoView;
    private ImageView tipsView;
    private String tipsImageUrl;
    private boolean tipsVisible;
    /**
     * How far animateHide slides right, derived in onSizeChanged; stays 0 until the entrance is at
     * least 5 px wide.
     */
    private int maxTranslation;
    private int contentWidth;
    private Runnable autoHideRunnable;

    public TranslateRightAnimView(Context context) {
        this(context, null);
    }

    public TranslateRightAnimView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TranslateRightAnimView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.fansclub_today_task, this);
        // Slides the view back with animateShow after the idle delay, unless a show animation is
        // already running.
        autoHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (animState != AnimState.SHOWING) {
                    animateShow();
                }
            }
        };
    }

    private void animateHide() {
        // Already slid to maxTranslation or further, so nothing starts and any pending return
        // stays scheduled.
        if (Math.abs(getTranslationX()) >= ((float) this.maxTranslation)) {
            return;
        } else {
            if (getHandler() != null) {
                getHandler().removeCallbacks(autoHideRunnable);
            }

            // Cancelling a running show first keeps two animators from driving translationX at
            // once; the hide then starts from the current offset.
            if (isShowing() && showAnimator != null) {
                showAnimator.cancel();
            }

            hideAnimator = createTranslateAnimator(getTranslationX(), (float) maxTranslation, animDuration);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animState = AnimState.NONE;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    animState = AnimState.HIDEING;
                }
            });

            hideAnimator.start();
        }

    }

    private void animateShow() {
        // Only a view shifted right has anywhere to return; at 0 or left of it the method returns
        // before cancelling anything.
        if (getTranslationX() > 0f) {
            if (isHiding() && hideAnimator != null) {
                hideAnimator.cancel();
            }
        } else {
            return;
        }

        showAnimator = createTranslateAnimator(getTranslationX(), 0f, animDuration);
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

    private Animator createTranslateAnimator(float start, float end, long duration) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", start, end);
        objectAnimator.setDuration(duration);
        return objectAnimator;
    }

    private boolean isHiding() {
        return this.animState == AnimState.HIDEING;
    }

    private boolean isShowing() {
        return this.animState == AnimState.SHOWING;
    }

    private void updateTips(Context context, String url) {
        if (!tipsVisible) {
            this.taskGiftView.setVisibility(GONE);
            this.tipsView.setVisibility(GONE);
            return;
        } else {
            if (!TextUtils.isEmpty(url)) {
                this.taskGiftView.setVisibility(VISIBLE);
                YWImageLoader.loadImage(this.taskGiftView, url);
                this.tipsView.setVisibility(GONE);
            } else {
                this.taskGiftView.setVisibility(GONE);
                this.tipsView.setVisibility(VISIBLE);
            }

        }
    }

    /**
     * Listeners are removed before end() so ending does not reset animState, and the fields are
     * cleared so no animator outlives the attachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (this.hideAnimator != null) {
            this.hideAnimator.removeAllListeners();
            this.hideAnimator.end();
            this.hideAnimator = null;
        }

        if (this.showAnimator != null) {
            this.showAnimator.removeAllListeners();
            this.showAnimator.end();
            this.showAnimator = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * The child views are looked up here, so bindData, setOnChildClickListener, updateTips and
     * onSizeChanged need this to have run.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.taskGiftView = (ImageView) findViewById(R.id.fansclub_taskgift);
        this.entranceView = (ViewGroup) findViewById(R.id.fansclub_task_entrance);
        this.taskInfoView = (TextView) findViewById(R.id.fansclub_today_task_info);
        this.tipsView = (ImageView) findViewById(R.id.fansclub_today_tips);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.getVisibility() == VISIBLE) {

            // A finger drag hides the view and a fling leaves it alone. Only idle schedules the
            // return, replacing any earlier pending one so it runs autoHideDelay ms after the last
            // stop.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                if (this.animState != AnimState.HIDEING) {
                    animateHide();
                }
            } else if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && getHandler() != null) {
                    getHandler().removeCallbacks(autoHideRunnable);
                    postDelayed(autoHideRunnable, (long) autoHideDelay);
                }
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The full width is kept for hide(), which slides the view out completely.
        this.contentWidth = getMeasuredWidth();
        int width = this.entranceView.getMeasuredWidth();
        // Leaves 5 px of the entrance on screen: an entrance 120 px wide gives maxTranslation 115.
        if (width >= 5) {
            this.maxTranslation = width - 5;
        }

    }

    /**
     * A null bean leaves the view untouched; otherwise the tip state is refreshed and the count
     * shown as done/total, so 2 and 5 give 2/5.
     */
    public void bindData(Context context, DailyTaskBean dailyTaskInfo) {
        if (dailyTaskInfo == null) {
            return;
        } else {
            tipsVisible = dailyTaskInfo.tipsVisible;
            tipsImageUrl = dailyTaskInfo.tipsImageUrl;
            updateTips(context, tipsImageUrl);
            taskInfoView.setText(String.format("%d/%d", dailyTaskInfo.doneCount, dailyTaskInfo.totalCount));
        }
    }

    public void setOnChildClickListener(View.OnClickListener listener) {
        // A null listener is ignored, so earlier listeners cannot be cleared through this method.
        if (listener != null) {
            taskGiftView.setOnClickListener(listener);
            entranceView.setOnClickListener(listener);
        }
    }

    public void setTipsVisible(Context context, boolean tipsVisible) {
        this.tipsVisible = tipsVisible;
        updateTips(context, tipsImageUrl);
    }

    /**
     * Does nothing when already gone. The animated path slides the full contentWidth in 200 ms and
     * sets GONE at the end, leaving translationX at that offset for show() to start from.
     */
    public void hide(boolean animation) {
        if (getVisibility() == GONE) {
            return;
        } else {
            int durationTranslation = 200;
            if (animation) {
                Animator animator1 = createTranslateAnimator(getTranslationX(), (float) this.contentWidth, durationTranslation);
                animator1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(GONE);
                    }
                });
                animator1.start();
            } else {
                setVisibility(GONE);
            }

        }
    }

    /**
     * The animated path becomes visible as the slide starts and returns to 0 from the current
     * offset; the immediate path resets the offset before showing.
     */
    public void show(boolean animation) {
        if (getVisibility() == VISIBLE) {
            return;
        } else {
            int durationTranslation = 200;
            if (animation) {
                Animator animator1 = createTranslateAnimator(getTranslationX(), 0f, durationTranslation);
                animator1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                    }
                });
                animator1.start();
            } else {
                setTranslationX(0f);
                setVisibility(VISIBLE);
            }

        }
    }

    private enum AnimState {
        NONE,
        SHOWING,
        HIDEING;
    }

    /**
     * Plain data for bindData; an empty or null tipsImageUrl shows the tips icon instead of a
     * loaded image when tips are visible.
     */
    public static class DailyTaskBean {
        public int doneCount;
        public boolean tipsVisible;
        public String tipsImageUrl;
        public int totalCount;
    }
}
