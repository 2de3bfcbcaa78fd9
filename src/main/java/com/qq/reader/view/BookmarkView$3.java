package com.qq.reader.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class BookmarkView$3 extends Handler {
    BookmarkView this$0;

    public BookmarkView$3(BookmarkView bookmarkview) {
        this.this$0 = bookmarkview;
    }

    @Override
    public void handleMessage(Message message) {
        // 7000 starts the fade-out only while the view is still visible, so an already hidden view
        // isn't animated again.
        if (message.what == 7000 && this.this$0.getVisibility() == View.VISIBLE) {
            this.this$0.startAnimation(this.this$0.fadeOutAnim);
        } else if (message.what == 7001) {
            this.this$0.hideAnimated();
        }
    }
}
