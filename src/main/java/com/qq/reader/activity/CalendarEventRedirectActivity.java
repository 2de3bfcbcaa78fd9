/*
 * Acts as a pass-through screen that reads the "customAppUri" extra, hands any non-empty value to
 * URLCenter, and then finishes at once, whether or not the URL ran.
 */
package com.qq.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class CalendarEventRedirectActivity extends ReaderBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from reading the intent or running the URL is printed and swallowed, so
        // finish() is still reached.
        try {
            Intent intent = this.getIntent();
            String appUri = intent.getStringExtra("customAppUri");
            if (!TextUtils.isEmpty(appUri)) {
                URLCenter.excuteURL(this, appUri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onUserInteraction() {
        // The monitor is told of the interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int msgId) {
        ProgressDialogHelper.show(this, msgId);
    }

}
