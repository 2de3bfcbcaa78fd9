// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.core;

import android.app.Activity;

import com.tencent.matrix.trace.listeners.IAppMethodBeatListener;

import java.util.HashSet;
import java.util.Set;

/** Without the build-time instrumentation no method is recorded: copyData answers an empty buffer; focus changes still reach the listeners. */
public class AppMethodBeat {
    private static final AppMethodBeat sInstance = new AppMethodBeat();
    private final Set<IAppMethodBeatListener> listeners = new HashSet<>();

    public static AppMethodBeat getInstance() { return sInstance; }

    public static void at(Activity activity, boolean isFocus) {
        if (!isFocus) return;
        String name = activity.getClass().getName();
        IAppMethodBeatListener[] copy;
        synchronized (sInstance.listeners) { copy = sInstance.listeners.toArray(new IAppMethodBeatListener[0]); }
        for (IAppMethodBeatListener l : copy) l.onActivityFocused(name);
    }

    public void addListener(IAppMethodBeatListener listener) { synchronized (listeners) { listeners.add(listener); } }
    public void removeListener(IAppMethodBeatListener listener) { synchronized (listeners) { listeners.remove(listener); } }

    public long[] copyData(IndexRecord startRecord) { return new long[0]; }
    public static final class IndexRecord {
        public boolean isValid = true;
        public void release() { isValid = false; }
    }
}
