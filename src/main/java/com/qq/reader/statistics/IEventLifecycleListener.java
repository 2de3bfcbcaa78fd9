package com.qq.reader.statistics;

/** Told about each event before it is reported. */
public interface IEventLifecycleListener {
    void onEventReport(Event event);
}
