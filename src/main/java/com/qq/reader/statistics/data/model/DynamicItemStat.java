/*
 * Item stat whose id is computed at collect time: the base writes at most dt, then subclass extras
 * and getDataId add the rest, and any exception from them is dropped.
 */
package com.qq.reader.statistics.data.model;

import com.qq.reader.statistics.data.DataSet;

public abstract class DynamicItemStat extends DefaultItemStat {

    public DynamicItemStat(String type) {
        super(type, "");
    }

    @Override
    public void collect(DataSet data) {
        super.collect(data);
        try {
            collectExtra(data);
            data.put("did", getDataId());
        } catch (Exception e) {

        }
    }

    public void collectExtra(DataSet data) {

    }

    public abstract String getDataId();

}
