/*
 * Click adapter for an alert's negative button. It calls the optional DialogInterface listener
 * with the alert and BUTTON_NEGATIVE, then records the click for tracking whether or not a
 * listener is set.
 */
package com.qq.reader.view;

import android.content.DialogInterface;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class ReaderAlertNegativeClickListener implements View.OnClickListener {
    DialogInterface.OnClickListener listener;
    ReaderAlertDailog alertDialog;

    @Override
    public void onClick(View view) {
        DialogInterface.OnClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(alertDialog, DialogInterface.BUTTON_NEGATIVE);
        }
        EventTrackAgent.onClick(view);
    }
}
