package com.qq.reader.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver base that keeps a failing handler from crashing the app: a subclass handles the
 * broadcast in {@link #handleReceive} (older code names it {@link #onReceiveBroadcast}).
 */
public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            handleReceive(context, intent);
        } catch (RuntimeException e) {
            Log.e("BaseBroadcastReceiver", "handling " + (intent == null ? null : intent.getAction()), e);
        }
    }

    public void handleReceive(Context context, Intent intent) {
        onReceiveBroadcast(context, intent);
    }

    public void onReceiveBroadcast(Context context, Intent intent) {
    }
}
