/*
 * A BaseDialog that runs the base show and then records an RDM stat event against the application
 * context each time it is shown.
 */
package com.qq.reader.module.usercenter.view;

import android.app.Activity;

import com.qq.reader.view.BaseDialog;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class GiftMonthlyDialog extends BaseDialog {
    Activity activity;

    @Override
    public void show() {
        super.show();
        RDM.stat("event_Z137", null, ReaderApplication.getApplicationImp());
    }
}
