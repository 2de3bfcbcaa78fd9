package com.qq.reader.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.qq.reader.statistics.hook.view.HookTextView;

public class BookmarkView extends HookTextView {
    public static final int[] EMPTY_INTS = new int[0];
    Animation fadeInAnim;
    Animation fadeOutAnim;
    Handler handler;
    private int imgWidth;
    private int imgHeight;

    /**
     * The "bookmark added" sign of the read page: it fades in on {@link #show()}, stays 800 ms
     * after the fade-in and fades out again (messages 7000 and 7001 of its handler).
     *
     * @param width        the sign's width
     * @param height       the sign's height
     * @param screenWidth  the screen width the sign was sized for
     * @param screenHeight the screen height the sign was sized for
     */
    public BookmarkView(Context context, int width, int height, int screenWidth, int screenHeight) {
        super(context);
        imgWidth = Math.min(width, screenWidth);
        imgHeight = Math.min(height, screenHeight);
        setText("已添加书签");
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(300L);
        fadeInAnim.setAnimationListener(new BookmarkView$1(this));
        fadeOutAnim = new AlphaAnimation(1f, 0f);
        fadeOutAnim.setDuration(300L);
        fadeOutAnim.setAnimationListener(new BookmarkView$2(this));
        handler = new BookmarkView$3(this);
        super.setVisibility(View.GONE);
    }

    /** Shows the sign with its fade-in; the fade-out follows by itself. */
    public synchronized void show() {
        handler.removeMessages(7000);
        handler.removeMessages(7001);
        super.setVisibility(View.VISIBLE);
        startAnimation(fadeInAnim);
    }

    /** Hides the sign at once. */
    public void hide() {
        hideAnimated();
    }

    /**
     * Intentionally empty: outside callers can't change visibility. The class itself changes it
     * through super.setVisibility.
     */
    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * Hides at once. If a fade has started, it clears the animation and drops queued 7000/7001
     * messages so a pending fade-out or hide can't fire later.
     */
    public synchronized void hideAnimated() {
        if (getVisibility() == View.VISIBLE) {
            super.setVisibility(View.GONE);
            if (fadeInAnim.hasStarted() || fadeOutAnim.hasStarted()) {
                setAnimation(null);
                if (handler.hasMessages(7000)) {
                    handler.removeMessages(7000);
                }
                if (handler.hasMessages(7001)) {
                    handler.removeMessages(7001);
                }
            }
        }
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    protected BookmarkView() {
        super(null);
    }
}
