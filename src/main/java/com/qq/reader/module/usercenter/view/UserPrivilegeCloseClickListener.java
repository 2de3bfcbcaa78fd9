/*
 * Dismisses the privilege dialog on a tap only if it is showing, calls dismiss again if that
 * throws, then reports the click.
 */
package com.qq.reader.module.usercenter.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class UserPrivilegeCloseClickListener implements View.OnClickListener {
    UserPrivilegeDialog dialog;

    @Override
    public void onClick(View view) {
        try {
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
            this.dialog.dismiss();
        }
        EventTrackAgent.onClick(view);
    }
}
