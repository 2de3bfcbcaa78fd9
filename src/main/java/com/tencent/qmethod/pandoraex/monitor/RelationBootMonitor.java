/*
 * Records broadcasts, service starts and binds under "relation" before forwarding each to the
 * Context. Only the operation name is recorded, not the intent.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/** Broadcasts and service starts/binds that can wake other components, recorded. */
public class RelationBootMonitor {
    public static void sendBroadcast(Context context, Intent intent) {
        ApiCallRecorder.record("relation", "sendBroadcast");
        context.sendBroadcast(intent);
    }

    /**
     * Shares the detail "sendBroadcast" with the one-argument overload, so a permission-restricted
     * broadcast cannot be told apart in the record.
     */
    public static void sendBroadcast(Context context, Intent intent, String permission) {
        ApiCallRecorder.record("relation", "sendBroadcast");
        context.sendBroadcast(intent, permission);
    }

    public static ComponentName startService(Context context, Intent intent) {
        ApiCallRecorder.record("relation", "startService");
        return context.startService(intent);
    }

    /**
     * The bind flags are forwarded but not recorded.
     */
    public static boolean bindService(Context context, Intent intent, ServiceConnection conn, int flags) {
        ApiCallRecorder.record("relation", "bindService");
        return context.bindService(intent, conn, flags);
    }
}
