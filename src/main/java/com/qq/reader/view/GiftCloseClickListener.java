/*
 * Cancels the owning gift popup on click, then tracks the click.
 */
package com.qq.reader.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class GiftCloseClickListener implements View.OnClickListener {
    BottomPopupDialogForNewUserGift owner;

    @Override
    public void onClick(View v) {
        owner.cancel();
        EventTrackAgent.onClick(v);
    }
}
