/*
 * Forwards a click to the owning dialog's listener as a confirm, then tracks it.
 */
package com.qq.reader.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class ConfirmClickListener implements View.OnClickListener{
    BottomAlertDialog owner;

    @Override
    public void onClick(View v) {
        owner.listener.onConfirm();
        EventTrackAgent.onClick(v);
    }
}
