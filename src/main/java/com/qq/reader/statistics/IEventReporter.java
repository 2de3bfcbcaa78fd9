package com.qq.reader.statistics;

/** Sends formatted events (of type T) to the statistics server. */
public interface IEventReporter<T> {
    void report(T data);
}
