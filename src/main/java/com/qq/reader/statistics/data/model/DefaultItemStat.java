/*
 * Adds an item's type and id to a DataSet under dt and did, skipping each one that is null or
 * empty.
 */
package com.qq.reader.statistics.data.model;

import android.text.TextUtils;

import com.qq.reader.statistics.data.DataSet;
import com.qq.reader.statistics.data.IStatistical;

/**
 * 条目的默认属性
 * 包括 条目类型(dt)  条目ID(did)
 */
public class DefaultItemStat implements IStatistical {
    private String dataId;
    private String dataType;

    /**
     * With this constructor both fields stay null, so collect writes nothing.
     */
    public DefaultItemStat() {
    }

    public DefaultItemStat(String dataType, String dataId) {
        this.dataType = dataType;
        this.dataId = dataId;
    }


    @Override
    public void collect(DataSet data) {
        if (!TextUtils.isEmpty(dataType))
            data.put("dt", dataType);
        if (!TextUtils.isEmpty(dataId))
            data.put("did", dataId);

    }

}
