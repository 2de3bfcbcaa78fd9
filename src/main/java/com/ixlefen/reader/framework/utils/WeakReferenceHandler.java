/*
 * Handler that forwards each message to a Callback held only weakly, so queued messages do not
 * keep the callback reachable; once it is collected, messages are silently dropped.
 */
package com.ixlefen.reader.framework.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {

    private final WeakReference<Callback> callbackRef;

    public WeakReferenceHandler(Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
