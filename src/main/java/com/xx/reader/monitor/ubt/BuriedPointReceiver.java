package com.xx.reader.monitor.ubt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.monitor.debug.EventModel;

/**
 * Receives the tracked events that RDMDelegate broadcasts ("com.qq.reader.common.monitor.event",
 * the event in the extra "event") and hands them to the floating logger.
 */
public class BuriedPointReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Object event = intent.getExtras().getSerializable("event");
        if (event instanceof EventModel) {
            FloatActionController.getInstance().dispatchEvent((EventModel) event);
        }
    }
}
