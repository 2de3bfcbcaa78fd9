package com.qq.reader.common.monitor;

/** Runs the reporting work off the caller's thread. */
public interface IRDMThreadProvider {
    void execute(Runnable runnable);
}
