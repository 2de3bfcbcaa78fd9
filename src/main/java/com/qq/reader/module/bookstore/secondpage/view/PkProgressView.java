/*
 * Shows a two-sided PK vote: the red count on the left, the blue count on the right, and a
 * progress bar holding the red side's percentage of all votes. The id field of each PkBookInfo is
 * read as that side's vote count throughout. setVote stores the PkVote and passes its two
 * PkBookInfo objects to setVotesCounts. That method writes the counts, updates the bar with or
 * without animation, and restyles the labels from vote.voteId. Taps on either side reach the
 * IPKListener only while voteId is "0".
 */
package com.qq.reader.module.bookstore.secondpage.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkBookInfo;
import com.qq.reader.module.bookstore.secondpage.item.pk.PkVote;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.xx.reader.R;

public class PkProgressView extends HookRelativeLayout {
    private ImageView redImage, blueImage;
    private TextView blueCount, redCount, redLabel, blueLabel;
    private ProgressBar progressBar;
    private RelativeLayout redLayout, blueLayout;
    /**
     * Starts as an empty PkVote created in initViews and is replaced by setVote. Click handling
     * and setPkViewStatus read voteId from this field.
     */
    private PkVote vote;
    private IPKListener listener;
    private Context context;
    private ImageView middleImage;

