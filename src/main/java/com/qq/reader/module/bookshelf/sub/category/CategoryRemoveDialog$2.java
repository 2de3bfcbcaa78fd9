package com.qq.reader.module.bookshelf.sub.category;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class CategoryRemoveDialog$2 implements View.OnClickListener {
    CategoryRemoveDialog dialog;

    CategoryRemoveDialog$2() {
    }

    public void onClick(View v) {
        // Cancels without calling removeListener.
        dialog.cancel();
        EventTrackAgent.onClick(v);
    }
}
