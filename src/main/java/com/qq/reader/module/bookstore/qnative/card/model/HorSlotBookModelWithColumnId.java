/*
 * Slot book entry that also reports its column id under "cl", after every entry the base collect
 * adds.
 */
package com.qq.reader.module.bookstore.qnative.card.model;

import com.qq.reader.statistics.data.DataSet;

public class HorSlotBookModelWithColumnId extends HorSlotBookModel {
    private String columnId;

    public HorSlotBookModelWithColumnId(String origin) {
        super(origin);
    }

    @Override
    public void collect(DataSet dataSet) {
        super.collect(dataSet);
        dataSet.put("cl", columnId);
    }

    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }

}
