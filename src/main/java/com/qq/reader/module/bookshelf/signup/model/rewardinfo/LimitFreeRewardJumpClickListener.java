/*
 * Opens info.jumpUrl in the stored activity through JumpActivityUtil, then closes the dialog if it
 * is set and showing, and reports the click.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;

    class LimitFreeRewardJumpClickListener implements View.OnClickListener {
        Activity activity;
        LimitFreeRewardInfo info;
        Dialog dialog;

        LimitFreeRewardJumpClickListener() {
        }

        @Override
        public void onClick(View view) {
            // info is read without a null check, so it must be set before the first click.
            JumpActivityUtil.jumpToUrl(activity, info.jumpUrl, -1, -1L, null);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            EventTrackAgent.onClick(view);
        }
    }
