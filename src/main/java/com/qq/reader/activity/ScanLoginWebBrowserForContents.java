/*
 * Web page that reuses WebBrowserForContents with three changes: the back button only closes the
 * page, refresh reloads mUrl directly into mWebPage, and progress is shown through
 * ProgressDialogHelper.
 */
package com.qq.reader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;

import com.qq.reader.statistics.EventTrackAgent;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

/**
 * 扫码登陆关联页面
 */
public class ScanLoginWebBrowserForContents extends WebBrowserForContents {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the back handler set in the parent, finishing first and then recording the
        // click.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                EventTrackAgent.onClick(v);
            }
        });
    }

    @Override
    public void refresh() {
        mWebPage.loadUrl(mUrl);
    }

    @Override
    public void onUserInteraction() {
        // Reports the interaction to SilentCallMonitor before the default handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this,message);
    }
}
