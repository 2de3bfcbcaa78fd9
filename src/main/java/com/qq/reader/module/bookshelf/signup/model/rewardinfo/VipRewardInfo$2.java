package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Dialog;
import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

    class VipRewardInfo$2 implements View.OnClickListener {
        Dialog dialog;

        VipRewardInfo$2() {
        }

        @Override
        public void onClick(View view) {
            // Dismisses only a present, showing dialog. The click is tracked regardless.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            EventTrackAgent.onClick(view);
        }
    }
