// Stand-in for Tencent's util library (com.tencent.util): a Handler that holds its callback weakly, so queued
// messages do not keep it alive; once the callback is collected, messages are dropped.
package com.tencent.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {
    private final WeakReference<Callback> mCallbackRef;

    public WeakReferenceHandler(Callback callback) {
        mCallbackRef = new WeakReference<>(callback);
    }

    public WeakReferenceHandler(Looper looper, Callback callback) {
        super(looper);
        mCallbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = mCallbackRef.get();
        if (callback != null) callback.handleMessage(msg);
    }
}
