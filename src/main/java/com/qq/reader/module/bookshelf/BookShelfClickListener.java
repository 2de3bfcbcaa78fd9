/*
 * Click handler that reloads its shelf and then reports the click. The shelf field must be set
 * before any click arrives.
 */
package com.qq.reader.module.bookshelf;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class BookShelfClickListener implements View.OnClickListener {
    AbsBaseTabBookShelf shelf;

    @Override
    public void onClick(View view) {
        this.shelf.reload();
        EventTrackAgent.onClick(view);
    }
}
