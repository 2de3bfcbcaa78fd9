/*
 * Registers and unregisters receivers, recording each call under "receiver" first. The
 * three-argument overload fills in defaultFlags and delegates to the four-argument one. Flags
 * reach the platform only on API 26 and later, where the flag-taking registerReceiver overloads
 * exist; below that they are dropped.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Registers and unregisters broadcast receivers, recording each call. */
public class ReceiverMonitor {
    /**
     * On API 33 and up, a registration without explicit flags is not exported; below that it gets
     * 0. For example, on API 30 the three-argument call ends up as registerReceiver(receiver,
     * filter, 0).
     */
    private static int defaultFlags() {
        return Build.VERSION.SDK_INT >= 33 ? Context.RECEIVER_NOT_EXPORTED : 0;
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return registerReceiver(context, receiver, filter, defaultFlags());
    }

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        ApiCallRecorder.record("receiver", "registerReceiver");
        if (Build.VERSION.SDK_INT >= 26) {
            return context.registerReceiver(receiver, filter, flags);
        }
        return context.registerReceiver(receiver, filter);
    }

    /**
     * This variant takes no flags argument, so on API 26 and later it applies defaultFlags.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                          String permission, Handler handler) {
        ApiCallRecorder.record("receiver", "registerReceiver");
        if (Build.VERSION.SDK_INT >= 26) {
            return context.registerReceiver(receiver, filter, permission, handler, defaultFlags());
        }
        return context.registerReceiver(receiver, filter, permission, handler);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        ApiCallRecorder.record("receiver", "unregisterReceiver");
        context.unregisterReceiver(receiver);
    }

    public static void unregisterReceiver(LocalBroadcastManager manager, BroadcastReceiver receiver) {
        ApiCallRecorder.record("receiver", "unregisterReceiver");
        manager.unregisterReceiver(receiver);
    }
}
