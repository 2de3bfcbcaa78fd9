/*
 * Click listener that closes its owner arrow popup, then reports the click to event tracking;
 * owner must be set first.
 */
package com.qq.reader.view.popup;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class ArrowPopupDismissClickListener implements View.OnClickListener {
    ArrowPopupWindow owner;

    @Override
    public void onClick(View view) {
        owner.dismiss();
        EventTrackAgent.onClick(view);
    }
}
