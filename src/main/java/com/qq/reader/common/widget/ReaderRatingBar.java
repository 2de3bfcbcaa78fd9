package com.qq.reader.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * A rating bar that writes the intro of its rating into a text view (intro i for a rating that
 * rounds up to i, intro 0 for no rating) and tells a listener of a rating the user set once the
 * rating has stayed for the delay time.
 */
public class ReaderRatingBar extends RatingBar implements RatingBar.OnRatingBarChangeListener {

    public interface OnRatingBarDelayChangedListener {
        void onDelayRatingChanged(RatingBar bar, float rating);

        /** Told of each rating the user sets before the delay; true when the listener takes it itself (no delayed report). */
        default boolean onRatingChanging(RatingBar bar, float rating) {
            return false;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView ratingText;
    private String[] ratingIntro;
    private long delayTime;
    private OnRatingBarDelayChangedListener delayChangedListener;
    private Runnable pendingChange;

    public ReaderRatingBar(Context context) {
        super(context);
        setOnRatingBarChangeListener(this);
    }

    public ReaderRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRatingBarChangeListener(this);
    }

    public ReaderRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnRatingBarChangeListener(this);
    }

    /** The view that shows the intro of the rating, and the intros by rating (index 0: no rating). */
    public void setRatingText(TextView textView, String[] intro) {
        ratingText = textView;
        ratingIntro = intro;
        showRatingText(getRating());
    }

    /** How long a rating the user set must stay before the delay listener hears of it (ms). */
    public void setRatingChangedDelaytime(long delayTime) {
        this.delayTime = delayTime;
    }

    public void setOnRatingBarDelayChangedListener(OnRatingBarDelayChangedListener listener) {
        delayChangedListener = listener;
    }

    @Override
    public void onRatingChanged(final RatingBar ratingBar, final float rating, boolean fromUser) {
        showRatingText(rating);
        if (!fromUser || delayChangedListener == null) {
            return;
        }
        if (pendingChange != null) {
            handler.removeCallbacks(pendingChange);
        }
        if (delayChangedListener.onRatingChanging(ratingBar, rating)) {
            pendingChange = null;
            return;
        }
        pendingChange = new Runnable() {
            @Override
            public void run() {
                pendingChange = null;
                if (delayChangedListener != null) {
                    delayChangedListener.onDelayRatingChanged(ratingBar, rating);
                }
            }
        };
        handler.postDelayed(pendingChange, delayTime);
    }

    private void showRatingText(float rating) {
        if (ratingText == null || ratingIntro == null || ratingIntro.length == 0) {
            return;
        }
        int index = (int) Math.ceil(rating);
        index = Math.max(0, Math.min(index, ratingIntro.length - 1));
        ratingText.setText(ratingIntro[index]);
    }
}
