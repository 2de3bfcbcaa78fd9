/*
 * When the bookmark mark's fade-out ends, sends message 7001 to its handler at once.
 */
package com.qq.reader.view;

import android.view.animation.Animation;

class BookmarkFadeOutListener implements Animation.AnimationListener {
    BookmarkView bookmarkView;

    public BookmarkFadeOutListener(BookmarkView bookmarkView) {
        this.bookmarkView = bookmarkView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.bookmarkView.handler.sendEmptyMessage(7001);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
