/*
 * Records a stat event on each show; activity and cardType are read by the go-button listener.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;

import com.qq.reader.view.BaseDialog;
import com.ixlefen.component.rdm.RDM;

public class ObtainCardFaceDialog extends BaseDialog {
    Activity activity;
    int cardType;

    @Override
    public void show() {
        super.show();
        RDM.stat("event_B479", null, getContext());
    }
}
