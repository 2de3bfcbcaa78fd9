package com.qq.reader.view;

import android.os.Handler;
import android.view.View;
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
