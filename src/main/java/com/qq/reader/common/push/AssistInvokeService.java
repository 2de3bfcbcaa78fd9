/*
 * Service whose creation triggers one delayed report. onCreate calls scheduleDelayedReport, which
 * reads the device and session fields from AssistInvokeStat right away. It then posts a runnable
 * to the main thread. Ten seconds later, that runnable commits a stat 118 record with action_type
 * 2 and the wake-up result read at that moment. Start commands get the default handling, and
 * binding returns null.
 */
package com.qq.reader.common.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.qq.reader.common.stat.commstat.StatisticsManager;

/**
 * 服务创建后延迟上报一次拉起统计
 */

public class AssistInvokeService extends Service {

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    public void scheduleDelayedReport(Context context) {
        try {
            // When reporting is forbidden nothing is posted, so this creation sends no record.
            if (AssistInvokeStat.isReportForbidden()) {
                return;
            }

            final String qimei = AssistInvokeStat.getQimei();
            final String qrsn_new = AssistInvokeStat.getQrsnNew();
            final String logTime = AssistInvokeStat.getLogTime();
            final String os = AssistInvokeStat.getOs();
            final String model = AssistInvokeStat.getModel();

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlike the captured fields, this is read only when the delay ends, so it
                    // reflects the state ten seconds after creation.
                    int isSuccess = AssistInvokeStat.getWakeUpResult();

                    StatisticsManager manager = StatisticsManager.A();
                    manager.put("action_type", "2");
                    manager.put("log_time", logTime);
                    manager.put("qimei", qimei);
                    manager.put("qrsn_new", qrsn_new);
                    manager.put("os", os);
                    manager.put("model", model);
                    manager.put("is_success", isSuccess);
                    manager.setStatId(118);
                    manager.commit();
                }
            }, 10000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleDelayedReport(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
