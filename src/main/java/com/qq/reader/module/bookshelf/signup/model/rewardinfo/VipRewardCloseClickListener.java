/*
 * Closes the stored dialog only when it is set and still showing, then reports the click to
 * EventTrackAgent.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Dialog;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

    class VipRewardCloseClickListener implements View.OnClickListener {
        Dialog dialog;

        VipRewardCloseClickListener() {
        }

        @Override
        public void onClick(View view) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            EventTrackAgent.onClick(view);
        }
    }
