/*
 * Adds a video item's column, data type, data id, algorithm and stat params to a statistics
 * DataSet, each under a short fixed key.
 */
package com.qq.reader.view.videoplayer.commondata;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

/**
 * Statistics of a video item's clickable parts: the column, the data type and id, the algorithm
 * and the server's stat params.
 */
public class StaticVideoItem implements IStatistical {

    private final String columnId;
    private final String dataType;
    private final String dataId;
    private final String alg;
    private final String statParams;

    public StaticVideoItem(String columnId, String dataType, String dataId, String alg, String statParams) {
        this.columnId = columnId;
        this.dataType = dataType;
        this.dataId = dataId;
        this.alg = alg;
        this.statParams = statParams;
    }

    @Override
    public void collect(DataSet dataSet) {
        put(dataSet, "cl", columnId);
        put(dataSet, "dt", dataType);
        put(dataSet, "did", dataId);
        put(dataSet, "alg", alg);
        put(dataSet, "x2", statParams);
    }

    private static void put(DataSet dataSet, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so a missing value leaves its key out of
        // the set rather than adding an empty entry.
        if (!TextUtils.isEmpty(value)) {
            dataSet.put(key, value);
        }
    }
}
