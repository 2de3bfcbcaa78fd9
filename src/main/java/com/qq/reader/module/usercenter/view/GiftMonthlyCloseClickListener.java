/*
 * Closes the gift-monthly dialog on a tap, calling dismiss again if the first call throws, then
 * reports the click to event tracking.
 */
package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class GiftMonthlyCloseClickListener implements View.OnClickListener {
    GiftMonthlyDialog dialog;

    @Override
    public void onClick(View v) {
        try {
            this.dialog.dismiss();
        } catch (Exception e) {
            this.dialog.dismiss();
        }
        EventTrackAgent.onClick(v);
    }
}
