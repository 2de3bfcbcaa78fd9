/*
 * On a tap, records a stat event, opens the card-face page for the dialog's activity and cardType,
 * dismisses the dialog and reports the click.
 */
package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.statistics.EventTrackAgent;
import com.ixlefen.component.rdm.RDM;

class ObtainCardFaceGoClickListener implements View.OnClickListener {
    ObtainCardFaceDialog dialog;

    @Override
    public void onClick(View view) {
        RDM.stat("event_B480", null, this.dialog.getContext());
        JumpActivityUtil.goCardFacePage(this.dialog.activity, "by034", false, this.dialog.cardType);
        this.dialog.dismiss();
        EventTrackAgent.onClick(view);
    }
}
