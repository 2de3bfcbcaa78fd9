/*
 * Foreground service that, on each start command, puts itself in the foreground with the
 * notification from the notification manager, and cancels that notification when destroyed.
 */
package com.xx.reader.ttsplay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.qq.reader.component.logger.Logger;
import com.xx.reader.ttsplay.manager.XxTtsNotificationManager;

public class XxTtsForegroundService extends Service {

    private final static String TAG = "XxTtsForegroundService";

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG,"结束前台服务");
        XxTtsNotificationManager.getInstance().cancelNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG,"onStartCommand");
        Logger.i(TAG,"启动前台服务");
        // Uses notification id 10; repeated start commands re-post under that id instead of adding
        // another notification.
        startForeground(10, XxTtsNotificationManager.getInstance().buildNotification());
        return super.onStartCommand(intent, flags, startId);
    }
}
