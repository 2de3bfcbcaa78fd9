package com.qq.reader.common.conn.socket;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stands in for the older socket push connection: the service that kept a socket to the push
 * server, which this app cannot reach. What QRPush binds is its IPushService; each message given to
 * it goes to the app's push receivers (PushMessageReceiver) as a broadcast of ACTION_PUSH_MESSAGE
 * with the message's text under EXTRA_MESSAGE. It sends nothing of its own.
 */
public class PushService extends Service {
    /** Named as the app's other push broadcast (PushDirector's BROADCAST_ACTION_PUSH_INITIALIZED). */
    public static final String ACTION_PUSH_MESSAGE = "BROADCAST_ACTION_PUSH_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    private final IPushService.Stub binder = new IPushService.Stub() {
        @Override
        public void onPushMessage(String str) {
            Intent intent = new Intent(ACTION_PUSH_MESSAGE);
            intent.setPackage(getPackageName());
            intent.putExtra(EXTRA_MESSAGE, str);
            sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
