/*
 * Measures app use in milliseconds and reports it as a statistics event, driven by two lifecycle
 * calls, a three-minute Handler tick and a play-state broadcast. onBackground stamps
 * backgroundStartTime and starts the tick; while isAppInBackground is false, each tick reports the
 * time since that stamp and moves the stamp forward. onForeground reports the span since the
 * stamp, sets the flag true and resets the listening counters. From then on, ticks report play
 * time measured from state-0 broadcasts. Every report goes through reportUseTime, and HOLDER keeps
 * one shared instance.
 */
package com.qq.reader.common.monitor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.plugin.audiobook.core.BroadcastAction;
import com.qq.reader.utils.YoungerModeTimeLimitController;
import com.xx.reader.ReaderApplication;

public class AppUseTimeStatController {
    private long backgroundStartTime;
    private long foregroundStartTime;

    /**
     * Handler() binds to the Looper of the thread that first loads HOLDER, and it throws if that
     * thread has no Looper.
     */
    private AppUseTimeStatController() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The flag is true only after onForeground, and this branch turns measured
                    // listening time into a report.
                    if (isAppInBackground) {
                        if (currentListenPlayState == 0) {
                            // With no broadcast since the last reset, a state 0 carried over from
                            // earlier makes the whole span since segmentStartTime replace the
                            // total. Otherwise the span is added to what transitions already
                            // summed.
                            if (!listenStateReceived) {
                                accumulatedPlayTime = System.currentTimeMillis() - segmentStartTime;
                            } else {
                                accumulatedPlayTime += System.currentTimeMillis() - segmentStartTime;
                            }
                        }
                        // When both totals are zero nothing is sent, but the counters and
                        // segmentStartTime are still reset, so the next tick measures a fresh
                        // window.
                        if (accumulatedPlayTime > 0 || accumulatedOtherTime > 0) {
                            long totalTime = accumulatedPlayTime + accumulatedOtherTime;
                            reportUseTime(totalTime);
                        }
                        accumulatedPlayTime = 0;
                        accumulatedOtherTime = 0;
                        listenStateReceived = false;
                        hasPendingReport = false;
                        segmentStartTime = System.currentTimeMillis();
                        lastReportTime = System.currentTimeMillis();
                    } else {
                        long now = System.currentTimeMillis();
                        // For example, onBackground at 1,000,000 ms and a tick at 1,180,000
                        // reports 180,000 ms and moves the stamp, so the next tick counts only
                        // what follows.
                        if (now > backgroundStartTime) {
                            long usertime = now - backgroundStartTime;
                            reportUseTime(usertime);
                        }
                        backgroundStartTime = now;
                    }

