// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix;

import com.tencent.matrix.listeners.IAppForeground;

import java.util.HashSet;
import java.util.Set;

public enum AppActiveMatrixDelegate {
    INSTANCE;

    private final Set<IAppForeground> listeners = new HashSet<>();
    private volatile boolean isAppForeground;

    public boolean isAppForeground() { return isAppForeground; }

    public void addListener(IAppForeground listener) { synchronized (listeners) { listeners.add(listener); } }
    public void removeListener(IAppForeground listener) { synchronized (listeners) { listeners.remove(listener); } }

    public void onForeground(boolean foreground) {
        isAppForeground = foreground;
        IAppForeground[] copy;
        synchronized (listeners) { copy = listeners.toArray(new IAppForeground[0]); }
        for (IAppForeground l : copy) l.onForeground(foreground);
    }
}
