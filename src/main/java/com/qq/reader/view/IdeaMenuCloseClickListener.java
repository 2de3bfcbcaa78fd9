/*
 * Cancels the owning idea menu on click, then tracks the click.
 */
package com.qq.reader.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class IdeaMenuCloseClickListener implements View.OnClickListener {
    BottomPopupMenuOfIdea owner;

    @Override
    public void onClick(View v) {
        owner.cancel();
        EventTrackAgent.onClick(v);
    }
}
