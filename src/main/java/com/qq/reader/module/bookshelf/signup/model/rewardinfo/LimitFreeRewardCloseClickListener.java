/*
 * Closes the stored dialog only when one is set and still showing, so an early or repeated click
 * leaves it alone, then reports the click to EventTrackAgent.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Dialog;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

    class LimitFreeRewardCloseClickListener implements View.OnClickListener {
        Dialog dialog;

        LimitFreeRewardCloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            EventTrackAgent.onClick(v);
        }

    }
