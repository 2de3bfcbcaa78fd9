package com.qq.reader.common.utils;

import android.content.Context;

import com.qq.reader.common.readertask.protocol.GetOnlineServerStateTask;
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener;
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask;
import com.ixlefen.component.task.ReaderTaskHandler;

/**
 * Watches whether the online service runs degraded (its state endpoint does not answer). The state
 * is probed in the background at most once a minute; until a probe fails the service counts as
 * normal.
 */
public class DowngradeServiceWatcher {
    private static final long PROBE_INTERVAL_MS = 60_000L;
    private static volatile boolean downgraded;
    private static volatile long lastProbeTime;

    private DowngradeServiceWatcher() {
    }

    public static boolean isDowngraded(Context context) {
        probeIfDue();
        return downgraded;
    }

    public static boolean isServiceNormal(Context context) {
        return !isDowngraded(context);
    }

    private static synchronized void probeIfDue() {
        long now = System.currentTimeMillis();
        if (now - lastProbeTime < PROBE_INTERVAL_MS) {
            return;
        }
        lastProbeTime = now;
        ReaderTaskHandler.getInstance().addTask(new GetOnlineServerStateTask(new ReaderJSONNetTaskListener() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long contentLength) {
                downgraded = false;
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                downgraded = true;
            }
        }));
    }
}
