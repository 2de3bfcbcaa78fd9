// Stand-in for Tencent Matrix (APM, com.tencent.matrix): not rebuilt; plugins run, but no method tracing is instrumented.
package com.tencent.matrix.listeners;

public interface IAppForeground {
    void onForeground(boolean isForeground);
}
