/*
 * A progress bar that users cannot drag. bindData turns a score lying between two level thresholds
 * into a 0–100 percent, animates a SeekBar to it and labels both ends with level names. A bubble
 * TextView shows the score and follows the thumb. Each progress change, including every animation
 * frame, calls updateBubble, which measures the text and translates it so its slash or centre sits
 * over the thumb. The child views are only looked up in onFinishInflate, so bindData relies on
 * that having run.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qq.reader.module.sns.fansclub.manager.FansClubManager;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;
import com.xx.reader.ReaderApplication;
import com.ixlefen.baseutil.YWCommonUtil;

public class FansActiveProgressBar extends HookRelativeLayout {

    /**
     * The current progress animation. It is replaced for each new target and cancelled on detach.
     */
    private AnimatorSet mAnimatorSet;
    private SeekBar mSeekBar;
    private TextView textView,tvLeft,tvRight;
    /**
     * Pixel distance from the bubble text's left edge to the point that should sit over the thumb.
     * It is cached with lastText, so it is remeasured only when the text changes.
     */
    private int textOffset;
    private String lastText;
    /**
     * Target of the running animation, used to ignore a repeated request for the same value.
     */
    private int mTargetProgess;

    public FansActiveProgressBar(Context context) {
        this(context, null);
    }

    public FansActiveProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansActiveProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Children are inflated with the application context; the constructor's context argument
        // is not used here.
        inflate(ReaderApplication.getApplicationImp(),R.layout.fansclub_active_pb_layout,this);
    }

    /**
     * Values outside 0–100 are ignored. When progress already equals n, a running animation is
     * cancelled and nothing new starts. A forward move is one animator. A backward move runs up to
     * 100, then restarts from 0 to n.
     */
    private void setProgessWithAnim(final int n) {
        if (n < 0 || n > 100) {
            return;
        }
        final int current = mSeekBar.getProgress();
        if (current == n) {
            if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            return;
        }

        // current is read now, but the animator is built when the post runs. A second request for
        // the same n, arriving while that animation runs, is dropped by the mTargetProgess check.
        post(new Runnable() {
            @Override
            public void run() {
                //重复触发导致
                if (mAnimatorSet != null && mAnimatorSet.isRunning() && mTargetProgess == n) {
                    return;
                } else {
                    mTargetProgess = n;
                    if (mAnimatorSet != null) {
                        mAnimatorSet.cancel();
                    }
                    mAnimatorSet = new AnimatorSet();
                    if (current < n) {
                        mAnimatorSet.play(ObjectAnimator.ofInt(mSeekBar, "progress", current, n));
                    } else {
                        mAnimatorSet.play(ObjectAnimator.ofInt(mSeekBar, "progress", current, 100)).before(ObjectAnimator.ofInt(mSeekBar, "progress", 0, n));
                    }
                    // The distance actually travelled. For example, current 70 to n 20 gives
                    // 20+100-70 = 50, and 20 to 70 also gives 50.
                    int total = n <= current ? n + 100 - current : n - current;
                    // AnimatorSet.setDuration applies to each child. A backward move of 50
                    // therefore runs 1200 ms to reach 100, then 1200 ms more.
                    mAnimatorSet.setDuration(computeAnimDuration(total));
                    mAnimatorSet.start();
                }
            }
        });

    }

    /**
     * At 24 ms per step below 50 steps; for example, 25 steps gives 25/100*2400 = 600 ms. From 50
     * steps on, it stays at 1200 ms.
     */
    private int computeAnimDuration(int total) {
        return total >= 50 ? 1200 : (int) (total / 100f * 2400);
    }

    /**
     * 当前进度50时 偏移0
     *
     * @return
     */
    private float computeBubbleOffset(int progess) {
        // A linear dp correction: +6.5 at progress 0, 0 at 50 and -6.5 at 100. For example,
        // progress 10 gives 40*6.5/50 = 5.2 dp.
        return (50 - progess) * 6.5f / 50f;
    }

    /**
     * 计算气泡view偏移（居中处理 左右边界处理）
     */
    private void updateBubble(final int progess, final String text) {
        // Nothing moves before the SeekBar is found or when the text is empty.
        if (mSeekBar == null || TextUtils.isEmpty(text)) {
            return;
        }

        //延迟处理 确保宽高有效
        mSeekBar.post(new Runnable() {
            @Override
            public void run() {
                int mWidth = mSeekBar.getWidth();
                int mStart = mSeekBar.getLeft();

                //计算出需要居中bubble宽度（避免文字变化居左右移动）
                if (!TextUtils.equals(text, lastText)) {
                    lastText = text;
                    // With a slash, the anchor is the width before the slash plus half the slash's
                    // width. This keeps the slash over the thumb as the score gains digits.
                    // Without a slash, the anchor is half the text width.
                    if (text.contains("/")) {
                        int curLength = 0;
                        Rect bound = new Rect();
                        textView.getPaint().getTextBounds(lastText, 0, lastText.indexOf("/"), bound);
                        curLength = bound.width();
                        Rect bound2 = new Rect();
                        textView.getPaint().getTextBounds("/", 0, 1, bound2);
                        curLength += bound2.width() / 2;
                        textOffset = curLength;
                    } else {
                        Rect bound = new Rect();
                        textView.getPaint().getTextBounds(lastText, 0, lastText.length(), bound);
                        textOffset = bound.width() / 2;
                    }
                }

                //居中处理 左右边界处理
                float offset = computeBubbleOffset(progess);
                // The thumb x is the width times the progress fraction plus the SeekBar's left and
                // the dp correction. The anchor is then subtracted, and negative results are
                // clamped to 0. For example, width 600, left 20, progress 50 and anchor 40 give
                // 300+20+0-40 = 280 px.
                int newTextOffset = (int) (mWidth * (progess / 100f) + mStart + YWCommonUtil.dpToPx(offset) - textOffset);
                newTextOffset = Math.max(0, newTextOffset);

                //右侧边界处理
                if (progess >= mSeekBar.getMax() - 1) {
                    newTextOffset = newTextOffset - YWCommonUtil.dpToPx(15);
                }

                textView.setTranslationX(newTextOffset);
            }
        });
    }

    /**
     * No-op listener base, so onFinishInflate can override onProgressChanged alone.
     */
    private static class OnSeekBarChangeListenerAdapter implements SeekBar.OnSeekBarChangeListener {

        /**
         * Notification that the progress level has changed. Clients can use the fromUser parameter
         * to distinguish user-initiated changes from those that occurred programmatically.
         *
         * @param seekBar the SeekBar whose progress has changed
         * @param progress the current progress level. This will be in the range 0..max where max
         *                 was set by
         *                 {@link ProgressBar#setMax(int)}. (The default value for max is 100.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        /**
         * Notification that the user has started a touch gesture. Clients may want to use this to
         * disable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Notification that the user has finished a touch gesture. Clients may want to use this to
         * re-enable advancing the seekbar.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }


    @Override
    protected void onDetachedFromWindow() {
        // A running animation would keep setting progress and moving the bubble after detach. A
        // later bindData starts a fresh one.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.pb_value);
        mSeekBar = (SeekBar) findViewById(R.id.pb);
        tvLeft = (TextView) findViewById(R.id.left_level);
        tvRight = (TextView) findViewById(R.id.right_level);

        mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListenerAdapter() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Uses the text already set by bindData, so bindData sets the text before it
                // starts the animation.
                updateBubble(progress, textView.getText().toString());
            }
        });

        //不允许手动拖动
        mSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns without changes when bean or either level is null. A negative score is raised to 0
     * in the caller's bean itself.
     */
    public void bindData(FansActiveBean bean) {
        if(bean == null) {
            return;
        }
        if (bean.leftLevel == null || bean.rightLevel == null) {
            return;
        }

        if (bean.score < 0) {
            bean.score = 0;
        }

        if (bean.rightLevel.threshold > 0) { // 阈值大于0才显示进度，不然滑块不显示
            mSeekBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            // Integer.MAX_VALUE as the right threshold shows the score alone and sends the bar to
            // the fixed value 83.
            if (bean.rightLevel.threshold == Integer.MAX_VALUE) {
                textView.setText(Html.fromHtml(String.format("<font color='#ff860D'>%d</font>", bean.score)));
                setProgessWithAnim(83);
                // setProgessWithAnim fires no progress change when the bar is already at the
                // target, so the bubble is placed directly here.
                if (mSeekBar.getProgress() == 83) {
                    updateBubble(83, textView.getText().toString());
                }
            } else {
                // The score's share of the gap between thresholds, truncated and capped at 100.
                // For example, left 100, right 300 and score 250 give 150/200 = 75. A score below
                // the left threshold gives 0.
                int diff = bean.score - bean.leftLevel.threshold;
                int total = bean.rightLevel.threshold - bean.leftLevel.threshold;

                if (diff < 0) {
                    diff = 0;
                }

                if (total > 0) {
                    int percent = (int) ((diff / (float) (total)) * 100);
                    percent = Math.min(percent, 100);
                    String content = String.format("<font color='#ff860D'>%d</font>/%d", bean.score, bean.rightLevel.threshold);

                    textView.setText(Html.fromHtml(content));
                    percent = percent >= 0 ? percent : 0;

                    setProgessWithAnim(percent);

                    if (mSeekBar.getProgress() == percent) {
                        updateBubble(percent, textView.getText().toString());
                    }
                } else {
                    // A right threshold not above the left one hides the bar and bubble.
                    mSeekBar.setVisibility(View.GONE);
                    textView.setVisibility(View.GONE);
                }
            }
        } else {
            mSeekBar.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        // End labels are updated in every case above, even when the bar is hidden. Each label is
        // hidden when its name lookup is empty.
        String levelName = FansClubManager.getLevelName(bean.leftLevel.name);
        String nameRight = FansClubManager.getLevelName(bean.rightLevel.name);

        if (!TextUtils.isEmpty(levelName)) {
            tvLeft.setVisibility(VISIBLE);
            tvLeft.setText(levelName);
        } else {
            tvLeft.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(nameRight)) {
            tvRight.setVisibility(VISIBLE);
            tvRight.setText(nameRight);
        } else {
            tvRight.setVisibility(GONE);
        }
    }

    /**
     * Input to bindData. Both levels must be non-null for anything to update, and score is
     * compared against their thresholds.
     */
    public static class FansActiveBean {
        public PBLevelBean leftLevel,rightLevel;
        public int score;

    }

    /**
     * One end of the bar. name is an int passed to FansClubManager.getLevelName, and threshold is
     * the score at that end.
     */
    public static class PBLevelBean {
        public int name,threshold;

    }
}
