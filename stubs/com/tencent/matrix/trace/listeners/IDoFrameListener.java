// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.listeners;

import java.util.concurrent.Executor;

public class IDoFrameListener {
    private Executor executor;

    public IDoFrameListener() { }
    public IDoFrameListener(Executor executor) { this.executor = executor; }

    public void doFrameAsync(String focusedActivity, long startNs, long endNs, int dropFrame, boolean isVsyncFrame,
                             long intendedFrameTimeNs, long inputCostNs, long animationCostNs, long traversalCostNs) { }

    public void doFrameSync(String focusedActivity, long startNs, long endNs, int dropFrame, boolean isVsyncFrame,
                            long intendedFrameTimeNs, long inputCostNs, long animationCostNs, long traversalCostNs) { }

    public Executor getExecutor() { return executor; }
}
