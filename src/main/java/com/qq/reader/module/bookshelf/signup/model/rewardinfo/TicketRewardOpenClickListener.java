/*
 * Closes the stored dialog if it is showing, then opens OldServerUrl.TICKET_URL through URLCenter,
 * and finally reports the click.
 */
package com.qq.reader.module.bookshelf.signup.model.rewardinfo;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;

    class TicketRewardOpenClickListener implements View.OnClickListener {
        Dialog dialog;
        Activity activity;

        TicketRewardOpenClickListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The URL is opened only when an activity is set and not finishing, so a click
                // that arrives as the screen closes starts nothing.
                if (activity != null && !activity.isFinishing()) {
                    URLCenter.excuteURL(activity, OldServerUrl.TICKET_URL);
                }
            } catch (Exception e) {
                // An exception from dismissing or opening is printed and swallowed, so the click
                // below is still tracked.
                e.printStackTrace();
            }
            EventTrackAgent.onClick(v);
        }
    }
