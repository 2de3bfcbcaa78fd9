/*
 * Closes the stored dialog only when it is set and still showing, then reports the click to
 * EventTrackAgent, the same steps as the VIP and limit-free close listeners.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Dialog;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

    class TicketRewardCloseClickListener implements View.OnClickListener {
        Dialog dialog;

        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            EventTrackAgent.onClick(v);
        }

        TicketRewardCloseClickListener() {
        }
    }
