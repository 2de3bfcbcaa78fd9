package com.qq.reader.statistics.data;

/** Adds its statistics fields to the event's DataSet. */
public interface IStatistical {
    void collect(DataSet dataSet);
}
