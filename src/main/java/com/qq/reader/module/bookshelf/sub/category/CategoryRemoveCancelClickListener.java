/*
 * Cancels the stored CategoryRemoveDialog without removing anything and reports the click. The
 * dialog must be set before the first click.
 */
package com.qq.reader.module.bookshelf.sub.category;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class CategoryRemoveCancelClickListener implements View.OnClickListener {
    CategoryRemoveDialog dialog;

    CategoryRemoveCancelClickListener() {
    }

    public void onClick(View v) {
        dialog.cancel();
        EventTrackAgent.onClick(v);
    }
}
