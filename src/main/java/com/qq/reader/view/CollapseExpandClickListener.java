/*
 * Click handler for a CollapseExpandTextView that first tells the owner's listener which way the
 * view is about to turn, then flips the owner's expanded state, which re-lays it out. It then
 * reports the click to EventTrackAgent.
 */
package com.qq.reader.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class CollapseExpandClickListener implements View.OnClickListener {
    CollapseExpandTextView owner;

    @Override
    public void onClick(View v) {
        if (this.owner.stateChangeListener != null) {
            if (this.owner.isExpanded()) {
                this.owner.stateChangeListener.onCollapse();
            } else {
                this.owner.stateChangeListener.onExpand();
            }
        }
        CollapseExpandTextView collapseExpandTextView = this.owner;
        boolean newExpanded = !collapseExpandTextView.isExpanded();
        collapseExpandTextView.setIsExpand(newExpanded);
        EventTrackAgent.onClick(v);
    }
}
