/*
 * Splash without an ad that times its close through the activity's countdown. startSplash records
 * the start time and starts the countdown once the activity is ready; a SplashADVActivity is
 * finished instead. onPause removes the pending dismiss and countdown messages. On the next
 * onResume, getRemainingDelay decides between dismissing at once and restarting the countdown.
 */
package com.qq.reader.view.splash;

import android.content.Intent;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.SplashADVActivity;
import com.qq.reader.activity.SplashBaseActivity;
import com.qq.reader.common.monitor.ActivityLeakSolution;
import com.xx.reader.ReaderApplication;

public class SplashNativeUI extends BaseSplash {

    private SplashBaseActivity activity;

    private long startTime = 0;
    /**
     * Minimum display time in ms, used only when delayed is true; show sets delayed to false.
     */
    private long minDuration = 2000;
    private boolean delayed = false;
    private boolean started = false;
    private boolean canDismiss = true;
    private boolean paused = false;

    public SplashNativeUI(SplashBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChanged(int newStatus) {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public long getRemainingDelay() {

        long ret = 0;

        long now = System.currentTimeMillis();
        long duration = now - startTime;

        if (delayed) {
            if (duration < minDuration) {
                // Example: 1500 ms shown gives 2000 - 1500 = 500 ms left.
                ret = minDuration - duration;
            }
        } else {
            // Example: on first install the minimum is 250 ms, so after 100 ms 150 remain; once
            // past it the result stays 0.
            long min = ReaderApplication.isFirstInstall ? 250L : 450L;
            long left = min - duration;
            if(left >=0 ){
                ret = left;
            }
        }

        return ret;
    }


    @Override
    public void show() {
        delayed = false;
        startSplash();

    }


    public boolean isStarted() {
        return started;
    }

    public void startSplash() {

        ReaderBaseActivity baseActivity = activity;
        // An ad splash activity is finished right away and nothing is started.
        if (baseActivity instanceof SplashADVActivity) {
            baseActivity.finish();
            return;
        }

        startTime = System.currentTimeMillis();
        canDismiss = true;
        started = true;
        // When the activity is not ready, only the start time and flags are set here.
        if (activity.isReady) {
            activity.startCountDown();
        }
    }


    @Override
    public void onDestroy() {
        ActivityLeakSolution.fixActivityLeak(activity);
    }


    @Override
    public void onPause() {
        paused = true;
        activity.removeDismissMsg();
        activity.removeCountDown();
    }


    @Override
    public void onResume() {
        // Timing resumes only after a real pause, and only once the splash was started on a ready
        // activity.
        if (paused) {
            if (activity.isReady && isStarted()) {
                long remainingTime = getRemainingDelay();
                if (remainingTime <= 0) {
                    activity.sendDismissMsg();
                } else {
                    activity.startCountDown();
                }
            }
        }
        paused = false;
    }

}
