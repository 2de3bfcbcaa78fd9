/*
 * Shows the user protocol in the inherited web browser and clears its red-point marker when
 * opened.
 */
package com.qq.reader.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.cservice.protocol.UserProtocolRedPointManger;
import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class UserProtocolActivity extends WebBrowserForContents {

    @Override
    public int canGoBackOrForward() {
        // When history exists and the current page is a bundled asset file, 0 is returned instead
        // of the parent's answer.
        if (mWebPage.canGoBack()) {
            String url = mWebPage.copyBackForwardList()
                    .getCurrentItem().getUrl();
            if (url.startsWith("file:///android_asset")) {
                return 0;
            }
        }
        return super.canGoBackOrForward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from clearing the marker is swallowed so the page still opens.
        try {
            UserProtocolRedPointManger.getInstance(this.getApplicationContext()).clearRedPoint();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int message) {
        ProgressDialogHelper.show(this, message);
    }

}
