/*
 * Text view shown as a translucent dark box. Visibility changes only through show, hideAnimated
 * and the constructor, which call super.setVisibility, because the public setVisibility is a
 * no-op. The fade listeners and handler messages 7000 and 7001 drive the timed sequence; show and
 * hideAnimated both clear pending messages so an old sequence cannot act on a new one.
 */
package com.qq.reader.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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
     * Ignores outside callers so visibility stays under this class's control.
     */
    @Override
    public void setVisibility(int visibility) {
    }

    /**
     * Shares the instance lock with show, so a show and a hide never interleave.
     */
    public synchronized void hideAnimated() {
        if (getVisibility() == View.VISIBLE) {
            super.setVisibility(View.GONE);
            // Only an animation already under way is detached and its pending handler steps
            // removed; otherwise hiding just sets GONE.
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

    /**
     * The mark that flashes on the page when a bookmark is added: bookmarkWidth x bookmarkHeight,
     * never taller than the screen. It fades in on show, stays 800 ms and fades out (messages
     * 7000 and 7001 of its handler).
     */
    public BookmarkView(Context context, int bookmarkWidth, int bookmarkHeight, int screenWidth, int screenHeight) {
        super(context);
        imgWidth = Math.min(bookmarkWidth, screenWidth);
        imgHeight = Math.min(bookmarkHeight, screenHeight);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        setText("\u4e66\u7b7e\u5df2\u6dfb\u52a0");
        handler = new BookmarkViewHandler(this);
        fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(300L);
        fadeInAnim.setAnimationListener(new BookmarkFadeInListener(this));
        fadeOutAnim = new AlphaAnimation(1f, 0f);
        fadeOutAnim.setDuration(300L);
        fadeOutAnim.setAnimationListener(new BookmarkFadeOutListener(this));
        super.setVisibility(View.GONE);
    }

    /** Shows the mark and fades it in; it fades out by itself. */
    public synchronized void show() {
        // Dropping pending steps first restarts the timing on each repeated show.
        handler.removeMessages(7000);
        handler.removeMessages(7001);
        super.setVisibility(View.VISIBLE);
        startAnimation(fadeInAnim);
    }
}
