/*
 * Drives a splash countdown on the shared handler: each run reports the remaining milliseconds,
 * schedules the next run a second later, and fires skip once the time reaches zero or below.
 */
package com.ixlefen.cooperate.adsdk.dataitem;

import com.ixlefen.cooperate.adsdk.interf.ISplashSkipCallback;

 class CountdownRunnable implements Runnable {
    BaseDataSplashItemAdv splashAdItem;
    ISplashSkipCallback callback;

    @Override
    public void run() {
        callback.onCountdown(splashAdItem.countdownMillis);
        if (splashAdItem.countdownMillis > 0) {
            // Reposts before decrementing, so a countdown of 3000 reports 3000, 2000, 1000 and 0,
            // fires onSkip during the third run, and stops after reporting 0.
            BaseDataSplashItemAdv.handler.postDelayed(this, 1000);
            splashAdItem.countdownMillis -= 1000;
            if (splashAdItem.countdownMillis <= 0) {//倒计时结束时触发跳过的事件
                callback.onSkip();
            }
        }
    }

}
