// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.listeners;

import java.util.concurrent.Executor;

public class IDoFrameListener {
    private Executor executor;

    public IDoFrameListener() { }

    public Executor getExecutor() { return executor; }
}
