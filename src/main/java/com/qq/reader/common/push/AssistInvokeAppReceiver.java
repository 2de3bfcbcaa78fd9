/*
 * Handles a broadcast by starting a fixed external package's service when none of that package's
 * processes is running, and records a statistic for it. This only happens on devices below Android
 * O. onReceive calls isProcessRunning to decide, starts the service through RelationBootMonitor
 * with this app's package name as the source extra, and then calls reportAssistInvoke to commit
 * the event. Any exception along the way is caught and printed.
 */
package com.qq.reader.common.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;
import com.xx.reader.ReaderApplication;

import java.util.List;

/**
 * 在新闻进程未运行时启动其 AssistURIService，并上报统计
 */
public class AssistInvokeAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The whole branch is skipped on API 26 and later, so on those devices the broadcast
            // does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (!isProcessRunning("com.tencent.news")) {
                    Intent it = new Intent();
                    it.setComponent(new ComponentName("com.tencent.news",
                            "com.tencent.news.push.AssistURIService"));
                    it.putExtra("source", ReaderApplication.getApplicationImp().getPackageName());
                    RelationBootMonitor.startService(ReaderApplication.getApplicationImp(), it);
                    // The report is sent only after the start call returns without throwing; if
                    // the start throws, the catch below skips the report.
                    reportAssistInvoke();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits a stat 118 record with action_type 1 and is_success fixed at 2, filling the device
     * fields from AssistInvokeStat at call time. Its own catch prints and swallows failures, so a
     * reporting error does not affect the service start already made.
     */
    private void reportAssistInvoke() {
        try {
            String qimei = AssistInvokeStat.getQimei();
            String qrsn_new = AssistInvokeStat.getQrsnNew();
            String logTime = AssistInvokeStat.getLogTime();
            String os = AssistInvokeStat.getOs();
            String model = AssistInvokeStat.getModel();

            StatisticsManager manager = StatisticsManager.A();
            manager.put("action_type", "1");
            manager.put("log_time", logTime);
            manager.put("qimei", qimei);
            manager.put("qrsn_new", qrsn_new);
            manager.put("os", os);
            manager.put("model", model);
            manager.put("is_success", "2");
            manager.setStatId(118);
            manager.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isProcessRunning(String processName) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) ReaderApplication.getApplicationImp().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo process : procList){
            // This is a substring match, so a process whose name carries a suffix after the
            // package name also counts as running.
            if (process.processName.contains(processName)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
