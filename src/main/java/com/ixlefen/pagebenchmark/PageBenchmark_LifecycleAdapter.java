/*
 * Dispatches lifecycle events to a PageBenchmark: onResume() on ON_RESUME and onPause() on
 * ON_PAUSE, ignoring ON_ANY passes and all other events. When a MethodCallsLogger is given, its
 * approveCall() decides whether each call proceeds, so the logger can stop one from being
 * repeated.
 */
package com.ixlefen.pagebenchmark;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class PageBenchmark_LifecycleAdapter implements GeneratedAdapter {

    final PageBenchmark mReceiver;

    PageBenchmark_LifecycleAdapter(PageBenchmark receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                mReceiver.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                mReceiver.onPause();
            }
        }
    }
}
