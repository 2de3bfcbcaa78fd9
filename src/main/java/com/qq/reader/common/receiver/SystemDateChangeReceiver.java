/*
 * Receives broadcasts through the base receiver class but takes no action on them.
 */
package com.qq.reader.common.receiver;

import android.content.Context;
import android.content.Intent;

public final class SystemDateChangeReceiver extends BaseBroadcastReceiver{

    @Override
    public void handleReceive(Context context, Intent intent) {
        // 不做处理
    }
}
