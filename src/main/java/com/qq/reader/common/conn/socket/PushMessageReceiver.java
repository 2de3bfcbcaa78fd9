package com.qq.reader.common.conn.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the messages of the older socket push (PushService's broadcast) and hands each one, read
 * from the intent, to onMessageReceived.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessageReceived(context, new QRPushMessage(intent.getStringExtra(PushService.EXTRA_MESSAGE)));
    }

    public abstract void onMessageReceived(Context context, QRPushMessage message);
}
