/*
 * A profile level screen that shows a progress dialog, reports event_Z128 on root exposure,
 * reports nothing on tab switches, and forwards user interaction to the monitor before the default
 * handling.
 */
package com.qq.reader.module.usercenter.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.activity.ProfileLevelActivity;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;
import com.xx.reader.ReaderApplication;
import com.ixlefen.component.rdm.RDM;

public class ProfileGrowLevelActivity extends ProfileLevelActivity {

    @Override
    protected void initTabList(Bundle bundle) {
        super.initTabList(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }

    @Override
    public void doTabStat(int tabIndex) {

    }

    @Override
    public void doExposureRootStat(int rootIndex) {
        // The same event is sent regardless of rootIndex.
        RDM.stat("event_Z128", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }
}