                    // re-schedule the periodic report
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(99, 3 * 60 * 1000L);
                    }
                }
            };
        }
    }

    public static AppUseTimeStatController getInstance() {
        return AppUseTimeStatController.HOLDER.instance;
    }

    private void reportUseTime(long usetime) {
        Logger.d("AppUseTimeStatController", "usertime:" + usetime, true);
        YoungerModeTimeLimitController.k.a().E(usetime);
        // While Config.bd() is false, the time is held in pendingUseTime instead of being sent.
        if (!Config.bd()) {
            // not reported yet, kept until the next report
            pendingUseTime += usetime;
        } else {
            if (pendingUseTime > 0) {
                // Held time rides along and is cleared, e.g. 120,000 held plus 60,000 now sends dt
                // 180.
                usetime = usetime + pendingUseTime;
                pendingUseTime = 0;
            }
            StatisticsManager statisticsManager = StatisticsManager.A();
            // dt is whole seconds by integer division, so 59,999 ms gives 59; st is the current
            // epoch time in seconds.
            statisticsManager.G("dt", usetime / 1000L);
            statisticsManager.G("st", System.currentTimeMillis() / 1000L);
            statisticsManager.K(104);
            statisticsManager.v();
        }
    }

    private boolean isAppInBackground = false;

    public void onBackground() {
        backgroundStartTime = System.currentTimeMillis();
        isAppInBackground = false;
        if (handler != null) {
            // Queued ticks are cleared first, so repeated calls leave a single tick three minutes
            // out. onForeground does not clear them, so ticks continue afterwards.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(99, 3 * 60 * 1000L);
        }
    }


    private long accumulatedPlayTime;
    private long accumulatedOtherTime;
    private long lastReportTime;
    private boolean hasPendingReport;

    public void onForeground() {
        isAppInBackground = true;
        foregroundStartTime = System.currentTimeMillis();
        // Counts from onBackground or from the last tick's stamp; for example, a stamp of
        // 1,180,000 and foreground at 1,240,000 reports 60,000 ms.
        if (foregroundStartTime > backgroundStartTime) {
            long usetime = foregroundStartTime - backgroundStartTime;
            reportUseTime(usetime);

        }
        accumulatedPlayTime = 0;
        accumulatedOtherTime = 0;
        listenStateReceived = false;
        // A tick with no broadcast measures play time from this point.
        segmentStartTime = System.currentTimeMillis();
        System.currentTimeMillis();
    }

    private long segmentStartTime;
    /**
     * The state from the previous handled broadcast, compared with the new one to detect a segment
     * ending; it starts at 0.
     */
    private int lastListenPlayState;

    public void registerReceiver2() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(BroadcastAction.j);
        try {
            // Any exception is swallowed, so a failed registration goes unreported.
            ReaderApplication.getApplicationImp().registerReceiver(playStateReceiver, ifilter);
        } catch (Exception e) {

        }
    }

    public void unregisterReceiver2() {
        try {
            // unregisterReceiver throws IllegalArgumentException for an unregistered receiver; it
            // is swallowed here.
            ReaderApplication.getApplicationImp().unregisterReceiver(playStateReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * -1 until a broadcast arrives, so a tick's state-0 check stays false before then.
     */
    private int currentListenPlayState = -1;
    private boolean listenStateReceived = false;
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(BroadcastAction.j)) {
                    try {
                        // This logs the previous state, since currentListenPlayState is updated
                        // afterwards.
                        Logger.d("AppUseTimeStatController", "isAppInBackground:" + isAppInBackground + " mCurrentListenPlayState:" + currentListenPlayState + "   mLastListenPlayState:" + lastListenPlayState, true);
                        listenStateReceived = true;
                        // A missing extra defaults to 3, which none of the checks below handle.
                        currentListenPlayState = intent.getIntExtra(BroadcastAction.u, 3);
                        // Before onForeground the state is stored, but lastListenPlayState is left
                        // unchanged and nothing is measured.
                        if (isAppInBackground == false) {
                            return;
                        }
                        if (currentListenPlayState == 0) {
                            segmentStartTime = System.currentTimeMillis();
                            YoungerModeTimeLimitController.k.a().B();
                        }
                        // Leaving state 0 for 1 or 2 closes the segment, e.g. 0 at 10,000 ms then
                        // 1 at 25,000 ms adds 15,000.
                        if (lastListenPlayState == 0 && currentListenPlayState == 1) {
                            accumulatedPlayTime += System.currentTimeMillis() - segmentStartTime;
                            YoungerModeTimeLimitController.k.a().C();
                        }
                        if (lastListenPlayState == 0 && currentListenPlayState == 2) {
                            accumulatedPlayTime += System.currentTimeMillis() - segmentStartTime;
                            YoungerModeTimeLimitController.k.a().C();
                        }
                        lastListenPlayState = currentListenPlayState;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Handler handler;

    /**
     * Time held while Config.bd() is false, sent with the first report after it turns true.
     */
    private long pendingUseTime = 0;

    /**
     * The singleton is created when HOLDER is first used, normally through getInstance.
     */
    public static class HOLDER {
        public static AppUseTimeStatController instance = new AppUseTimeStatController();
    }

}
