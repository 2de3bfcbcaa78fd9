// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.trace.listeners;

public interface IAppMethodBeatListener {
    void onActivityFocused(String activity);
}
