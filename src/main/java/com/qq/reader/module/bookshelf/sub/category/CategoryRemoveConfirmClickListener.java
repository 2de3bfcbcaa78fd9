/*
 * Passes item to the dialog's removeListener, then cancels the dialog and reports the click. The
 * dialog and its removeListener must both be set beforehand.
 */
package com.qq.reader.module.bookshelf.sub.category;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.metro.MetroItem;

class CategoryRemoveConfirmClickListener implements View.OnClickListener {
    MetroItem item;
    CategoryRemoveDialog dialog;


    public void onClick(View v) {
        dialog.removeListener.onCategoryRemove(item);
        dialog.cancel();
        EventTrackAgent.onClick(v);
    }

    CategoryRemoveConfirmClickListener() {
    }
}
