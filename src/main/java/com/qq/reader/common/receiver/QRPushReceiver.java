/*
 * Handles push messages by logging each one and, only for message type 1000, running a SyncAction
 * with a null argument; other types are just logged.
 */
package com.qq.reader.common.receiver;

import android.content.Context;

import com.qq.reader.common.conn.socket.PushMessageReceiver;
import com.qq.reader.common.conn.socket.QRPushMessage;
import com.qq.reader.common.push.pushAction.SyncAction;
import com.qq.reader.component.logger.Logger;

public class QRPushReceiver extends PushMessageReceiver {
    @Override
    public void onMessageReceived(Context context, QRPushMessage message) {
        Logger.d("QRPush", "onMessageReceived is called. " + message.toString());
        if (message.getMsgType() == 1000) {
            new SyncAction(context).handleMessage(null);
        }
    }
}
