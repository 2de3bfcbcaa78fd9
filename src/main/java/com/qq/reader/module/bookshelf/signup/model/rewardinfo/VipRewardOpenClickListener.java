/*
 * Closes the stored dialog if it is showing, then opens the VIP page through JumpActivityUtil and
 * reports the click. Exceptions from either step are printed and swallowed, so tracking still
 * runs.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;

    class VipRewardOpenClickListener implements View.OnClickListener {
        Dialog dialog;
        Activity activity;

        VipRewardOpenClickListener() {
        }

        @Override
        public void onClick(View view) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The stored VIP page index is passed reduced by one; a stored 1, for example, is
                // passed as 0.
                JumpActivityUtil.openVipPage(activity, null, false, "100005", Config.UserConfig.getVipPageIndex(activity) - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventTrackAgent.onClick(view);
        }
    }
