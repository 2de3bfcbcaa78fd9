/*
 * Dismisses the card-face dialog on a tap and then reports the click to event tracking.
 */
package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class ObtainCardFaceCloseClickListener implements View.OnClickListener {
    ObtainCardFaceDialog dialog;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        EventTrackAgent.onClick(v);
    }
}