    public PkProgressView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews(context);
    }

    public PkProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initViews(context);
    }
    public int getLayoutId(){
        return R.layout.pk_progress_view_layout;
    }

    /**
     * INoDoubleOnClickListener filters out double taps. setPkViewStatus treats "1" as red
     * supported and "2" as blue supported, so "0" is the not-yet-voted case. listener is called
     * without a null check and must be set before such a tap.
     */
    private void setClickListeners(){
        redLayout.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if ("0".equals(vote.voteId)) {
                    listener.onRedClick(view);
                }
            }
        });
        blueLayout.setOnClickListener(new INoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if ("0".equals(vote.voteId)) {
                    listener.onBlueClick(view);
                }
            }
        });
    }

    private void initViews(Context context) {
        this.context = context;
        vote = new PkVote();
        redImage = (ImageView) findViewById(R.id.pk_red_image);
        blueImage = (ImageView) findViewById(R.id.pk_blue_image);
        progressBar = (ProgressBar) findViewById(R.id.pk_progressbar);
        redLayout = (RelativeLayout) findViewById(R.id.pk_red_ll);
        blueLayout = (RelativeLayout) findViewById(R.id.pk_blue_ll);
        redCount = (TextView) findViewById(R.id.pk_red_count_tv);
        blueCount = (TextView) findViewById(R.id.pk_blue_count_tv);
        redLabel = (TextView) findViewById(R.id.pk_red_tv);
        blueLabel = (TextView) findViewById(R.id.pk_blue_tv);
        middleImage = (ImageView) findViewById(R.id.image_fl);
        setClickListeners();
    }



    /**
     * Animates the bar from its current value to target at 8 ms per point, clamped to at least 100
     * ms and at most 1000 ms. For example, 20 to 70 takes 400 ms, 50 to 53 takes 100 ms, and 0 to
     * 100 takes 800 ms.
     */
    private void animateProgress(final int target, final boolean setFullDrawable, final boolean isBlue) {
        progressBar.setVisibility(VISIBLE);
        middleImage.setVisibility(VISIBLE);
        int last = progressBar.getProgress();
        int time = 8 * Math.abs(target - last);
        if (time <= 100) time = 100;
        ValueAnimator anim = ValueAnimator.ofInt(last, target);
        if (time >= 1000) {
            anim.setDuration(1000);
        } else {
            anim.setDuration(time);
        }

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                // Negative animated values are skipped.
                if (value >= 0) {
                    progressBar.setProgress(value);
                }
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // For a one-sided result, the full-colour drawable is swapped back to the normal
                // background once the bar fills. For an all-blue result, the bar is then reset to
                // 0, so the red share reads as zero.
                if (setFullDrawable){
                        Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_bg);
                        if (drawable != null) {
                            progressBar.setProgressDrawable(drawable);
                        }
                    if (isBlue) {
                        progressBar.setProgress(0);
                    }
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
       anim.start();
    }

    private void updateProgress(PkBookInfo leftBook, PkBookInfo rightBook, boolean needAnimate) {
        // With no votes on either side, the bar and middle image are hidden, which also avoids
        // dividing by zero below.
        if (leftBook.id == 0 && rightBook.id == 0) {
            progressBar.setVisibility(INVISIBLE);
            middleImage.setVisibility(INVISIBLE);
        } else {
            if (!needAnimate) {
                progressBar.setVisibility(VISIBLE);
                middleImage.setVisibility(VISIBLE);
                try {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_bg);
                    if (drawable != null) {
                        progressBar.setProgressDrawable(drawable);
                    }
                }catch (Exception e){

                }
                // Red share as a truncated percentage; for example, 30 red and 10 blue give 75.
                int curProgress = (int) (100 * ((float) leftBook.id / (leftBook.id + rightBook.id)));
                if (curProgress <= 100) {
                    progressBar.setProgress(curProgress);
                }
            } else {
                float leftPersent = (float) leftBook.id / (leftBook.id + rightBook.id);
                float rightPersent =  (float) rightBook.id / (leftBook.id + rightBook.id);
                // All votes are blue (red count 0): a full blue drawable is animated to 100. At
                // the end it is replaced by the normal background, with progress set to 0.
                if (rightPersent == 1) {
                    try {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_full_blue);
                        if (drawable != null) {
                            progressBar.setProgressDrawable(drawable);
                        }
                        animateProgress(100, true , true);
                    }catch (Exception e){
                        animateProgress(100, true , true);
                    }
                } else if (leftPersent == 1) {
                    try {
                        Drawable drawable = context.getResources().getDrawable(R.drawable.pk_progress_full_red);
                        if (drawable != null) {
                            progressBar.setProgressDrawable(drawable);
                        }
                        animateProgress(100, true , false);
                    }catch (Exception e){
                        animateProgress(100, true , false);
                    }
                } else {
                    try {
                        Drawable drawable1 = context.getResources().getDrawable(R.drawable.pk_progress_bg);
                        if (drawable1 != null) {
                            progressBar.setProgressDrawable(drawable1);
                        }
                        // Mixed result: animates to the truncated red percentage on the normal
                        // background. If loading the drawable fails, the animation still runs.
                        animateProgress((int) (leftPersent * 100), false , false);
                    }catch (Exception e){
                        animateProgress((int) (leftPersent * 100), false , false);
                    }

                }
            }
        }
    }

    /**
     * Blue side's truncated percentage, or 0 when both counts are 0. With 1 red and 2 blue this
     * gives 66 while calcRedProgress gives 33, so the two values may sum to less than 100.
     */
    public int calcBlueProgress(PkBookInfo leftBook, PkBookInfo rightBook) {
        int progress = 0;
        if (leftBook.id == 0 && rightBook.id == 0) {
        } else {
            try {
                progress = (int) (100 * 1.0f * ((float) rightBook.id / (leftBook.id + rightBook.id)));
            } catch (Exception e) {
            }
        }
        return progress;
    }


    public int calcRedProgress(PkBookInfo leftBook, PkBookInfo rightBook) {
        int progress = 0;
        if (leftBook.id == 0 && rightBook.id == 0) {
        } else {
            progress = (int) (100 * ((float) leftBook.id / (leftBook.id + rightBook.id)));
        }
        return progress;
    }

    /**
     * Stores vote before updating, so setPkViewStatus, which reads the field, sees the new voteId.
     */
    public void setVote(final PkVote vote, boolean needAnimate) {
        this.vote = vote;
        setVotesCounts(vote.leftBook, vote.rightBook, needAnimate);
    }

    public void setIPKListener(IPKListener listener) {
        this.listener = listener;
    }

    /**
     * voteId "1" marks red as supported and dims the blue image and label to 35% opacity, and "2"
     * is the mirror case. Any other value restores both default labels at full opacity.
     */
    public void setPkViewStatus(PkVote vote) {
        if ("1".equals(vote.voteId)) {
            redLabel.setText(context.getResources().getString(R.string.pk_supported));
            blueLabel.setText(context.getResources().getString(R.string.pk_support_blue));
            blueImage.setAlpha(0.35f);
            blueLabel.setAlpha(0.35f);
            redImage.setAlpha(1f);
            redLabel.setAlpha(1f);
        } else if ("2".equals(vote.voteId)) {
            blueLabel.setText(context.getResources().getString(R.string.pk_supported));
            redLabel.setText(context.getResources().getString(R.string.pk_support_red));
            redImage.setAlpha(0.35f);
            redLabel.setAlpha(0.35f);
            blueImage.setAlpha(1f);
            blueLabel.setAlpha(1f);
        } else {
            redLabel.setText(context.getResources().getString(R.string.pk_support_red));
            blueLabel.setText(context.getResources().getString(R.string.pk_support_blue));
            redImage.setAlpha(1f);
            redLabel.setAlpha(1f);
            blueImage.setAlpha(1f);
            blueLabel.setAlpha(1f);
        }
    }

    /**
     * Does nothing if either side is null. A negative count leaves that side's text unchanged but
     * still goes into the progress calculation.
     */
    public void setVotesCounts(PkBookInfo leftBook, PkBookInfo rightBook, boolean needAnimate) {
        if (leftBook != null && rightBook != null) {
            if (leftBook.id >= 0) {
                redCount.setText(leftBook.id + "");
            }
            if (rightBook.id >= 0) {
                blueCount.setText(rightBook.id + "");
            }
            updateProgress(leftBook, rightBook, needAnimate);
            // Styles the labels from the stored vote field, not from the two arguments.
            setPkViewStatus(vote);
        }
    }

    /**
     * Callback for taps on the red or blue side, delivered only while voteId is "0".
     */
    public interface IPKListener {
        void onBlueClick(View view);

        void onRedClick(View view);
    }


}
