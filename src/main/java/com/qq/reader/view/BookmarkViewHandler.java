package com.qq.reader.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BookmarkViewHandler extends Handler {
    BookmarkView bookmarkView;

    public BookmarkViewHandler(BookmarkView bookmarkView) {
        this.bookmarkView = bookmarkView;
    }

    @Override
    public void handleMessage(Message message) {
        // 7000 starts the fade-out only while the view is still visible, so an already hidden view
        // isn't animated again.
        if (message.what == 7000 && this.bookmarkView.getVisibility() == View.VISIBLE) {
            this.bookmarkView.startAnimation(this.bookmarkView.fadeOutAnim);
        } else if (message.what == 7001) {
            this.bookmarkView.hideAnimated();
        }
    }
}
