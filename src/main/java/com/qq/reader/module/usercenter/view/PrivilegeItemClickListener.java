/*
 * Forwards a tap on one privilege cell to its body view's item listener with the body view, the
 * cell's index and its item.
 */
package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.module.usercenter.model.PrivilegeItem;
import com.qq.reader.statistics.EventTrackAgent;

class PrivilegeItemClickListener implements View.OnClickListener {
    PrivilegeBodyView bodyView;
    PrivilegeItem item;
    int position;

    @Override
    public void onClick(View v) {
        // setOnItemClick must have run on the body view before any tap, or this call throws.
        this.bodyView.itemClickListener.onItemClicked(this.bodyView, this.position, this.item);
        EventTrackAgent.onClick(v);
    }
}
