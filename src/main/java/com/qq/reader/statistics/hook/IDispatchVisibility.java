package com.qq.reader.statistics.hook;

/** A hooked view that can report its current visibility to the tracker on demand. */
public interface IDispatchVisibility {
    void forceDispatchViewVisible();
}
