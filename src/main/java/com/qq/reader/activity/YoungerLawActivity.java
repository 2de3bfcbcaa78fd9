/*
 * A WebBrowserForContents page that blocks back navigation from its bundled asset page and shows
 * progress through ProgressDialogHelper.
 */
package com.qq.reader.activity;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.qq.reader.view.ProgressDialogHelper;
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor;

public class YoungerLawActivity extends WebBrowserForContents {
    /**
     * With no back history, or with a current url outside the android_asset path, the base class
     * decides; otherwise 0 is returned.
     */
    @Override
    public int canGoBackOrForward() {
        // Do not navigate back from the bundled local page
        return (!this.mWebPage.canGoBack() || !this.mWebPage.copyBackForwardList().getCurrentItem().getUrl().startsWith("file:///android_asset")) ? super.canGoBackOrForward() : 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onUserInteraction() {
        // The monitor is notified before the base handling.
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction();
    }

    @Override
    public void showProgress(@StringRes int i) {
        ProgressDialogHelper.show(this, i);
    }
}
