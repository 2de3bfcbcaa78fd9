package com.qq.reader.module.bookstore.search.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

/**
 * Keeps the state of one card's exchange: the data of the card to put in its place ("book_date",
 * the JSON the host builds the new card from), whether it was exchanged already and when, and the
 * fade that plays while it is swapped.
 */
public class ExchangeContoller {
    /** A card is exchanged at most once in this time. */
    private static final long MIN_INTERVAL_MS = 60 * 1000L;

    private String bookDate = "";
    private boolean exchanged;
    private long lastExchangeTime;
    private boolean animating;

    public void setBookDate(String bookDate) {
        this.bookDate = bookDate == null ? "" : bookDate;
    }

    public String getBookDate() {
        return bookDate;
    }

    /** True when data for a new card is there, the card was not exchanged yet and enough time passed. */
    public boolean shouldExchange(long now) {
        return !exchanged && !TextUtils.isEmpty(bookDate) && now - lastExchangeTime >= MIN_INTERVAL_MS;
    }

    public void setExchanged(boolean exchanged) {
        this.exchanged = exchanged;
    }

    public void recordExchangeTime() {
        lastExchangeTime = System.currentTimeMillis();
    }

    public void reset() {
        bookDate = "";
        exchanged = false;
        lastExchangeTime = 0;
    }

    /** Whether no exchange animation is running. */
    public boolean isReady() {
        return !animating;
    }

    /** Fades the view out and in again, telling the listener when it starts and ends. */
    public void startExchangeAnimation(final View view, Activity activity, final RecommendAgainListener listener) {
        if (view == null || activity == null || activity.isFinishing()) {
            return;
        }
        animating = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
        animator.setDuration(600);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart(view);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                view.setAlpha(1f);
                if (listener != null) {
                    listener.onAnimationEnd(view);
                }
            }
        });
        animator.start();
    }
}
