/*
 * Binds and unbinds PushService for a caller-supplied ServiceConnection; unbinding must use the
 * same connection object that was bound.
 */
package com.qq.reader.common.conn.socket;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor;

public final class QRPush
{
    public static void unbindPushService(Context context, ServiceConnection connection)
    {
        context.unbindService(connection);
    }

    public static void bindPushService(Context context, ServiceConnection connection)
    {
        // BIND_AUTO_CREATE makes Android create the service if it is not already running.
        RelationBootMonitor.bindService(context, new Intent(context, PushService.class), connection, Context.BIND_AUTO_CREATE);
    }
}
