package com.xx.reader.monitor.ubt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.component.logger.Logger;

/**
 * Watches the system dialogs closing (ACTION_CLOSE_SYSTEM_DIALOGS, sent among others when Home is
 * pressed) while the floating logger is shown; the logger stays up, the reason is logged.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            Logger.i("HomeWatcherReceiver", "close system dialogs, reason " + intent.getStringExtra("reason"));
        }
    }
}
