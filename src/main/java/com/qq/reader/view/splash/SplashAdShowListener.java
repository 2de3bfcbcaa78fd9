/*
 * Handles splash ad failures for a SplashExternalAdvUI. It hides the ad layout, logs the error
 * code and message when an error is given, and marks the UI failed. It then asks the UI to dismiss
 * and, while the activity still lives, hides the splash image on the UI thread.
 */
package com.qq.reader.view.splash;

import android.view.View;

import com.qq.reader.component.logger.Logger;
import com.ixlefen.cooperate.adsdk.interf.ISplashAdShowListener;
import com.ixlefen.cooperate.adsdk.model.ErrorBean;

import java.util.Locale;

class SplashAdShowListener implements ISplashAdShowListener {

    final SplashExternalAdvUI outer;
    /**
     * Set to true by SplashSkipViewStyler after it styles the skip view.
     */
    boolean skipShown;


    SplashAdShowListener(SplashExternalAdvUI ui)
    {
        outer = ui;
    }

    @Override
    public void onError(ErrorBean errorBean) {
        outer.adLayout.setVisibility(View.GONE);
        if (errorBean != null) {
            Logger.i("SplashExternalAdvUI", (new StringBuilder()).append("SplashExternalAdvUI.setSplashImage() -> onFail()").append(String.format(Locale.CHINA, "LoadSplashADFail, eCode=%d, errorMsg=%s", new Object[] {
                Integer.valueOf(errorBean.getErrorCode()), errorBean.getErrorMsg()
            })).toString(), true);
        }
        // Set before dismiss so a later onResume repeats the dismiss and onDestroy skips the ad
        // stat.
        outer.failed = true;
        outer.dismiss();
        // A missing or destroyed activity gets no UI-thread work.
        if (outer.activity == null || outer.activity.isDestroyed())
        {
            return;
        } else
        {
            outer.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    outer.splashImage.setVisibility(View.INVISIBLE);
                }

            });
            return;
        }
    }
}
