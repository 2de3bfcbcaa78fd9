/*
 * Click handler for a MonthAreaPopDialog image. It logs a stat, opens the ad's jump URL (through
 * login first when required), reports the click with the dialog's page id and dismisses the
 * dialog. dialog must be set before any click, since every step reads its advertisement, activity
 * or page id.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.view.View;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.login.ILoginNextTask;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.newstat.StatManager;
import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.statistics.EventTrackAgent;
import com.ixlefen.component.rdm.RDM;

class MonthAreaPopDialogClickListener implements View.OnClickListener{
    MonthAreaPopDialog dialog;
    @Override
    public void onClick(View v) {
        try {
            // Logged first, so it is recorded even if a later step throws.
            RDM.stat("event_Z621", null, dialog.getActivity());
            if (dialog.advertisement.needLogin() && !LoginManager.isLogin()) {
                ReaderBaseActivity activity = (ReaderBaseActivity) dialog.getActivity();
                if (activity != null) {
                    activity.startLogin();
                    // The jump waits for the login callback and runs only on code 1. The click
                    // report and dismiss below happen immediately.
                    activity.setLoginNextTask(new ILoginNextTask(){
                        @Override
                        public void onNextStep(int code){
                            if (code == 1) {
                                try {
                                    URLCenter.excuteURL(dialog.getActivity(),
                                            dialog.advertisement.getJumpUrl());
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            } else {
                URLCenter.excuteURL(dialog.getActivity(), dialog.advertisement.getJumpUrl());
            }
            //探针
            StatManager.reportClickEvent("pn_month_area", "pn_month_area_popup", dialog.pageId, "jump", "aid",
                    String.valueOf(dialog.advertisement.getId()),
                    null);
            dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        EventTrackAgent.onClick(v);

    }
}
