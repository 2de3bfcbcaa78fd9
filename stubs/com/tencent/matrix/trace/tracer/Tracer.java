// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.tracer;

import com.tencent.matrix.listeners.IAppForeground;

public abstract class Tracer implements IAppForeground {
    private volatile boolean isAlive = false;
    private boolean isForeground;

    protected void onAlive() { }
    protected void onDead() { }

    public final synchronized void onStartTrace() {
        if (!isAlive) { isAlive = true; onAlive(); }
    }

    public final synchronized void onCloseTrace() {
        if (isAlive) { isAlive = false; onDead(); }
    }

    @Override
    public void onForeground(boolean isForeground) { this.isForeground = isForeground; }
}
