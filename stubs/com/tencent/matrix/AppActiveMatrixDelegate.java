// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix;

import com.tencent.matrix.listeners.IAppForeground;

import java.util.HashSet;
import java.util.Set;

public enum AppActiveMatrixDelegate {
    INSTANCE;

    private final Set<IAppForeground> listeners = new HashSet<>();

    public void addListener(IAppForeground listener) { synchronized (listeners) { listeners.add(listener); } }
}
