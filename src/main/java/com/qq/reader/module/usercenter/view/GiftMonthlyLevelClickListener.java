/*
 * On a tap, opens the user grow-level page from the dialog's activity, records a stat event and
 * dismisses the dialog. If opening or recording throws, the dialog is still dismissed, and the
 * click is reported either way.
 */
package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.appconfig.OldServerUrl;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.EventTrackAgent;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

class GiftMonthlyLevelClickListener implements View.OnClickListener {
    GiftMonthlyDialog dialog;

    @Override
    public void onClick(View view) {
        try {
            URLCenter.excuteURL(this.dialog.activity, OldServerUrl.UserGrowLevelUrl.LEVEL_PAGE);
            RDM.stat("event_Z138", null, ReaderApplication.getApplicationImp());
            this.dialog.dismiss();
        } catch (Exception e) {
            this.dialog.dismiss();
        }
        EventTrackAgent.onClick(view);
    }
}
