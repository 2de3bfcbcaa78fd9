/*
 * When the bookmark mark's fade-in ends, queues a short task on ReaderTaskHandler that sends
 * message 7000 to the mark's handler after 800 ms.
 */
package com.qq.reader.view;

import android.view.animation.Animation;

import com.ixlefen.component.task.ordinal.ReaderShortTask;
import com.ixlefen.component.task.ReaderTaskHandler;

class BookmarkFadeInListener implements Animation.AnimationListener {
    BookmarkView bookmarkView;

    public BookmarkFadeInListener(BookmarkView bookmarkView) {
        this.bookmarkView = bookmarkView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ReaderTaskHandler.getInstance().addTask(new ReaderShortTask() {
            @Override
            public void run() {
                super.run();
                // Delay counts from when the task runs, not from the animation end.
                BookmarkFadeInListener.this.bookmarkView.handler.sendEmptyMessageDelayed(7000, 800L);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
