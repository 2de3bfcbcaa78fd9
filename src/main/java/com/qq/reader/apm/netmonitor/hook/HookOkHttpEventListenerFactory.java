/*
 * Wraps the listener the original factory builds for each call in HookEventListener, so that
 * listener still receives the forwarded events.
 */
package com.qq.reader.apm.netmonitor.hook;

import com.qq.reader.annotation.ReplaceMethod;
import com.qq.reader.annotation.ReplaceParameter;

import okhttp3.Call;
import okhttp3.EventListener;

public class HookOkHttpEventListenerFactory {
    @ReplaceMethod
    @ReplaceParameter
    public static EventListener create(EventListener.Factory factory, Call call) {
        return new HookEventListener(factory.create(call));
    }
}
