package com.qq.reader.view;

import android.view.animation.Animation;

class BookmarkView$2 implements Animation.AnimationListener {
    BookmarkView this$0;

    public BookmarkView$2(BookmarkView bookmarkview) {
        this.this$0 = bookmarkview;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Message 7001 makes the handler call hideAnimated once the animation has finished.
        this.this$0.handler.sendEmptyMessage(7001);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
