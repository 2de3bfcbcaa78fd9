/*
 * The same generic page host as CommonPageFrameActivity, marked with the CancelScreenAdaptation
 * interface; its two overrides repeat the parent's handling of user interaction and progress
 * dialogs.
 */
package com.qq.reader.pageframe;

import androidx.annotation.StringRes;

import com.qq.reader.common.screenadaptation.interfaces.CancelScreenAdaptation;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class CommonPageFrameCancelScreenAdaptationActivity extends CommonPageFrameActivity
        implements CancelScreenAdaptation {

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int progressResId) {
        ProgressDialogHelper.show(this, progressResId);
    }
}
