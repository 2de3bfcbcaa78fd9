/*
 * Contributes one column value to a DataSet: each collect writes the current columnValue, which is
 * public and mutable, under the key cl.
 */
package com.qq.reader.statistics.data.model;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

/**
 * 数据作为列的统计，名为cl
 */
public class DefaultColumnStat implements IStatistical {

    public String columnValue;

    public DefaultColumnStat(String columnValue) {
        this.columnValue = columnValue;
    }

    @Override
    public void collect(DataSet data) {
        data.put("cl", columnValue);
    }
}
